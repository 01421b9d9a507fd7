/*
 * Reads a text file from the app's assets and parses it with the supplied Gson into the requested
 * type. Lines are joined without newlines. If reading fails, whatever was read so far, possibly
 * nothing, is still handed to Gson.
 */
package com.valvaren.leader.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public class KtoJKit {
	public static <T> T fromJsonFile(
			Gson gson, Context context, String file, Type type) {
		AssetManager assetManager;
		StringBuilder sb = new StringBuilder();
		BufferedReader in = null;
		String line = null;		
		
		try {
			assetManager = context.getAssets();
			in = new BufferedReader(new InputStreamReader(assetManager.open(file)));
			
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return gson.fromJson(sb.toString(), type);
	}
}
