/*
 * Background thread that, every 20 seconds while mIsRun is true, recursively deletes the folders
 * PATH_BASE/1 through PATH_BASE/9 and their contents, pausing 200 ms before each entry.
 */
package com.valvaren.leader.utils;

import java.io.File;

public class FileDelete extends Thread{

	public boolean mIsRun;

	public FileDelete(){
		mIsRun = true;
	}
	
	public void run(){
		while(mIsRun){

			try {
				sleep(20000);
			} catch (Exception e) {
			}

			for(int i=1; i<10; i++) {
				try {
					delete(new File(Util.PATH_BASE + "/" + i + "/"));
				} catch (Exception e) {
					break;
				}
			}

		}
	}
	
	private void delete(File file) {
		try {
			sleep(200);
		} catch (Exception e) {
		}
		// Clearing mIsRun stops the walk at the next entry and can leave folders partly emptied.
		if (!file.exists() || !mIsRun) return;
		if (file.isFile()) {
			file.delete();
			return;
		}
		if(!file.isDirectory()) return;
		File[] files = file.listFiles();
		if (files == null || files.length == 0) {
			file.delete();
			return;
		}

		for(int i=0; i< files.length; i++) {
			if(!mIsRun) return;
			delete(files[i]);
		}
		file.delete();
	}	
		

}
