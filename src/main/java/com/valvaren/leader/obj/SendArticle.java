/*
 * Serializable holder for an article's image, title and content strings, with no behaviour.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

public class SendArticle implements Serializable{

	private static final long serialVersionUID = -2116933711635541637L;
	public String mImg;
	public String mTitle;
	public String mContent;
}
