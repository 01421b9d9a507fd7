/*
 * Holds an immutable design size in dp and an sp-support flag, and refuses a zero design size when
 * constructed.
 */
package com.valvaren.leader.utils;

public class AutoSize {
    public final float designSizeInDp;
    public final boolean isSupportSp;

    public AutoSize(float designSizeInDp, boolean isSupportSp) {
        if (designSizeInDp == 0f) {
            throw new IllegalArgumentException("designSizeInDp==0");
        }
        this.designSizeInDp = designSizeInDp;
        this.isSupportSp = isSupportSp;
    }
}
