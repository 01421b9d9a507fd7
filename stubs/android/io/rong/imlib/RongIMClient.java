// Stand-in for the RongCloud IM SDK (io.rong.imlib.RongIMClient), working on this device only.
// connect(token) signs in the user the token stands for (the token is taken as the user id) and
// registers that user's receive listener; sendMessage() hands a private message to the receive
// listener of the addressee when the addressee is connected here, then reports success to the
// sender. Callbacks arrive on the main thread, after the call returns, as with the service.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {

    public enum ErrorCode {
        RC_CONN_USER_OR_PASSWD_ERROR
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /** The users connected on this device, by user id. */
    private static final Map<String, RongIMClient> sConnected = new HashMap<>();
    private static OnReceiveMessageListener sReceiveListener;
    private static int sLastMessageId;

    private final String mUserId;
    private final OnReceiveMessageListener mReceiveListener;

    private RongIMClient(String userId, OnReceiveMessageListener receiveListener) {
        mUserId = userId;
        mReceiveListener = receiveListener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sReceiveListener = listener;
    }

    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        final RongIMClient client = new RongIMClient(token, sReceiveListener);
        if (TextUtils.isEmpty(token)) {
            sMainHandler.post(callback::onTokenIncorrect);
            return client;
        }
        synchronized (sConnected) {
            sConnected.put(token, client);
        }
        sMainHandler.post(() -> callback.onSuccess(token));
        return client;
    }

    /** Signs this user out, so messages sent to the user are no longer handed over. */
    public void disconnect() {
        synchronized (sConnected) {
            sConnected.remove(mUserId, this);
        }
    }

    private static synchronized int nextMessageId() {
        return ++sLastMessageId;
    }

    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                               String pushContent, String pushData, final SendMessageCallback callback) {
        long now = System.currentTimeMillis();
        final Message sent = new Message(nextMessageId(), type, targetId, mUserId, content, now);
        final RongIMClient addressee;
        synchronized (sConnected) {
            addressee = sConnected.get(targetId);
        }
        sMainHandler.post(() -> {
            if (callback != null) {
                callback.onSuccess(sent.getMessageId());
            }
        });
        if (addressee != null && addressee.mReceiveListener != null) {
            // The addressee's copy has its own id, as each side keeps its own message store.
            final Message received = new Message(nextMessageId(), type, mUserId, mUserId, content, now);
            sMainHandler.post(() -> addressee.mReceiveListener.onReceived(received, 0));
        }
        return sent;
    }
}
