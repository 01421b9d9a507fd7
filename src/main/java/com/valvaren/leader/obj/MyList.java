/*
 * Serializable wrapper around a LinkedList that delegates list operations to mList and adds paging
 * state: a page size defaulting to 10, a refresh time, a reserve, a total and a local flag.
 * getOffset computes a paging offset from that state.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 自定义列表（LinkedList）
 */
public class MyList<E> implements Serializable
{

	private static final long serialVersionUID = -6734416431077054710L;
	
	public final static int BASE_PAGE_SIZE = 10;
	
	public LinkedList<E> mList;
	public int mPageSize;
	public long mRefreshTime;
  public long mReserve;
  public long mTotal;
	public boolean mIsLocal;
	
	public MyList()
	{
		mList = new LinkedList<E>();
		mPageSize = BASE_PAGE_SIZE;
	}
	
	public void add(E e)
	{
		mList.add(e);
	}
	
	public void add(int index, E e)
	{
		mList.add(index, e);
	}
	
	public boolean isEmpty()
	{
		return mList.isEmpty();
	}
	
	/**
	 * Removes only the first element equal to e, and does nothing if none matches.
	 */
	public void remove(E e)
	{
		mList.remove(e);
	}
	
	public E remove(int index)
	{
		return mList.remove(index);
	}
	
	public Iterator<E> iterator()
	{
		return mList.iterator();
	}
	
	public int size()
	{
		return mList.size();
	}
	
	public int getOffset()
	{
		return getOffset(false);
	}

  /**
   * A local list always reports 0; a refresh returns mReserve; otherwise the offset is the count
   * already held, so 20 loaded items give 20.
   */
  public int getOffset(boolean isRefresh)
	{
    if (mIsLocal)
    {
      return 0;
    }
		if (isRefresh)
			return (int)mReserve;
		return mList.size();
	}

  public E get(int index)
	{
		return mList.get(index);
	}
  public void addAll(MyList<E> myList)
	{
		mList.addAll(myList.mList);
	}
	
	public void addAll(LinkedList<E> list)
	{
		mList.addAll(list);
	}
	
	public void clear()
	{
		mList.clear();
	}
	
}
