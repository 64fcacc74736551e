/*
 * Starts screen-sharing sessions and sends invitations. startShared checks network and
 * eligibility, creates a room id and a start time in seconds, saves them, opens the WebSocket,
 * sends CONNECT and reports success to the caller before the HTTP start request is sent.
 * startSharedForWX saves the time and, after 500 ms, shares a link carrying room, user, time,
 * avatar and nickname to QQ or WeChat with one of the invitation texts picked at random.
 */
package com.gartevik.sharecat.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;

import com.gartevik.sharecat.R;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.http.HttpRequester;
import com.gartevik.sharecat.http.request.StartSharedRequest;
import com.gartevik.sharecat.http.response.StartSharedResponse;

import java.util.Random;

import retrofit2.Call;
import retrofit2.Response;

/**
 * wechat和qq的Share工具类
 */

public class ShareUtils {

    private StartSharedCallBack startSharedCallBack;

    private static ShareUtils shareUtils;
    /**
     * Invitation texts; the picker in startSharedForWX draws from the first seven only, so adding
     * entries also needs its bound raised.
     */
    private String[] sharedStrs = {"TA踏着七彩祥云，哦不，云朵号来找你啦！", "TA想看看你在干嘛然后和你聊聊天", "你的TA邀请你共享手机屏幕", "听说你的手机里有好玩的，我也想看看～", "TA邀请你手机同屏，赶紧加入吧！", "在手机里看什么呢？和我一起看好不好嘛", "让我kangkang你在干嘛呢？"};

    private ShareUtils() {

    }

    public static synchronized ShareUtils getInstance() {
        if (shareUtils == null) {
            shareUtils = new ShareUtils();
        }
        return shareUtils;
    }

    public String startSharedForWX(final Activity context, final String roomId, final String to) {
        final String phoneNumber = SharedPreferencesUtils.getPhoneNumber();
        // Seconds since the epoch, saved as the use time and put in the link as timestamp.
        final long timeCode = System.currentTimeMillis() / 1000;

        SharedPreferencesUtils.setUseTime(timeCode);
        SharedPreferencesUtils.setIsStart(true);
        // new Handler() binds to the calling thread's Looper and throws on a thread without one,
        // so this must be called from a Looper thread such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Random rand = new Random();
                int index = rand.nextInt(7);
                String sharedStr = sharedStrs[index];
                if ("qq".equals(to)) {
                    // Avatar and nickname are URL-encoded, while roomId and phoneNumber are
                    // appended as given.
                    WxUtils.shareQQ(context, sharedStr, "https://share.example/new_wechat_share_qq.html?" + "room=" + roomId + "&user_id=" + phoneNumber + "&timestamp=" + timeCode + "&avatar=" + Uri.encode(SharedPreferencesUtils.getUserHeader()) + "&senderNickname=" + Uri.encode(SharedPreferencesUtils.getUserName()));
                } else {
                    // Any target other than "qq", null included, gets the WeChat web share with
                    // the launcher icon as thumbnail.
                    WxUtils.shareWeb(context, "https://share.example/new_wechat_share.html?" + "room=" + roomId + "&user_id=" + phoneNumber + "&timestamp=" + timeCode + "&avatar=" + Uri.encode(SharedPreferencesUtils.getUserHeader()) + "&senderNickname=" + Uri.encode(SharedPreferencesUtils.getUserName()), sharedStr, "点击进入", BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
                }
            }
        }, 500);
        // Returns the room id at once, before the delayed share has run.
        return roomId;

    }

    public void startShared(final Context context, final int shareToWechat, final String recipientPhoneNumber, final StartSharedCallBack startSharedCallBack) {
        if (Utils.isNetworkAvailable(context)) {
            this.startSharedCallBack = startSharedCallBack;
            // When the user is not eligible, failure receives "false" and nothing is saved or
            // opened.
            if (!SharedPreferencesUtils.getEligibleForSession()) {
                startSharedCallBack.failure("false");
                return;
            }
            // Room id is Utils.createRNum() followed by the current time in milliseconds; the
            // timestamp comes from a separate clock read in seconds.
            final String roomId = Utils.createRNum() + System.currentTimeMillis();
            final long timestamp = System.currentTimeMillis() / 1000;
            SharedPreferencesUtils.setUseTime(timestamp);
            SharedPreferencesUtils.setIsStart(true);

            StartSharedRequest startSharedRequest = new StartSharedRequest();
            startSharedRequest.recipientPhoneNumber = recipientPhoneNumber;
            startSharedRequest.roomId = roomId;
            startSharedRequest.startTimestamp = timestamp;
            startSharedRequest.shareToWechat = shareToWechat;

            // The socket is opened and CONNECT sent before the server has seen the request, and
            // successful is called right away, so success here does not mean the server accepted
            // the session.
            WebSocketUtils.getInstance().openSocket(context);
            WebSocketUtils.getInstance().sendSocketMsg(null, "CONNECT", "");
            startSharedCallBack.successful(roomId, timestamp);
            Call<StartSharedResponse> call = HttpRequester.getInstance().get().startShared(startSharedRequest);
            // The server's reply and any failure are not read by either callback.
            call.enqueue(new retrofit2.Callback<StartSharedResponse>() {
                @Override
                public void onResponse(Call<StartSharedResponse> call, Response<StartSharedResponse> response) {

                }

                @Override
                public void onFailure(Call<StartSharedResponse> call, Throwable t) {

                }
            });
        } else {
            // Without a network the user sees a toast and neither callback method is called.
            Utils.toastForNetwork(context);
        }
    }


    /**
     * Receives the room id and start time in seconds on success, or a message on failure ("false"
     * when the user is not eligible).
     */
    public interface StartSharedCallBack {
        void successful(String roomId, long timestamp);

        void failure(String msg);
    }
}
