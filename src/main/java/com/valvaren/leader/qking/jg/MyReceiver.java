/*
 * Handles push broadcasts by action. A registration broadcast stores the id in the static regId. A
 * received notification keeps its extra JSON on this instance. An opened notification either
 * signals the running app through EventBus or launches it. Any other action returns with no
 * effect, and exceptions from the handling are printed rather than thrown.
 */
package com.valvaren.leader.qking.jg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.valvaren.leader.constant.Constant;
import com.valvaren.leader.obj.MsgEvent;
import com.valvaren.leader.utils.RunningActivityManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 自定义接收器
 *
 * 定义自己的 BroadcastReceiver，需要继承自 BroadcastReceiver，用于接收 Push 消息及 Push 附加 信息。
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // getExtras can return null; a null bundle then fails in the getString branches, and
            // the outer catch only prints that failure.
            Bundle bundle = intent.getExtras();
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                //接收 Registration Id
                regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                // regId is static, so the id stays readable by other classes after onReceive
                // returns.
                return;
            }
            if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                // 接收自定义消息
                return;
            }
            if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                // 接收消息推送
                extra_json = bundle.getString("cn.jpush.android.EXTRA");
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                //打开附加操作
                try {
                    // The inner catch swallows any failure from starting the app, so it never
                    // reaches the outer stack trace print.
                    goActivity(context);
                } catch (Exception e) {
                }
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                return;
            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                //连接状态改变
                return;
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void goActivity(Context context) {

        // A nonzero count from RunningActivityManager means activities are still open. In that
        // case event 819 is posted for a subscriber to handle, instead of starting a new launch.
        boolean exitApp = RunningActivityManager.Companion.getInstance().getSize() > 0;

        if (exitApp) {
            EventBus.getDefault().post(new MsgEvent(819));
        } else {

            PackageManager packageManager = context.getPackageManager();
            // This is null when the package has no launch activity; nothing then starts and the
            // FROM_JG flag stays unset.
            Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
            if (intent != null) {
                // NEW_TASK is needed because a receiver context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // 标记为由极光启动
                Constant.INSTANCE.setFROM_JG(true);
                context.startActivity(intent);
            }
        }
    }

    // 打开指定包名的应用
    private void openApp(Context context, String pkgName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    // 用于打印 推送时附加的 字段
    private static String printBundle1(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Only the EXTRA key contributes, and only when its value is non-empty, each value
        // followed by a comma.
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.EXTRA")) {
                String extraJson = bundle.getString("cn.jpush.android.EXTRA");
                if (TextUtils.isEmpty(extraJson)) {
                    continue;
                }
                sb.append(extraJson).append(",");
            }
        }
        if (sb.length() > 0) {
            // Removes the trailing comma; a bundle without a usable EXTRA returns an empty string.
            sb.replace(sb.length() - 1, sb.length(), "");
        }
        return sb.toString();
    }

    private String extra_json;

    public static String regId;
}
