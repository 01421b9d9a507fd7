package com.valvaren.leader.obj;

public class Notice extends WaItem
{
	private static final long serialVersionUID = 1285158800960122271L;

	/**
	 * Codes are sparse (1 to 5, 11, 13, 10001, 10002, 20000), so a new code must avoid all of
	 * them.
	 */
	public final static int TYPE_BELE = 1; //人被赞
	public final static int TYPE_TIANMA = 2; //人被甜
	public final static int TYPE_LVUP = 3; //人升级
	public final static int TYPE_SYS_LVUP = 4; //系统升级
	public final static int TYPE_ASK_FRIEND = 5; //申请微粉
  public final static int TYPE_GET_CHAT_ID = 13; //单方面取好友聊天id

	public final static int TYPE_AGREE_FRIEND = 11; //同意微粉
	public final static int TYPE_ASK_OK = 20000; //人问题回复消息

	public final static int TYPE_MY_WELL = 10001; //系统赞赠送
	public final static int TYPE_COLLECT = 10002; //系统收藏成功

	public String mTitle;
  public long mId; //通知ID

  public String mContent; //信件内容

	//用于应用配置通知
  public String mUser; //发给哪个用户
	public long mTypeId; //通知类型
  public String mImage; //详细通知相关图片1
  public String mIntro; //详细通知简介1

	//用于通知对方
  public String mSender; //发信人<br>
  public String mSenderHead; //发信人头像<br>
  public String mSenderNick;//发信人nick

}
