/*
 * Holds the shared result and paging state for article-list parsers, plus keyword highlighting.
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.obj.Article;
import com.valvaren.leader.utils.TaskBase;

import java.util.LinkedList;

public abstract class ParserArticlesBase implements TaskBase.Parser{
	public String mMsg; 
	public long mTotal;
	public int mSize;
	public int mPageSize, mOffset;
	public String mKey;
	public LinkedList<Article> mArts = new LinkedList<Article>();
	
	/**
	 * Wraps each occurrence of mKey in src with font tags and resumes searching after the inserted
	 * text. src must be non-null and mKey non-empty. With key "ab" in "xabyab", the first wrap
	 * adds 29 tag characters, moving the second match from index 4 to 33. The search then resumes
	 * at 1+29+2=32.
	 */
	public String addKeyColor(String src){		
		StringBuffer buffer = new StringBuffer(src);
				
		int pos = 0, pos2 = 0;
		pos = buffer.indexOf(mKey,pos);
		int len = "<font color=\"#00a0e9\"></font>".length();
		while(pos >= 0) {
			buffer.insert(pos+mKey.length(), "</font>");
			buffer.insert(pos, "<font color=\"#00a0e9\">");
			
			// continue searching after the key and the inserted tags
			pos = pos+len+mKey.length();
			
			pos2 = buffer.indexOf(mKey,pos);
			pos = pos2;
		}
		return buffer.toString();
	}
}
