/*
 * Abstract base for pager adapters: subclasses supply the page count and a view for each position.
 * The drag, title and slide hooks default to doing nothing or to returning null, 0 or false.
 * notifyDataSetChanged notifies every observer attached through the package-private register
 * method.
 */
package com.valvaren.leader.views;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class ZPagerAdapter {
    private DataSetObservable mObservable = new DataSetObservable();

    public abstract int getCount();

    public abstract View getView(ViewGroup parent, int position);

    public void setPrimaryItem(ViewGroup container, int position, View view) {}

    public ZPagerTitle getTitle() {
        return null;
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public void onStartDrag(View curView) {}

    public void onMoveDrag(int curIndex, int percent) {}

    public void onDragOver(View curView) {}

    public void notifyDataSetChanged() {
        mObservable.notifyChanged();
    }

    /**
     * Registration is package-private, so only classes in this package can attach observers.
     */
    void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    public int getSlidHandleSizeRight() {
        return 0;
    }

    public ViewBase getSlidViewRight() {
        return null;
    }

    public boolean canShowSlidRight(int curItem) {
        return false;
    }

    public boolean lastShowSlidRight() {
        return false;
    }

    public int getSlidHandleSizeTop() {
        return 0;
    }

    public ViewBase getSlidViewTop() {
        return null;
    }

    public boolean canShowSlidTop(int curItem) {
        return false;
    }
}
