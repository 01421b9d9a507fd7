/*
 * Handles callbacks from the Baidu push service. Custom messages go to recvMsg, which stores each
 * one as a Notice in the local database, announces it with a "com.valvaren.NOTICE" broadcast and
 * may raise a notification. Arrival and click callbacks read "messageType" from the custom content
 * to decide whether to start an activity, and they share the last value in msgType. Bind and
 * unbind results are recorded through Util.
 */
package com.valvaren.leader.baidu;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.valvaren.leader.activity.KkUpActivity;
import com.valvaren.leader.obj.Notice;
import com.valvaren.leader.utils.DataBase;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.utils.Util;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息的接收器
 */

public class MyPushMessageReceiver extends PushMessageReceiver {

    /**
     * Set from the custom content when a notification arrives or is clicked; a click whose content
     * cannot be parsed is routed by the last type seen by this instance.
     */
    private int msgType;
    private Context mCtx;

    //自定义消息被到达时回调
    @Override
    public void onMessage(Context context, String message, String customContentString) {
        // Only the message body is passed on; customContentString is ignored here, so recvMsg
        // reads the "custom_content" object nested inside the message itself.
        recvMsg(context, message);
    }

    //通知到达时回调
    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContentString) {
        try {
            JSONObject customJson = new JSONObject(customContentString);
            // If the content is not JSON or has no integer "messageType", the JSONException is
            // swallowed and msgType keeps its earlier value.
            msgType = customJson.getInt("messageType");
            // Type 1 opens KkUpActivity at index 6 as soon as the notification arrives, with no
            // click. NEW_TASK is required because the start goes through the application context
            // rather than an activity.
            if (msgType == 1) {
                Intent i = new Intent();
                i.setClass(context, KkUpActivity.class);
                i.putExtra("index", 6);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(i);
            }
        } catch (JSONException e) { }
    }

    //通知的点击效果被触发时回调
    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        try {
            // Any parse failure leaves msgType unchanged, so the value from an earlier arrival or
            // click decides the branch below.
            msgType = new JSONObject(customContentString).getInt("messageType");
        } catch (Exception e) { }
        // Type 2 starts whatever activity answers the implicit action, with "bdPush" set so the
        // target can tell it was opened from a push.
        if (msgType == 2) {
            Intent i = new Intent();
            i.setAction("com.valvaren.leader.MainActivity");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("bdPush", true);
            context.getApplicationContext().startActivity(i);
        }
    }

    //标签设置结果被Service回调
    @Override
    public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId){
    }

    //标签删除结果被Service回调
    @Override
    public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId){
    }

    //列出标签结果回调
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
    }

    //绑定接口回调
    @Override
    public void onBind(Context context, int errorCode, String appId, String userId, String channelId, String requestId) {
        mCtx = context;
        // Only errorCode 0 stores the channel, in both the static Util.CH_ID and the persisted
        // binding; failed binds change nothing.
        if (errorCode == 0) {
            Util.CH_ID = channelId;
            Util.setBind(context, true, userId, channelId);
        }
    }

    //解绑接口回调
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        if (errorCode == 0){
            Util.setBind(context, false, null, null);
        }
    }

    /**
     * If the content is not JSON or lacks a "custom_content" object, the exception is printed and
     * nothing is stored, broadcast or shown.
     */
    public static void recvMsg(Context context, String content){
        try {
            JSONObject contentJson = new JSONObject(content);
            String title = contentJson.optString("title");
            JSONObject custom_content = contentJson.getJSONObject("custom_content");
            Notice notice = new Notice();
            // A missing id or createTime falls back to the current time in milliseconds.
            notice.mId = custom_content.optLong("id", System.currentTimeMillis());
            notice.mTypeId = custom_content.optLong("messageTypeId", 0);
            // Type 13 only sends a broadcast with "typeId". It is neither stored nor shown as a
            // notification.
            if(notice.mTypeId == 13){
                Intent i = new Intent("com.valvaren.NOTICE");
                i.putExtra("typeId", notice.mTypeId);
                context.sendBroadcast(i);
                return;
            }
            notice.mDate = custom_content.optLong("createTime", System.currentTimeMillis());
            notice.mTitle = custom_content.optString("title", "");
            notice.mContent = custom_content.optString("content", "");
            notice.mIntro = custom_content.optString("brief", "");
            notice.mImage = custom_content.optString("icon", "");
            notice.mSender = custom_content.optString("sender", "");
            notice.mSenderHead = custom_content.optString("senderIcon", "");
            notice.mSenderNick = custom_content.optString("senderNickname", "");
            notice.mUser = custom_content.optString("receiver", "");
            DataBase db = new DataBase(context);
            db.addNotice(notice);
            db.release();
            // The broadcast carries only the id, so receivers must look the notice up in the
            // database that was just written.
            Intent intent = new Intent("com.valvaren.NOTICE");
            intent.putExtra("id", notice.mId);
            context.sendBroadcast(intent);

            //判断是否为登录用户的消息
            int notShow = custom_content.optInt("notice", 0);

            // The notification is shown when no user is logged in, when the user has no name, or
            // when the "receiver" field matches that name. It also needs "notice" set to 1;
            // otherwise the notice is stored silently.
            if (UserTool.mUser == null || UserTool.mUser.mName == null || UserTool.mUser.mName.equals(notice.mUser)) {
                if(notShow == 1){
                    Util.showNotification(context, null, (int)notice.mTypeId, title, notice.mTitle);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
