/*
 * Reports usage events. App opens go to Umeng analytics as an event, while session start, session
 * end and payment option choices go to the backend as asynchronous Retrofit calls through
 * HttpRequester. Callers reach the single instance through getInstance, and the class keeps no
 * per-call state. The state it shares lives in SharedPreferencesUtils: it reads the user id and
 * phone number there, and after a session ends it writes back the server's eligibility flag. A 403
 * reply to a session start raises a logout event instead of logging.
 */
package com.gartevik.sharecat.utils;

import android.util.Log;

import com.gartevik.sharecat.base.MyApplication;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.http.HttpRequester;
import com.gartevik.sharecat.http.request.EndSessionRequest;
import com.gartevik.sharecat.http.request.PaymentOptionsRequest;
import com.gartevik.sharecat.http.request.StartConvresationRequest;
import com.gartevik.sharecat.http.response.GetSharedTimeResponse;
import com.gartevik.sharecat.http.response.SmsCodeResponse;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StatisticalUtils {
    private static final String APP_OPEN = "APP_OPEN";

    public static final String SCREENSHARE_SESSION = "SCREENSHARE_SESSION";
    public static final String WECHAT_SCREENSHARE_SHARE = "WECHAT_SCREENSHARE_SHARE";
    /**
     * 时长
     */
    public static final String DURATION = "DURATION";

    /**
     * Created lazily by getInstance and never replaced once set.
     */
    private static StatisticalUtils statisticalUtils;

    private StatisticalUtils() {
    }

    /**
     * Synchronized so that two threads calling this for the first time cannot each build an
     * instance.
     */
    public static synchronized StatisticalUtils getInstance() {
        if (statisticalUtils == null) {
            statisticalUtils = new StatisticalUtils();
        }
        return statisticalUtils;
    }

    /**
     * APP打开
     */
    public void addStartApp() {
        // The stored user id is attached to the APP_OPEN event as "user_id".
        String userId = SharedPreferencesUtils.getUserId();
        Map<String, Object> map = new HashMap<>();
        map.put("user_id",userId);
        MobclickAgent.onEventObject(MyApplication.getContext(), APP_OPEN , map);
    }


    /**
     * 上报屏幕共享会话结束
     */
    public void addEndConversation(String recipientId,long millis){
        // The stored phone number, not the user id, is used as the sender id for the end-session
        // request.
        String userId = SharedPreferencesUtils.getPhoneNumber();
        String duration = formatLongToTimeStr(millis);
        Map<String, Object> map = new HashMap<>();
        map.put("user_id",userId);
        map.put("duration",duration);
        EndSessionRequest request=new EndSessionRequest();
        request.setSenderId(userId);
        request.setRecipientId(recipientId);
        // millis is the session start time, so the result is elapsed whole seconds; a start 90,500
        // ms ago gives 90.
        request.setDurationInSeconds((System.currentTimeMillis()-millis)/1000) ;
        HttpRequester.getInstance() .get() .endSession(
                request).enqueue( new Callback<GetSharedTimeResponse>() {
            @Override
            public void onResponse(Call<GetSharedTimeResponse> call, Response<GetSharedTimeResponse> response) {
                if (response.isSuccessful()&&response.body()!=null){
                    // The server's eligibility answer overwrites the local flag, so later checks
                    // through SharedPreferencesUtils see the new value.
                    SharedPreferencesUtils.setIsCanUse(response.body().getEligibleForSession()) ;
                }
            }
            @Override
            public void onFailure(Call<GetSharedTimeResponse> call, Throwable t) {
                // Only the message is logged; the local eligibility flag is left as it was.
                if (t != null) Log.d("test", String.valueOf(t.getMessage())) ;
            }
        });
    }


    /**
     * 监测会话开始
     */
    public void startConversation(String senderId,String receivedId,String conversationId){
        StartConvresationRequest request = new StartConvresationRequest();
        request.senderId = senderId;
        request.recipientId = receivedId;
        request.conversationId = conversationId;
        HttpRequester.getInstance().get().startConversation(request).enqueue(
                new Callback<SmsCodeResponse>() {
                    @Override
                    public void onResponse(Call<SmsCodeResponse> call, Response<SmsCodeResponse> response) {
                        if (response!=null&&response.body()!=null){

                            // 403: 账号被踢出，发送登出事件
                            if(response.body().getErrorCode() != null && 403 == response.body().getErrorCode().intValue()) {
                                if(response.body().getMessage() != null) {
                                    Utils.sendLogoutEvent(response.body().getMessage());
                                }
                                return;
                            }

                            // A missing error code counts as success, the same as 0.
                            if (response.body().getErrorCode()==null||response.body().getErrorCode()==0){
                                Log.d("TAG","成功");
                            }else {
                                Log.d("TAG","失败");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SmsCodeResponse> call, Throwable t) {
                        Log.d("TAG",String.valueOf(t.getMessage()));
                    }
                });
    }

    /**
     * 将从 ms 到现在的时长格式化为 时:分:秒，解析失败时返回 null
     */
    private String formatLongToTimeStr(long ms) {
        // Both timestamps are formatted to second precision and parsed back, so their difference
        // drops any sub-second part.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDate = simpleDateFormat.format(System.currentTimeMillis());
        String lastDate = simpleDateFormat.format(ms);

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String str = null;
        try {
            Date currentTime = df.parse(currentDate);
            Date lastTime = df.parse(lastDate);
            long diff = currentTime.getTime() - lastTime.getTime();
            // Example: a diff of 3,725,000 ms gives day 0, hour 1, min 2 and s 5, so str is
            // "1:2:5", with no zero padding.
            long day = diff / (24 * 60 * 60 * 1000);
            long hour = (diff / (60 * 60 * 1000) - day * 24);
            long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
            long s = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
            str = hour + ":" + min + ":" + s;
        } catch (Exception e) {
        }
        // Stays null if either parse throws, since the exception is swallowed.
        return str;
    }

    public void paymentOptions(String key) {
        PaymentOptionsRequest request = new PaymentOptionsRequest();
        request.enterParam = key;

        // The request is fire-and-forget: both callbacks are empty, so neither a server reply nor
        // a network failure has any effect here.
        HttpRequester.getInstance().get().payPaymentOptions(request).enqueue(
                new Callback<SmsCodeResponse>() {
                    @Override
                    public void onResponse(Call<SmsCodeResponse> call, Response<SmsCodeResponse> response) {
                    }

                    @Override
                    public void onFailure(Call<SmsCodeResponse> call, Throwable t) {
                    }
                });
    }
}
