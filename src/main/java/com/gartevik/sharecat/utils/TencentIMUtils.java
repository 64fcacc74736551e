/*
 * Wraps the IM SDK as a process-wide singleton. init starts the SDK, and on connect it registers
 * one message listener and one group listener, which turn incoming texts and group events into
 * EventBus EventMessage posts with integer codes. Login takes two steps: getTencentToken fetches a
 * token over HTTP and stores it in SharedPreferencesUtils, then login signs in as the stored phone
 * number and, on success, repeatSend replays pending group messages. Outgoing notices are
 * IMMsgBean JSON sent one-to-one or to a group. Group sends of the startPush, clarityMsg and
 * deviceType types stay in failureMsgList until a send of that type succeeds.
 */
package com.gartevik.sharecat.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gartevik.sharecat.bean.BrushMsgBean;
import com.gartevik.sharecat.bean.IMMsgBean;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.http.HttpRequester;
import com.gartevik.sharecat.http.bean.MSGBean;
import com.gartevik.sharecat.http.response.GetUserDataResponse;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMCreateGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TencentIMUtils {
    /**
     * Message-type values written into IMMsgBean msgType. Only SRARTPUSH_IM, VIDEO_RESOLUTION_IM
     * and DEVICETYPE_IM are kept for resending by addMsgList.
     */
    public static final String SRARTPUSH_IM = "startPush";
    public static final String DEVICETYPE_IM = "deviceType";
    public static final String INVITATION_IM = "requestShare";
    public static final String REJECT = "rejectMsg";
    public static final String CHAT = "drawMsg";
    public static final String GROUP_DISMISS = "groupDismiss";
    public static final String STOP_SESSION = "stopSession";
    public static final String BROADCAST_DISCONNET = "broadcastDisconnet";
    public static final String VIDEO_RESOLUTION_IM = "clarityMsg";
    public static final String LOGOUT = "LOGOUT";
    public static final String TIME_WARNING = "TIME_WARNING";

    public static final String AUDIO_REQUEST_SHARED_IM = "audio_requestShare";
    public static final String SWITCH_REQUEST_SHARED_IM = "switchRequestShare";
    public static final String END_CONVERSATION = "END_CONVERSATION";
    public static final String TOAST = "TOAST";

    // 填入腾讯云 IM 的 SDKAppID
    private static final int IM_SDK_APP_ID = 0;

    /**
     * Set to true by createGroup and to false by joinGroup, so other code can read which side of
     * the group this device took.
     */
    public static boolean isCreateGroup = false;

    private static TencentIMUtils tencentIMUtils;
    private TencentIMUtils() {
    }
    /**
     * Assigned in init and read only for the Toast in joinGroup, so init must run before that
     * branch can be reached.
     */
    private Context mContext;
    /**
     * Group messages waiting to be resent, holding at most one entry per type. addMsgList fills it
     * before each group send, and removeMsgList drains it when a send of that type succeeds.
     */
    private List<MSGBean> failureMsgList = new ArrayList<>();

    /**
     * Lazily creates the single instance. Because the method is synchronized, two threads calling
     * it at once still get the same object.
     */
    public static synchronized TencentIMUtils getInstance() {
        if (tencentIMUtils == null) {
            tencentIMUtils = new TencentIMUtils();
        }
        return tencentIMUtils;
    }

    public void init(Context context) {
        mContext = context;

        V2TIMSDKConfig config = new V2TIMSDKConfig();
        config.setLogLevel(4);

        V2TIMManager.getInstance().initSDK(context, IM_SDK_APP_ID, config, new V2TIMSDKListener() {
            // Runs on every successful connect, including reconnects. The isMsgListenerAdded guard
            // in addMsgListener keeps the listeners from being registered twice.
            @Override
            public void onConnectSuccess() {
//                设置消息及群监听
                addMsgListener();

            }

            @Override
            public void onConnecting() {

            }

            @Override
            public void onConnectFailed(int i, String s) {
            }

            @Override
            public void onKickedOffline() {
                super.onKickedOffline();
                // Quits and dismisses the groups and logs out of the SDK before telling the app,
                // through Utils.sendLogoutEvent, that the account signed in on another device.
                loginout();
                Utils.sendLogoutEvent("你的账号在其他设备登录");
            }

            @Override
            public void onUserSigExpired() {
                // Fetches a new token and logs in again with repeat 1. That resends the pending
                // messages without quitting or dismissing any group.
                super.onUserSigExpired();
//                登录已过期，请重新登录。
                getTencentToken(1);

            }


        });

    }

    /**
     * Never reset anywhere in this class, so the message and group listeners are added at most
     * once for the life of the instance.
     */
    boolean isMsgListenerAdded = false;

    /**
     * The value of repeat passes unchanged through login into repeatSend. With 0, the pending
     * messages are resent and the groups are quit and dismissed; with any other value, they are
     * only resent.
     */
    public void getTencentToken(int repeat) {
        HttpRequester.getInstance().get().getUserData().enqueue(new Callback<GetUserDataResponse>() {
            @Override
            public void onResponse(Call<GetUserDataResponse> call, Response<GetUserDataResponse> response) {

                // A token is stored and used only when the response carries a non-null one. A
                // response without a token ends the flow with no login attempt.
                if (response != null && response.body() != null && response.body().getTencentToken() != null) {
                    String tencentToken = response.body().getTencentToken();

                    SharedPreferencesUtils.setTencentToken(tencentToken);


                    login(repeat);
                }

            }

            @Override
            public void onFailure(Call<GetUserDataResponse> call, Throwable t) {

                // If the HTTP request fails, the flow falls back to the previously stored token.
                // When nothing is stored, no login is attempted.
                if (!SharedPreferencesUtils.getTencentToken().isEmpty()) {
                    login(repeat);
                }


            }
        });
    }

    //    获取新消息监听器
    private void addMsgListener() {
        if (isMsgListenerAdded) {
            return;
        }
        isMsgListenerAdded = true;

        setGroupListener();

        V2TIMManager.getInstance().addSimpleMsgListener(new V2TIMSimpleMsgListener() {
            @Override
            public void onRecvC2CTextMessage(String msgID, V2TIMUserInfo v2TIMUserInfo, String text) {
                super.onRecvC2CTextMessage(msgID, v2TIMUserInfo, text);
                Log.d("imtest", text);
                IMMsgBean imMsgBean = null;
                try {
                    // An IllegalStateException thrown while parsing is rethrown with the raw text
                    // appended, so the offending payload appears in the crash message.
                    imMsgBean = new Gson().fromJson(text, IMMsgBean.class);
                } catch (IllegalStateException exception) {
                    throw new IllegalStateException("IMMsgBeanBug: " + text);
                }
                if (imMsgBean != null) {
                    // END_CONVERSATION is delivered only when its conversationId equals the stored
                    // room id. Every other type is posted as code 114 carrying the raw JSON.
                    if (imMsgBean.getMsgType().equals(END_CONVERSATION)) {
//                        结束会话消息只处理当前房间
                        String conversationId = imMsgBean.getConversationId();
                        if (conversationId != null && conversationId.equals(SharedPreferencesUtils.getRoomId())) {
                            EventMessage message = new EventMessage(114, text);
                            EventBus.getDefault().post(message);
                            //弹出层处理
                            if (imMsgBean.getShowPaymentPopup() != null && "1".equals(imMsgBean.getShowPaymentPopup())) {
                                // The popup flag takes precedence over the toast flag. For
                                // example, if both are "1", only code 116 is posted and code 117
                                // is skipped.
                                EventMessage messageShowPay = new EventMessage(116, "");
                                EventBus.getDefault().post(messageShowPay);
                                //toast处理
                            } else if (imMsgBean.getShowToast() != null && "1".equals(imMsgBean.getShowToast())) {
                                EventMessage messageToast = new EventMessage(117, imMsgBean.getText());
                                EventBus.getDefault().post(messageToast);
                            }
                        }
                    } else {
                        EventMessage message = new EventMessage(114, text);
                        EventBus.getDefault().post(message);
                    }

                }
            }

            @Override
            public void onRecvC2CCustomMessage(String s, V2TIMUserInfo v2TIMUserInfo, byte[] bytes) {
                super.onRecvC2CCustomMessage(s, v2TIMUserInfo, bytes);
            }

            @Override
            public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo v2TIMGroupMemberInfo, String text) {
                super.onRecvGroupTextMessage(msgID, groupID, v2TIMGroupMemberInfo, text);
                Log.d("imtest", text);
                // Group texts are not parsed here. Subscribers receive the raw text under code
                // 112.
                EventMessage message = new EventMessage(112, text);
                EventBus.getDefault().post(message);
            }

            @Override
            public void onRecvGroupCustomMessage(String s, String s1, V2TIMGroupMemberInfo v2TIMGroupMemberInfo, byte[] bytes) {
                super.onRecvGroupCustomMessage(s, s1, v2TIMGroupMemberInfo, bytes);
            }
        });
    }

    /**
     * 获取token后登录
     *
     * @param repeat 登录成功后传给repeatSend
     */
    public void IMLogin(int repeat) {
        getTencentToken(repeat);
    }

    private void login(int repeat) {
        // Uses the token that getTencentToken stored and the saved phone number as the IM user id.
        // Nothing is sent if the login fails, because onError is empty.
        String token = SharedPreferencesUtils.getTencentToken();

        String loginUserId = SharedPreferencesUtils.getPhoneNumber();

        V2TIMManager.getInstance().login(loginUserId, token, new V2TIMCallback() {
            @Override
            public void onSuccess() {
//                再次登录，发送消息
                repeatSend(repeat);

            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    /**
     * 发送单聊信息
     */
    public void sendIMMsg(String msg, String recipientId) {

        // One-to-one sends are not queued, so a failed send is not retried by sendMsgList.
        V2TIMManager.getInstance().sendC2CTextMessage(msg, recipientId, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {

            }

            @Override
            public void onError(int i, String s) {
            }
        });
    }

    /**
     * 发送群聊信息
     */
    public void sendGroupIMMsg(String messageType, String msg, String groupId) {
        // The message is queued before it is sent, so it stays pending whenever the send fails and
        // is removed only in onSuccess.
        addMsgList(messageType, msg, groupId);
        V2TIMManager.getInstance().sendGroupTextMessage(msg, groupId, 1, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                // The pending entry is found by parsing msgType back out of the sent text. Removal
                // goes by type, so any successful send of a type clears that type's pending entry.
                String text = v2TIMMessage.getTextElem().getText();
                if (text != null) {
                    IMMsgBean imMsgBean = new Gson().fromJson(text, IMMsgBean.class);
                    if (imMsgBean != null) {
                        removeMsgList(imMsgBean.getMsgType());
                    }
                }
            }

            @Override
            public void onError(int code, String s) {

                // A send refused for want of a login (6014, ERR_SDK_NOT_LOGGED_IN) triggers
                // re-login with repeat 1, and that resends everything still queued. Other errors
                // leave the message queued for the next re-login or network return.
                if (code == 6014) getTencentToken(1);
            }
        });
    }

    private void addMsgList(String messageType, String msg, String groupId) {

        // Only these three types are queued; drawMsg and all other types are sent once. If an
        // entry of the same type is already pending, the new msg is not stored and the older text
        // stays queued.
        if (SRARTPUSH_IM.equals(messageType) || VIDEO_RESOLUTION_IM.equals(messageType) ||
                DEVICETYPE_IM.equals(messageType)) {

            if (failureMsgList != null) {
                // 同一类型只保留一条待重发消息
                boolean exists = false;
                for (int i = 0; i < failureMsgList.size(); i++) {
                    if (messageType.equals(failureMsgList.get(i).getType())) {
                        exists = true;
                        break;
                    }
                }

                if (!exists) {
                    MSGBean msgBean = new MSGBean();
                    msgBean.setMsg(msg);
                    msgBean.setType(messageType);
                    msgBean.setGroupId(groupId);

                    failureMsgList.add(msgBean);
                }

            }
        }

    }

    /**
     * Deletes every pending entry whose type matches messageType. Since addMsgList keeps at most
     * one entry per type, at most one entry matches.
     */
    private void removeMsgList(String messageType) {
        if (failureMsgList != null && failureMsgList.size() > 0) {
            for (int i = 0; i < failureMsgList.size(); i++) {
                if (messageType.equals(failureMsgList.get(i).getType())) {
                    failureMsgList.remove(i);
                }
            }
        }
    }

    /**
     * Discards all pending resends, so neither a later re-login nor sendMsgList will repeat them.
     */
    public void clearMsgList() {
        if (failureMsgList != null) {
            failureMsgList.clear();
        }
    }

    /**
     * Resending goes through sendGroupIMMsg. addMsgList skips types that are already queued, so
     * this never creates duplicates.
     */
    public void sendMsgList() {
        if (failureMsgList != null && failureMsgList.size() > 0) {
            for (int i = 0; i < failureMsgList.size(); i++) {
                sendGroupIMMsg(failureMsgList.get(i).getType(), failureMsgList.get(i).getMsg(), failureMsgList.get(i).getGroupId());
            }
        }
    }

    /**
     * 重发失败消息；repeat为0时同时退出并解散群
     */
    public void repeatSend(int repeat) {
        // Pending messages are resent first. Only after that, when repeat is 0, does it leave the
        // stored group and dismiss the group whose id is the user's phone number.
        sendMsgList();

        if (repeat == 0) {
            // quitGroup also clears the stored group id, so a second call finds it empty and skips
            // the quit.
            if(!SharedPreferencesUtils.getTencentGroupId().isEmpty()) {
                quitGroup(SharedPreferencesUtils.getTencentGroupId());
            }
            dismissGroup(SharedPreferencesUtils.getPhoneNumber(),"");
        }

    }

    /**
     * 退出登录
     */
    public void loginout() {
        // The quit and dismiss requests are issued before logout. They are asynchronous, so logout
        // does not wait for their results.
        if(!SharedPreferencesUtils.getTencentGroupId().isEmpty()) {
            quitGroup(SharedPreferencesUtils.getTencentGroupId());
        }
        dismissGroup(SharedPreferencesUtils.getPhoneNumber(),"");
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }


    /**
     * Renames a group; onMemberEnter uses it to mark a group as full.
     */
    public void setGroupInfo(String groupId, String groupName) {

        V2TIMGroupInfo info = new V2TIMGroupInfo();

        info.setGroupName(groupName);
        info.setGroupID(groupId);

        V2TIMManager.getGroupManager().setGroupInfo(info, new V2TIMCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }


    /**
     * 创建群聊
     */
    public void createGroup(String senderGroupId) {
        // The group name "0" marks the group as open to join: joinGroup joins only when the name
        // is "0", and onMemberEnter renames it to "1" once it has more than one member.
        isCreateGroup = true;
        V2TIMGroupInfo groupInfo = new V2TIMGroupInfo();

        groupInfo.setGroupName("0");

        groupInfo.setGroupAddOpt(2);
        groupInfo.setGroupType("Public");

        groupInfo.setGroupID(senderGroupId);

//        群成员信息
        List<V2TIMCreateGroupMemberInfo> memberInfoList = new ArrayList<>();

        // The member list is empty, so the creator starts as the only member. The caller's
        // senderGroupId is used as the group id.
        V2TIMManager.getGroupManager().createGroup(groupInfo, memberInfoList, new V2TIMValueCallback<String>() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onError(int i, String s) {
            }
        });
    }

    public void getGroupInfo() {
        List<String> groupIdList = new ArrayList<>();
        groupIdList.add("519979937");

//        获取群信息
        V2TIMManager.getGroupManager().getGroupsInfo(groupIdList, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
            }

            @Override
            public void onError(int i, String s) {
            }
        });
    }

    /**
     * 加入群聊
     */
    public void joinGroup(String senderGroupId) {
        // The group id is stored before the lookup, so the id is kept even when the join later
        // fails.
        isCreateGroup = false;

        SharedPreferencesUtils.setTencentGroupId(senderGroupId);
//        获取群id
        List<String> groupIdList = new ArrayList<>();
        groupIdList.add(senderGroupId);

//        获取群信息
        V2TIMManager.getGroupManager().getGroupsInfo(groupIdList, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                if (null == v2TIMGroupInfoResults) {
                    EventMessage message = new EventMessage(113, "不存在");
                    EventBus.getDefault().post(message);
                } else { //resultCode为10010时，群不存在或已解散
                    // Only one id was queried, so get(0) is that group's result. Code 113 with the
                    // same text covers a null result, resultCode 10010, and a failed lookup in
                    // onError.
                    if (10010 == v2TIMGroupInfoResults.get(0).getResultCode()) {

                        EventMessage message = new EventMessage(113, "不存在");
                        EventBus.getDefault().post(message);
                    } else if (v2TIMGroupInfoResults != null) {
//                加入群聊
                        if ("0".equals(v2TIMGroupInfoResults.get(0).getGroupInfo().getGroupName())) {
                            // A successful join posts code 115 with empty text. A join error of
                            // 10010 reuses the not-found text, and any other error posts a
                            // different text.
                            V2TIMManager.getInstance().joinGroup(senderGroupId, "", new V2TIMCallback() {
                                @Override
                                public void onSuccess() {

                                    EventMessage message = new EventMessage(115, "");
                                    EventBus.getDefault().post(message);
                                }

                                @Override
                                public void onError(int code, String s) {
                                    if (10010 == code) {
                                        EventMessage message = new EventMessage(113, "不存在");
                                        EventBus.getDefault().post(message);
                                    } else {
                                        EventMessage message = new EventMessage(113, "失败");
                                        EventBus.getDefault().post(message);
                                    }
                                }
                            });
                        } else {
                            // A name other than "0" means the group is already in use. This posts
                            // code 113 with empty text and shows a toast through mContext, which
                            // init sets.
                            EventMessage message = new EventMessage(113, "");
                            EventBus.getDefault().post(message);

                            Toast.makeText(mContext, "对方正在通话，请等待对方通话完成", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onError(int i, String s) {
                EventMessage message = new EventMessage(113, "不存在");
                EventBus.getDefault().post(message);
            }
        });
    }

    public void quitGroup(String SenderGroupId) {
        // The stored group id is cleared before the request, regardless of whether the quit
        // succeeds.
        SharedPreferencesUtils.setTencentGroupId("");
        V2TIMManager.getInstance().quitGroup(SenderGroupId, new V2TIMCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int i, String s) {
            }
        });
    }

    /**
     * R房主发送群解散信息
     */
    public void dismissGroup(String senderGroupId, String RecipientId) {
        // Only after a successful dismissal does it send a one-to-one GROUP_DISMISS notice,
        // carrying the stored room id, to RecipientId. Both callers in this class pass an empty
        // recipient.
        V2TIMManager.getInstance().dismissGroup(senderGroupId, new V2TIMCallback() {
            @Override
            public void onSuccess() {

                //解散群-R端接收
                TencentIMUtils.getInstance().sendNoticeMsg(GROUP_DISMISS, RecipientId, "", SharedPreferencesUtils.getRoomId());
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }


    /**
     * 群监听
     */
    private void setGroupListener() {
        V2TIMManager.getInstance().setGroupListener(new V2TIMGroupListener() {

            @Override
            public void onApplicationProcessed(String groupId, V2TIMGroupMemberInfo opUser, boolean isAgreeJoin, String opReason) {
                super.onApplicationProcessed(groupId, opUser, isAgreeJoin, opReason);
            }

            @Override
            public void onReceiveJoinApplication(String groupId, V2TIMGroupMemberInfo member, String opReason) {
                super.onReceiveJoinApplication(groupId, member, opReason);
            }

            @Override
            public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> v2TIMGroupMemberInfoList) {
                super.onMemberEnter(groupID, v2TIMGroupMemberInfoList);

                //获取群成员列表
                V2TIMManager.getGroupManager().getGroupMemberList(groupID, 0, 0L, new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
                    @Override
                    public void onSuccess(V2TIMGroupMemberInfoResult v2TIMGroupMemberInfoResult) {
                        if (v2TIMGroupMemberInfoResult != null) {
                            // With more than one member, it announces this device to the group
                            // with a deviceType notice and renames the group to "1", which makes
                            // joinGroup refuse later joiners. Otherwise it posts code 113.
                            if (v2TIMGroupMemberInfoResult.getMemberInfoList().size() > 1) {
                                //进入群
                                TencentIMUtils.getInstance().sendGroupNoticeMsg(DEVICETYPE_IM, groupID, "", SharedPreferencesUtils.getRoomId(), "");
                                //群名改为非0，其他人不能再加入
                                TencentIMUtils.this.setGroupInfo(groupID, "1");
                            } else {
                                EventMessage message = new EventMessage(113, "不存在");
                                EventBus.getDefault().post(message);
                            }
                        }
                    }

                    @Override
                    public void onError(int i, String s) {

                    }
                });
            }

            @Override
            public void onMemberLeave(String groupId, V2TIMGroupMemberInfo member) {

                super.onMemberLeave(groupId, member);
                // sendGroupNoticeMsg gives startPush senders the phone number plus "video" as
                // their user id. So when a member such as "abcvideo" leaves, code 119 is posted,
                // and any other member leaving posts code 113.
                if (!member.getUserID().endsWith("video")) {
                    EventMessage message = new EventMessage(113, "正常断开");
                    EventBus.getDefault().post(message);
                }else{
                    //视频流掉线
                    EventMessage message = new EventMessage(119, "");
                    EventBus.getDefault().post(message);
                }
            }


            @Override
            public void onGroupDismissed(String groupId, V2TIMGroupMemberInfo opUser) {

                super.onGroupDismissed(groupId, opUser);

                // Dismissal of the group posts the same code 113 text as an ordinary member
                // leaving.
                EventMessage message = new EventMessage(113, "正常断开");
                EventBus.getDefault().post(message);
            }


        });

    }

    /**
     * Wraps the brush data together with the sender's phone number. Because it goes through
     * sendGroupIMMsg, it is queued for resending only when type is one of the three kept types.
     */
    public void sendBrushMsg(BrushMsgBean brushMsgBean, String type, String groupId) {
        IMMsgBean imMsgBean = new IMMsgBean();
        imMsgBean.setMessageBody(brushMsgBean);
        imMsgBean.setMsgType(type);
        imMsgBean.setUserID(SharedPreferencesUtils.getPhoneNumber());
        Gson gson = new Gson();
        String sendMsgJson = gson.toJson(imMsgBean);

        sendGroupIMMsg(type, sendMsgJson, groupId);

        Log.d("test", "sendMsgJson=" + sendMsgJson);

    }

    /**
     * Sends with an empty BrushMsgBean body. Only deviceType and startPush carry isIOS, avatar and
     * user name. isIOS is "0" when Config.SocketRetry is true and "1" otherwise. Only startPush
     * sets a user id, with the "video" suffix; other types go out without one.
     */
    public void sendGroupNoticeMsg(String type, String groupId, String clarityType, String roomId, String streamID) {
        IMMsgBean imMsgBean = new IMMsgBean();
        imMsgBean.setMessageBody(new BrushMsgBean());
        imMsgBean.setMsgType(type);
        if (DEVICETYPE_IM.equals(type) || SRARTPUSH_IM.equals(type)) {
            if (Config.SocketRetry) {
                imMsgBean.setIsIOS("0");
            } else {
                imMsgBean.setIsIOS("1");
            }

            if (SRARTPUSH_IM.equals(type)) {
                imMsgBean.setUserID(SharedPreferencesUtils.getPhoneNumber() + "video");
            }
            imMsgBean.setAvatar(SharedPreferencesUtils.getUserHeader());
            imMsgBean.setUserName(SharedPreferencesUtils.getUserName());
        }

        imMsgBean.setRoomID(roomId);
        imMsgBean.setStreamID(streamID);
        // clarityMsg notices need the clarity type; the others send it empty.
        imMsgBean.setClarityType(clarityType);

        Gson gson = new Gson();
        String sendMsgJson = gson.toJson(imMsgBean);


        sendGroupIMMsg(type, sendMsgJson, groupId);

        Log.d("test", "sendMsgJson=" + sendMsgJson);

    }


    /**
     * Sends one-to-one through sendIMMsg, so the notice is not queued. A failed send is lost.
     */
    public void sendNoticeMsg(String type, String recipientId, String streamID, String roomId) {
        IMMsgBean imMsgBean = new IMMsgBean();
        imMsgBean.setMessageBody(new BrushMsgBean());
        imMsgBean.setMsgType(type);
        imMsgBean.setUserID(SharedPreferencesUtils.getPhoneNumber());

        imMsgBean.setStreamID(streamID);
        imMsgBean.setRoomID(roomId);

        Gson gson = new Gson();
        String sendMsgJson = gson.toJson(imMsgBean);


        sendIMMsg(sendMsgJson, recipientId);

        Log.d("test", "sendMsgJson=" + sendMsgJson);

    }

}
