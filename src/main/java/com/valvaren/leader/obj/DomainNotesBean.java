/*
 * Wraps the list of pinned notices, each with an id, a title and an image.
 */
package com.valvaren.leader.obj;

import java.util.List;

/**
 * 置顶公告 (/circle/top/list).
 */
public class DomainNotesBean {
    public List<TopsBean> tops;

    public static class TopsBean {
        public long id;
        public String title;
        public String image;
    }
}
