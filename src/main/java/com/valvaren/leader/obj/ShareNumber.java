/*
 * Three public int counters, each zero until a caller assigns it.
 */
package com.valvaren.leader.obj;

public class ShareNumber {
	public int myRecommendNum; //（个人分享好友注册的数量）
	public int totalRecommendNum; //（团队内每个用户好友注册的总数）
	public int per; //（好友注册即奖励的两份生豆的部分）
}
