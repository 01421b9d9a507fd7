/*
 * Supplies a count and views by position to a container, with empty drag and touch hooks that a
 * subclass may override. notifyDataSetChanged tells every observer registered through the
 * package-private methods.
 */
package com.valvaren.leader.views;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class ZLoopAdapter {
	/**
	 * Registration is package-private, so only classes in this package can subscribe.
	 */
	private DataSetObservable mObservable = new DataSetObservable();

	public abstract int getCount();

	public abstract View getView(ViewGroup container, int position);

	public void onStartDrag(View v) {
	}

	public void onTouch() {
	}

	public void onMoveDrag(int dir, int speed) {
	}

	public void onDragOver(View v) {
	}

	public void setPrimaryItem(ViewGroup container, int position, View view) {
	}

	public void notifyDataSetChanged() {
		mObservable.notifyChanged();
	}

	void registerDataSetObserver(DataSetObserver observer) {
		mObservable.registerObserver(observer);
	}

	void unregisterDataSetObserver(DataSetObserver observer) {
		mObservable.unregisterObserver(observer);
	}
}
