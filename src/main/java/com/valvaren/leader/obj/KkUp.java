/*
 * A serializable bean of the club upgrade page. It holds lists of messages, steps and invited
 * friends, an intro image, a success image and a displayCoupons flag. The two nested serializable
 * classes describe one step and one friend.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;
import java.util.List;

/** The club upgrade page (/club/my/upgrade): messages, intro image, steps and the friends invited. */
public class KkUp implements Serializable {
	/**
	 * Nothing initialises the lists, so each stays null when it is never set.
	 */
	private List<String> messageList;
	private String introImage;
	private List<UpToKKSetp> stepList;
	private List<UpToKKFriend> friendList;
	/**
	 * Whether the page shows coupons. It is false unless it is set.
	 */
	private boolean displayCoupons;
	private String successImage;

	public List<String> getMessageList() { return messageList; }
	public void setMessageList(List<String> messageList) { this.messageList = messageList; }
	public String getIntroImage() { return introImage; }
	public void setIntroImage(String introImage) { this.introImage = introImage; }
	public List<UpToKKSetp> getStepList() { return stepList; }
	public void setStepList(List<UpToKKSetp> stepList) { this.stepList = stepList; }
	public List<UpToKKFriend> getFriendList() { return friendList; }
	public void setFriendList(List<UpToKKFriend> friendList) { this.friendList = friendList; }
	public boolean isDisplayCoupons() { return displayCoupons; }
	public void setDisplayCoupons(boolean displayCoupons) { this.displayCoupons = displayCoupons; }
	public String getSuccessImage() { return successImage; }
	public void setSuccessImage(String successImage) { this.successImage = successImage; }

	/** A friend invited for the upgrade; an empty one stands for the "add" cell. */
	public static class UpToKKFriend implements Serializable {
		/**
		 * Its accessors are getIsComplete and setIsComplete, not isComplete, and callers must use
		 * those names.
		 */
		private boolean isComplete;
		private String friendName;
		private String friendIcon;
		private String friendId;

		public boolean getIsComplete() { return isComplete; }
		public void setIsComplete(boolean isComplete) { this.isComplete = isComplete; }
		public String getFriendName() { return friendName; }
		public void setFriendName(String friendName) { this.friendName = friendName; }
		public String getFriendIcon() { return friendIcon; }
		public void setFriendIcon(String friendIcon) { this.friendIcon = friendIcon; }
		public String getFriendId() { return friendId; }
		public void setFriendId(String friendId) { this.friendId = friendId; }
	}

	/** One step of the upgrade: a title and its picture. */
	public static class UpToKKSetp implements Serializable {
		private String title;
		private String image;

		public String getTitle() { return title; }
		public void setTitle(String title) { this.title = title; }
		public String getImage() { return image; }
		public void setImage(String image) { this.image = image; }
	}
}
