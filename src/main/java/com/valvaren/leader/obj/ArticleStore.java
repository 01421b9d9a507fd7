/*
 * Extends Article with a store type and extra text, and copies both from another instance after
 * delegating to Article's own copy.
 */
package com.valvaren.leader.obj;

public class ArticleStore extends Article
{
	private static final long serialVersionUID = -6113284532597883626L;

	public int mStoreType;
	public String mExtra;
	
	//复制片段
	public void clone(ArticleStore as)
	{
		// A null source leaves this object unchanged.
		if (as == null)
			return;
		super.clone(as);
		mStoreType = as.mStoreType;
		mExtra = as.mExtra;
	}
	
}
