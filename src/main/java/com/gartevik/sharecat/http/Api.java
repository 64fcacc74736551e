/*
 * Declares the Retrofit endpoints the app calls on its backend: SMS codes and login, user profile
 * and device token, friends, sign-in promos, screen-share sessions, feedback, storage credentials,
 * payment options and payment orders. HttpRequester builds the one implementation of this
 * interface, so every call here carries the token headers and 403 handling added there. Each
 * method only returns a Call, and nothing is sent until the caller executes or enqueues it. Many
 * endpoints that send back no specific data reuse SmsCodeResponse as their response type.
 */
package com.gartevik.sharecat.http;

import com.gartevik.sharecat.http.request.DeleteFriendsRequest;
import com.gartevik.sharecat.http.request.EndSessionRequest;
import com.gartevik.sharecat.http.request.FeedBackRequest;
import com.gartevik.sharecat.http.request.LoginOpenRequest;
import com.gartevik.sharecat.http.request.LoginRequest;
import com.gartevik.sharecat.http.request.LogoutRequest;
import com.gartevik.sharecat.http.request.PaymentOptionsRequest;
import com.gartevik.sharecat.http.request.SetDeviceRequest;
import com.gartevik.sharecat.http.request.SmsCodeRequest;
import com.gartevik.sharecat.http.request.StartConvresationRequest;
import com.gartevik.sharecat.http.request.StartSharedRequest;
import com.gartevik.sharecat.http.request.StopSharedRequest;
import com.gartevik.sharecat.http.request.TwentyoneThingsRepuest;
import com.gartevik.sharecat.http.request.UpdateFriendsNameRequest;
import com.gartevik.sharecat.http.request.UserUpdateRequest;
import com.gartevik.sharecat.http.request.WXPayErrorQueryOrderRequest;
import com.gartevik.sharecat.http.request.WXPayQueryOrderRequest;
import com.gartevik.sharecat.http.request.WXPayRequest;
import com.gartevik.sharecat.http.response.AllUpdateResponse;
import com.gartevik.sharecat.http.response.AreaCodeResponse;
import com.gartevik.sharecat.http.response.GetSharedTimeResponse;
import com.gartevik.sharecat.http.response.GetUserDataResponse;
import com.gartevik.sharecat.http.response.LoginResponse;
import com.gartevik.sharecat.http.response.OSSAuth;
import com.gartevik.sharecat.http.response.OrdersListResponse;
import com.gartevik.sharecat.http.response.PayListResponse;
import com.gartevik.sharecat.http.response.ServerResponse;
import com.gartevik.sharecat.http.response.SigninListResponse;
import com.gartevik.sharecat.http.response.SmsCodeResponse;
import com.gartevik.sharecat.http.response.StartSharedResponse;
import com.gartevik.sharecat.http.response.TwentyoneThingsResponse;
import com.gartevik.sharecat.http.response.UserUpdateResponse;
import com.gartevik.sharecat.http.response.WXPayErrorQueryOrderResponse;
import com.gartevik.sharecat.http.response.WXPayQueryOrderResponse;
import com.gartevik.sharecat.http.response.WXPayResponses;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 定义http请求接口
 */
public interface Api {

    /**
     * 获取短信验证码
     */
    @POST("/login/sms")
    Call<SmsCodeResponse> getSms(@Body SmsCodeRequest request);

    /**
     * 登陆
     */
    @POST("/login/")
    Call<LoginResponse> login(@Body LoginRequest request);

    /**
     * 获取地区码
     */
    @GET("/area_code")
    Call<AreaCodeResponse> getAreaCodee();


    /**
     * 设置设备token
     */
    @POST("/user/device_token")
    Call<SmsCodeResponse> setDeviceToken(@Body SetDeviceRequest request);

    /**
     * 删除好友
     */
    @POST("/friend_request")
    Call<SmsCodeResponse> deleteFriend(@Body DeleteFriendsRequest request);

    /**
     * 修改用户信息
     */
    @POST("/user/profile")
    Call<UserUpdateResponse> userUpdate(@Body UserUpdateRequest request);

    /**
     * 取消账号
     */
    @POST("/user/delete")
    Call<SmsCodeResponse> cancellation();

    /**
     * 签到
     */
    @POST("/promo/login")
    Call<SigninListResponse> setSignin();

    /**
     * 获取签到列表
     */
    @GET("/promo/login")
    Call<SigninListResponse> getSigninList();

    /**
     * Posts a LoginOpenRequest to /login/open; like many write endpoints here, the reply is
     * decoded into SmsCodeResponse rather than a type of its own.
     */
    @POST("/login/open")
    Call<SmsCodeResponse> loginOpen(@Body LoginOpenRequest request);

    /**
     * 开始会话
     */
    @POST("/start_conversation")
    Call<SmsCodeResponse> startConversation(@Body StartConvresationRequest request);

    /**
     * 提交支付选项
     */
    @POST("/pay/payment_options")
    Call<SmsCodeResponse> payPaymentOptions(@Body PaymentOptionsRequest request);

    /**
     * 获取支付列表
     */
    @GET("/pay/payment_options")
    Call<PayListResponse> getPayList();

    /**
     * 发送反馈
     */
    @POST("/feedback")
    Call<ServerResponse> feedBack(@Body FeedBackRequest request);

    /**
     * 获取OSS token
     */
    @GET("/get_oss_auth")
    Call<OSSAuth> getOssAuth();

    /**
     * 开始共享
     */
    @POST("/initiate_conversation")
    Call<StartSharedResponse> startShared(@Body StartSharedRequest body);

    /**
     * 停止共享
     */
    @POST("/end_conversation")
    Call<SmsCodeResponse> stopShared(@Body StopSharedRequest body);

    /**
     * Sends a LogoutRequest body to the server; this is separate from the local logout that
     * HttpRequester signals when any call gets a 403.
     */
    @POST("/logout")
    Call<SmsCodeResponse> logout(@Body LogoutRequest request);

    /**
     * Takes no parameter, so the user is identified only by the token header the interceptor
     * attaches.
     */
    @GET("/user/me")
    Call<GetUserDataResponse> getUserData();

    /**
     * Both arguments become query parameters of /all_update; Retrofit leaves out a query parameter
     * whose value is null, so passing null sends the request without it.
     */
    @GET("/all_update")
    Call<AllUpdateResponse> allUpdate(@Query("version") String version, @Query("productId") String productId);

    /**
     * Posts the new display name for a friend as an UpdateFriendsNameRequest.
     */
    @POST("/friend_display_name")
    Call<SmsCodeResponse> updateFriendDisplayName(@Body UpdateFriendsNameRequest request);

    /**
     * Reads the 21things entries for one friend, chosen by the friendPhoneNumber query parameter;
     * the same path with POST writes them.
     */
    @GET("/21things")
    Call<TwentyoneThingsResponse> getTwentyoneThings(@Query(value = "friendPhoneNumber") String friendPhoneNumber);

    /**
     * Writes 21things entries; the delete call below takes the same request type, so only the path
     * tells the server which operation is meant.
     */
    @POST("/21things")
    Call<SmsCodeResponse> setTwentyoneThings(@Body TwentyoneThingsRepuest body);

    @POST("/delete_21things")
    Call<SmsCodeResponse> deleteTwentyoneThings(@Body TwentyoneThingsRepuest body);

    /**
     * Has no body, so the server can tell who is asking only from the headers the interceptor
     * adds.
     */
    @POST("/screenshare/want_to_pay")
    Call<SmsCodeResponse> wantToPay();

    /**
     * Queries the screen-share session state with no body.
     */
    @GET("/screenshare/check_session")
    Call<GetSharedTimeResponse> getSharedTime();

    /**
     * Decodes its reply with the same type as getSharedTime, so both replies can be read by the
     * same code.
     */
    @POST("/screenshare/end_session")
    Call<GetSharedTimeResponse> endSession(@Body EndSessionRequest request);

    /**
     * 微信支付
     */
    @POST("/wechat_pay/create_order")
    Call<WXPayResponses> wxPayCreateOrder(@Body WXPayRequest request);
    /**
     * 微信支付查询订单
     */
    @POST("/wechat_pay/queryOrder")
    Call<WXPayQueryOrderResponse> wxPayQueryOrder(@Body WXPayQueryOrderRequest request);
    /**
     * 微信支付异常查询订单
     */
    @POST("/wechat_pay/settleUndecidedOrder")
    Call<WXPayErrorQueryOrderResponse> wxPayErrorQueryOrder(@Body WXPayErrorQueryOrderRequest request);

    /**
     * 获取微信支付订单列表
     */
    @GET("/wechat_pay/orders")
    Call<OrdersListResponse> getOrdersList();

}
