/*
 * Offers static logging entry points whose bodies are empty, so every call has no effect. The
 * private helpers can format a stack frame as "at Class.method(File:line) ".
 */
package com.valvaren.leader.utils;

public class LogUtil {

	public static String TAG = "AppLog";
	
    public static void logD(String log) {
    }
    
    public static void logE(String log) {
    }
    
    public static void logE(Exception e) {
    }
    
    
    public static void logI(String log) {
    }
    
    public static void logV(String log) {
    }
    
    private static StackTraceElement getInvoker() {
    	// Takes a fixed depth in the current thread's stack, so the frame returned depends on how
    	// many calls sit in between.
    	return Thread.currentThread().getStackTrace()[4];
    }

    private static String callLogDetail(StackTraceElement trace) {
    	StringBuilder sb = new StringBuilder("at ");
    	sb.append(trace.getClassName()).append(".");
    	sb.append(trace.getMethodName()).append("(");
    	sb.append(trace.getFileName()).append(":");
    	sb.append(trace.getLineNumber()).append(") ");
    	
    	return sb.toString();
    }
    
    private static String getLogString(StackTraceElement trace, String log) {
    	if (log == null) {
    		log = "";
    	}
    	return log;
    }
    
}
