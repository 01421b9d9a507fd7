/*
 * Wraps the RongIM client in a lazily created singleton that connects as the current user, sends
 * and receives private text messages, and reports results through broadcasts limited to this app's
 * package. Outgoing bodies are written as "target:msg", and incoming bodies are split back on the
 * first colon. Received messages are stored in the local DataBase before any broadcast. connect()
 * must run before sendMsg() can send anything. release() drops the singleton, so the next
 * getInstance() builds a fresh one.
 */
package com.valvaren.leader.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valvaren.leader.app.App;
import com.valvaren.leader.obj.ChatMsg;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

public class CCPHelper extends RongIMClient.ConnectCallback implements RongIMClient.OnReceiveMessageListener {
    public static String REST_SERVER_ADDRESS = "sandboxapp.cloopen.com";
    public static String REST_SERVER_PORT = "8883";
    public static final int WHAT_ON_CONNECT = 8192;
    public static final int WHAT_ON_DISCONNECT = 8193;
    public static final int WHAT_ON_CALL_ALERTING = 8194;
    public static final int WHAT_ON_CALL_ANSWERED = 8195;
    public static final int WHAT_ON_CALL_PAUSED = 8196;
    public static final int WHAT_ON_CALL_PAUSED_REMOTE = 8197;
    public static final int WHAT_ON_CALL_RELEASED = 8198;
    public static final int WHAT_ON_CALL_PROCEEDING = 8199;
    public static final int WHAT_ON_CALL_TRANSFERED = 8200;
    public static final int WHAT_ON_CALL_MAKECALL_FAILED = 8201;
    public static final int WHAT_INIT_ERROR = 8202;
    public static final int WHAT_ON_CALL_BACKING = 8219;
    public static final int WHAT_ON_RECEIVE_SYSTEM_EVENTS = 8332;

    private static CCPHelper sInstance;
    private RongIMClient mImClient;
    private Context context;
    /**
     * Connection state: 0 until a connect outcome arrives, 1 after onSuccess, and -1 after
     * onError, onTokenIncorrect or an exception thrown by connect().
     */
    public int mState;
    private DataBase mDataBase;

    /**
     * Marks the stored row, keyed by the RongIM message id as a string, with state 0 on success or
     * 2 on error. It then reads the row back and broadcasts it as the send result.
     */
    private RongIMClient.SendMessageCallback mSendMessageCallback = new RongIMClient.SendMessageCallback() {
        @Override
        public void onSuccess(Integer messageId) {
            mDataBase.updateChatMsgState("" + messageId, 0, 0L);
            ChatMsg msg = mDataBase.readChatMsg("" + messageId);
            Intent intent = new Intent("com.valvaren.SEND_CHAT_MSG_RESULT");
            intent.setPackage(context.getPackageName());
            intent.putExtra("msg", msg);
            context.sendBroadcast(intent);
        }

        @Override
        public void onError(Integer messageId, RongIMClient.ErrorCode e) {
            mDataBase.updateChatMsgState("" + messageId, 2, 0L);
            ChatMsg msg = mDataBase.readChatMsg("" + messageId);
            Intent intent = new Intent("com.valvaren.SEND_CHAT_MSG_RESULT");
            intent.setPackage(context.getPackageName());
            intent.putExtra("msg", msg);
            context.sendBroadcast(intent);
        }
    };


    /**
     * Built from the application context obtained from App, so the helper is not tied to any one
     * screen.
     */
    public static CCPHelper getInstance() {
        if (sInstance == null)
            sInstance = new CCPHelper(App.getInstance());
        return sInstance;
    }

    private CCPHelper(Context context) {
        this.context = context;
        mDataBase = Util.getDataBase(context);
    }

    /**
     * Returns at once when RongIM is turned off. It registers this object as the receive listener
     * before connecting. The connect outcome arrives later through onSuccess, onError or
     * onTokenIncorrect.
     */
    public void connect() {
        if (!Util.mUseRongIM)
            return;

        try {
            RongIMClient.setOnReceiveMessageListener(this);
            // The current user's mVoipId is passed as the connect token, so a user must already be
            // loaded into UserTool.
            mImClient = RongIMClient.connect(UserTool.mUser.mVoipId, this);
        } catch (Exception e) {
            mState = -1;
            e.printStackTrace();
        }
    }

    /**
     * The conversation id is also written into the body as a prefix: target "bob" and msg "hi"
     * give "bob:hi". onReceived relies on that colon. The method returns null when no client is
     * connected.
     */
    public Message sendMsg(String target, String msg) {
        if (mImClient != null) {
            return mImClient.sendMessage(Conversation.ConversationType.PRIVATE, target, new TextMessage(target + ":" + msg), null, null, mSendMessageCallback);
        }
        return null;
    }

    /**
     * Unregisters the listener, disconnects and clears the context and the singleton, so this
     * instance must not be used afterwards.
     */
    public void release() {
        RongIMClient.setOnReceiveMessageListener(null);
        if (mImClient != null) {
            mImClient.disconnect();
            mImClient = null;
        }
        context = null;
        sInstance = null;
    }


    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {
        mState = -1;
        Intent intent = new Intent("com.valvaren.CHAT_DISCONNECT");
        intent.setPackage(context.getPackageName());
        intent.putExtra("code", errorCode);
        context.sendBroadcast(intent);
    }

    /**
     * Reports a bad token as RC_CONN_USER_OR_PASSWD_ERROR, so receivers of CHAT_DISCONNECT always
     * find an ErrorCode in "code".
     */
    @Override
    public void onTokenIncorrect() {
        mState = -1;
        Intent intent = new Intent("com.valvaren.CHAT_DISCONNECT");
        intent.setPackage(context.getPackageName());
        intent.putExtra("code", RongIMClient.ErrorCode.RC_CONN_USER_OR_PASSWD_ERROR);
        context.sendBroadcast(intent);
    }

    @Override
    public void onSuccess(String s) {
        mState = 1;
        Intent intent = new Intent("com.valvaren.CHAT_CONNECT");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public boolean onReceived(Message message, int left) {
        if (!Util.mUseRongIM)
            return false;

        try {
            MessageContent obj = message.getContent();
            if ((obj != null) && (obj instanceof TextMessage)) {
                TextMessage textMsgBody = (TextMessage) obj;
                String from = message.getSenderUserId();
                String content = textMsgBody.getContent();
                int pos = content.indexOf(':');
                // A pos of -1 means no colon and 0 means an empty target, so both are rejected.
                // "bob:hi:there" splits into target "bob" and msg "hi:there".
                if (pos <= 0)
                    return false;

                String target = content.substring(0, pos);
                String msg = content.substring(pos + 1);

                if (TextUtils.isEmpty(from) || TextUtils.isEmpty(msg) || TextUtils.isEmpty(target))
                    return false;
                ChatMsg msgInfo = new ChatMsg();
                msgInfo.mId = "" + message.getMessageId();
                msgInfo.mUser = from;
                msgInfo.mContent = msg;
                msgInfo.mDate = message.getSentTime();
                // The message is stored before the sender and target checks, so echoes of the
                // user's own messages and messages for other targets are saved too.
                mDataBase.addChat(msgInfo, target);
                // The sender id is compared with mName rather than mVoipId, and a match is stored
                // but not broadcast.
                if (UserTool.mUser.mName.equals(from)) {
                    return true;
                }

                if (UserTool.mUser.mName.equals(target)) {
                    Intent intent = new Intent("com.valvaren.REC_CHAT_MSG");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("chat_msg",msgInfo);
                    // An ordered broadcast lets receivers with higher priority handle the message
                    // first and abort it before the others see it.
                    context.sendOrderedBroadcast(intent, null);
                    return true;
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
