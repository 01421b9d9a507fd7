// Stand-in for the RongCloud IM SDK (io.rong.imlib.model.Message): a sent or received message.
package io.rong.imlib.model;

/**
 * Target id and conversation type are stored but lack the getters the SDK's Message has.
 */
public class Message {
    private final int mMessageId;
    private final Conversation.ConversationType mConversationType;
    private final String mTargetId;
    private final String mSenderUserId;
    private final MessageContent mContent;
    private final long mSentTime;

    public Message(int messageId, Conversation.ConversationType conversationType, String targetId,
                   String senderUserId, MessageContent content, long sentTime) {
        mMessageId = messageId;
        mConversationType = conversationType;
        mTargetId = targetId;
        mSenderUserId = senderUserId;
        mContent = content;
        mSentTime = sentTime;
    }

    public int getMessageId() {
        return mMessageId;
    }

    public String getSenderUserId() {
        return mSenderUserId;
    }

    public MessageContent getContent() {
        return mContent;
    }

    public long getSentTime() {
        return mSentTime;
    }
}
