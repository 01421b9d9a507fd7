/*
 * Holds skin values as plain Strings with no behaviour. The nested classes are static, so a Skin
 * instance carries only cutLine. Each nested group is created and filled on its own, and nothing
 * here links the groups to Skin or to each other.
 */
package com.valvaren.leader.obj;

public class Skin {

	public String cutLine;
	
	/**
	 * Uses the headBox, background and txt_title names also found in other groups, but each group
	 * keeps its own values.
	 */
	public static class title {
		public String headBox;
		public String background;
		public String txt_title;
		public String btn_back;
		public String btn_domains;
		public String btn_sendArt;
	}
	/**
	 * The largest group, mixing button, text, box and background values; it shares num_sign with
	 * domianList.
	 */
	public static class mainList {
		public String artImgBox;
		public String headBox;
		public String background;
		public String barBg;
		public String bottomBg;
		public String btn_articles;
		public String btn_missions;
		public String btn_services;
		public String btn_friend;
		public String btn_follow;
		public String btn_authors;
		public String btn_read;
		public String btn_send;	
		public String txt_sortArt;
		public String txt_sortAuth;
		public String txt_sortMe;
		public String txt_title;
		public String txt_author;
		public String txt_brief;
		public String txt_num;
		public String num_sign;
	}
	/**
	 * Shares txt_num and num_sign with mainList, while btn_my and btn_add appear only here.
	 */
	public static class domianList {
		public String background;
		public String domainBox;
		public String txt_name;
		public String txt_lv;
		public String txt_num;
		public String btn_my;
		public String btn_add;
		public String num_sign;
	}
	/**
	 * The only group without a background field; it uses tabBg and meBg instead.
	 */
	public static class me_2 {
		public String tabBg;
		public String headBox;
		public String meBg;
		public String txt_assets;
		public String txt_nick;
		public String txt_id;
		public String txt_tab;
	}
	
	/**
	 * txt_authName and txt_date also appear in read, and comment holds the value for the comment
	 * button.
	 */
	public static class friendWall {
		public String background;
		public String headBox;
		public String txt_title;
		public String txt_brief;
		public String txt_num;
		public String txt_authName;
		public String txt_date;
		public String txt_type;
		public String comment;//评论按钮
	}
	
	/**
	 * Adds comment and action button values to the page text values, giving it the most fields
	 * after mainList.
	 */
	public static class read {
		public String background;
		public String txt_title;
		public String txt_authName;
		public String txt_date;
		public String txt_num;
		public String txt_domain;
		public String txt_sponsor;
		public String commentNick;//评论昵称
		public String commentDate;//评论日期
		public String commentContent;//评论内容
		public String txt_commentLab;//XX花花 文字提示
		public String commentInput;//评论输入框
		public String commentSubmit;//评论提交
		public String btn_good;//点赞
		public String btn_del;//删除
	}
}
