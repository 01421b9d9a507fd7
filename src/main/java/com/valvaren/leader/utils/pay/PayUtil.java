/*
 * Starts payments through WeChat or Alipay and reports each outcome as a broadcast sent through
 * MainActivity, while also setting a shared flag. regWX registers with WeChat and keeps the API
 * handle that goWXPay and shareWx use; goWXPay registers on demand if no handle exists yet.
 * goAliPay runs the blocking Alipay call on a new thread and passes the result map to
 * AliPayHandler. That handler turns the map into the same kind of broadcast on the thread that
 * called goAliPay.
 */
package com.valvaren.leader.utils.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.valvaren.leader.activity.Constant;
import com.valvaren.leader.activity.MainActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

public class PayUtil
{
	private static IWXAPI mApi;
	public static String WX_APP_ID;

	public static final String PAY_TYPE_ALI="ALIPAY";
	public static final String PAY_TYPE_WX="WEIXIN";

	public static void regWX(Context ctx, String appId)
	{
		mApi= WXAPIFactory.createWXAPI(ctx,appId,true);
		mApi.registerApp(appId);

		WX_APP_ID=appId;
	}

	/**
	 * Alipay's success status. Any other status is reported as a failure, with that status as the
	 * code.
	 */
	private static final String PAY_OK="9000";
    public static void sendPayResult(boolean pay,String code,String msg)
    {
    	Intent intent = new Intent("com.valvaren.PAY_RESULT");
    	intent.putExtra("ok", pay);
    	intent.putExtra("code", code);
    	intent.putExtra("result", msg);
    	MainActivity.getInstance().sendBroadcast(intent);

		// Also stores the outcome in Constant.PAY_OK so code can read it later.
		Constant.PAY_OK=pay;
    }

	public static void goWXPay(Activity act, String partnerId, String prepayId, String packageValue, String nonceStr,String timeStamp,  String sign,String appId)
	{
		// Only the first call registers. Later calls reuse the stored handle even if they pass a
		// different appId.
		if(mApi==null)
		{
			regWX(act,appId);
		}

		PayReq req = new PayReq();

		req.appId = appId;
		req.partnerId = partnerId;
		req.prepayId = prepayId;
		req.packageValue = packageValue;
		req.nonceStr = nonceStr;
		req.timeStamp = timeStamp;
		req.sign = sign;

		// A false return means the request never reached WeChat, so failure is reported at once
		// with code "-1". A request that was sent reports nothing here.
		if(!mApi.sendReq(req))
		{
			sendPayResult(false,"-1","订单错误");
		}
	}

	public static void goAliPay(final Activity activity, final String prePay)
	{
		// The Handler binds to the calling thread's Looper, so the caller needs one, and
		// handleMessage runs on that thread.
		AliPayHandler handler=new AliPayHandler();

		Runnable payRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				PayTask alipay = new PayTask(activity);
				// payV2 blocks until the payment finishes, which is why this runs on its own
				// thread.
				Map<String, String> result = alipay.payV2(prePay, true);
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		Thread payThread=new Thread(payRunnable);
		payThread.start();
	}

	// 分享到微信
	public static void shareWx(String msg)
	{
		// 初始化一个 WXTextObject 对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = msg;

		// 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
		WXMediaMessage msgShare = new WXMediaMessage();
		msgShare.mediaObject = textObj;
		msgShare.description = msg;

		// 构造一个 Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msgShare;

		// 调用api接口发送数据到微信
		mApi.sendReq(req);
	}

	private static String buildTransaction(final String type)
	{
		// For example, type "text" at 12345 ms gives "text12345"; a null type gives just "12345".
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	static class AliPayHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			PayResult payResult = new PayResult((Map<String, String>) msg.obj);

			String resultStatus = payResult.getResultStatus();
			// The status string becomes both the success test and the reported code.
			sendPayResult(resultStatus.equals(PAY_OK),resultStatus,payResult.getResult());
		}
	}
}
