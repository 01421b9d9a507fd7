/*
 * A serializable record for one downloadable audio file, which can be passed as an intent extra.
 * Static helpers map a URL to a file name and then to a local path under Util.PATH_READ_MUSIC. The
 * player checks that path to decide whether the file is already downloaded.
 */
package com.valvaren.leader.utils;

import java.io.Serializable;

public class Mp3File implements Serializable {
    private static final long serialVersionUID = 2650831477811052475L;
    public int mFileSize; // 文件大小
    /**
     * ServiceBR plays the file only when this equals -200.
     */
    public int mDownSize; // 已经下载的大小，-200表示已经下载完成，可以进行播放
    public int mDuration; // 语音的时长
    public long mArtId; // 论道ID
    public String mUrl; // 下载的URL
    public String mName; // 声音文件的名字
    public String mDesc; // 文件的描述

    public Mp3File(long artId, String url, String desc) {
        mArtId = artId;
        mUrl = url;
        if (mUrl != null) {
            mName = getName(mUrl);
        }
        mDesc = desc;
    }

    @Override
    public String toString() {
        return mName + ":[" + mDuration + "][" + mDownSize + "/" + mFileSize + "]";
    }

    public static String getPath(Mp3File file) {
        return getPathFromName(file.mName);
    }

    public static String getPath(String url) {
        return getPathFromName(getName(url));
    }

    public static String getPathFromName(String name) {
        return Util.PATH_READ_MUSIC + "/" + name;
    }

    /**
     * Returns the text after the last slash, e.g. "a/b/c.mp3" gives "c.mp3". A URL without a slash
     * comes back whole, and a null URL throws NullPointerException.
     */
    public static String getName(String url) {
        int pos = url.lastIndexOf("/");
        if (pos < 0) {
            return url;
        }
        return url.substring(pos+1, url.length());
    }
}
