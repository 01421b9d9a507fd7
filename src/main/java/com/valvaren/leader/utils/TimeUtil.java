/*
 * Formats a count of seconds as a clock string: minutes and seconds under one day, hours, minutes
 * and seconds from one day up.
 */
package com.valvaren.leader.utils;

@SuppressWarnings("all")
public class TimeUtil {

	public static String getFormatTime(int second) {
		if (second == 0) return "00:00";
		String time = "";
		long day = second / (24 * 3600);
		long hour = (second / 3600 - day * 24);
		long min = second / 60 - day * 24 * 60 - hour * 60;
		long sec = second - min * 60 - hour * 60 * 60 - day * 24 * 3600;
		String minStr = min + "";
		String secStr = sec + "";
		if (minStr.length() == 1) minStr = 0 + minStr;
		if (secStr.length() == 1) secStr = 0 + secStr;
		if(hour <= 9){
			time = "0" + hour;
		} else {
			time += hour + "";
		}

		// Under a day, whole hours fold into unpadded minutes: 3725 s gives hour 1, min 2, sec 5
		// and returns "62:05". From a day up, days fold into hours: 90061 s returns "25:01:01".
		if(day <= 0){
			time = (hour * 60 + min) + ":" + secStr;
		}else{
			time = hour + day * 24 + ":" + minStr + ":" +secStr;
		}
		return time;
	}

}
