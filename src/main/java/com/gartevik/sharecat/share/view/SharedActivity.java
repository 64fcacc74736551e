/*
 * Runs one screen-sharing call between two phones. The device with isJoin true is the sharer: it
 * publishes its microphone on the MAIN channel and a screen capture on AUX. The other device is
 * the viewer: it plays those streams and can draw strokes over the picture. getFromIntent picks
 * the caller path (startShared logs in and waits) or an invitation path. After that, the engine's
 * room callbacks publish and play streams and size the video view, while EventBus messages carry
 * accept, reject, switch and clarity commands. onDestroy leaves the IM group and tears down
 * streams through stopShared before destroying the engine.
 */
package com.gartevik.sharecat.share.view;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.BaseWhiteTitleActivity;
import com.gartevik.sharecat.base.MyApplication;
import com.gartevik.sharecat.bean.BrushMsgBean;
import com.gartevik.sharecat.bean.IMMsgBean;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.http.request.StopSharedRequest;
import com.gartevik.sharecat.http.response.AllUpdateResponse;
import com.gartevik.sharecat.otherview.DrawableImageView;
import com.gartevik.sharecat.setup.SetupActivity;
import com.gartevik.sharecat.setup.TaskActivity;
import com.gartevik.sharecat.setup.TopupActivity;
import com.gartevik.sharecat.share.utils.AudioPlaybackCaptureAudioRecord;
import com.gartevik.sharecat.share.utils.CaptureScreenService;
import com.gartevik.sharecat.share.utils.VideoCaptureScreen;
import com.gartevik.sharecat.utils.Config;
import com.gartevik.sharecat.utils.EventMessage;
import com.gartevik.sharecat.utils.FloatViewUtils;
import com.gartevik.sharecat.utils.MyFloatActionButton;
import com.gartevik.sharecat.utils.StatisticalUtils;
import com.gartevik.sharecat.utils.TencentIMUtils;
import com.gartevik.sharecat.utils.Utils;
import com.gartevik.sharecat.utils.WebSocketUtils;
import com.gartevik.sharecat.utils.ZegoExpressEngineUtils;
import com.gartevik.sharecat.utils.glide.GlideUtils;

import im.zego.zegoexpress.ZegoExpressEngine;
import im.zego.zegoexpress.callback.IZegoEventHandler;
import im.zego.zegoexpress.constants.ZegoAudioChannel;
import im.zego.zegoexpress.constants.ZegoAudioRoute;
import im.zego.zegoexpress.constants.ZegoAudioSampleRate;
import im.zego.zegoexpress.constants.ZegoAudioSourceType;
import im.zego.zegoexpress.constants.ZegoPlayerState;
import im.zego.zegoexpress.constants.ZegoPublishChannel;
import im.zego.zegoexpress.constants.ZegoPublisherState;
import im.zego.zegoexpress.constants.ZegoRoomState;
import im.zego.zegoexpress.constants.ZegoStreamQualityLevel;
import im.zego.zegoexpress.constants.ZegoUpdateType;
import im.zego.zegoexpress.constants.ZegoVideoBufferType;
import im.zego.zegoexpress.constants.ZegoViewMode;
import im.zego.zegoexpress.entity.ZegoAudioFrameParam;
import im.zego.zegoexpress.entity.ZegoCanvas;
import im.zego.zegoexpress.entity.ZegoCustomAudioConfig;
import im.zego.zegoexpress.entity.ZegoCustomVideoCaptureConfig;
import im.zego.zegoexpress.entity.ZegoRoomConfig;
import im.zego.zegoexpress.entity.ZegoStream;
import im.zego.zegoexpress.entity.ZegoUser;
import im.zego.zegoexpress.entity.ZegoVideoConfig;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 共享屏幕页面
 */
public class SharedActivity extends BaseWhiteTitleActivity implements View.OnClickListener , VideoCaptureScreen.ScreenMetricsChangedListener  {

    /**
     * Created lazily by setVideoCaptureHandler once a MediaProjection exists, and reused
     * afterwards. setResolution(int,int,int), exitRoom and otherStartShared all work on this
     * instance.
     */
    private VideoCaptureScreen videoCapture;
    /**
     * Request code of the system screen-capture consent screen. onActivityResult checks it before
     * branching on approval or refusal.
     */
    private static final int REQUEST_CODE = 10001;

    /**
     * Channel count handed to the playback recorder and used when sizing its buffers. Two channels
     * match the STEREO frame parameter sent with each PCM block.
     */
    private static final int CAPTURE_CHANNEL_COUNT = 2;
    /**
     * Real display size from getWH. setScreenData lowers the height by the navigation bar height
     * on the viewer side, and the touch mapping reads both values.
     */
    private float screenWidth; //屏幕的宽
    private float screenHeight;//屏幕的高
    /**
     * Size of the played or published video, as last passed to setScreenData. The brush mapping
     * scales touch points to this size.
     */
    private float videoScreenWidth; //视频的宽
    private float videoScreenHeight;//视频的高

    /**
     * Letterbox margins from setScreenData, clamped so they never go below 0. The touch listener
     * subtracts them before scaling a point into video pixels.
     */
    private float left_space; //左侧留白
    private float up_space ;//上下方留白
    /**
     * Intent for CaptureScreenService. It is only built on Android Q and later in
     * onActivityResult, and exitRoom stops it when it is set.
     */
    private Intent service;
    //预览的视图对象
    private TextureView localVideoView;
    /**
     * The five-minute no-answer TimerTask posts this code, and FHandler checks it.
     */
    private static final int CALL_FAILURE_CODE = 10002;
    private static final int DUPLICATE_MESSAGES_CODE = 10003;
    /**
     * fromRoom holds the raw invitation text from a wx or qq intent. getFromIntent parses it to
     * fill roomId.
     */
    private String roomId, fromRoom; //房间ID
    private LinearLayout vv_local_user_layout;
    private String phoneNumber;
    /**
     * Phone number of the peer. It comes from the intent or from onRoomUserUpdate, and is the
     * target of IM notices and WebSocket brush messages.
     */
    private String sendId; //共享对象Id
    private RelativeLayout voice_through_latyout;
    private RelativeLayout start_share_layout;
    private LinearLayout sharebg_view;
    private FrameLayout share_view_layout;
    private RelativeLayout choose_color_btn, switch_btn, shared_close_btn, choose_color_layout,resolution_btn,clear_screen_btn;
    private ImageView header_img, header_other, resolution_select_btn;
    private TextView nickname_text, network_status;
    private TextView waiting_link_text, requst_ios_btn, close_btn_ios, title_layout;
    private String sendName = null; //共享人昵称
    private LinearLayout join_layout;
    private TextView nojoin_layout_cancel_shared_btn, mute_text;
    /**
     * Bytes in 20 ms of playback capture. The capture thread sets it after startCapture succeeds.
     */
    private int captureExpectLength = 0;
    // Audio capture
    private volatile boolean isAudioCapturing = false;
    /**
     * The read buffer and mTempByteArray are both allocated on the capture thread with
     * captureExpectLength bytes, before the read loop starts.
     */
    private ByteBuffer mAudioReadByteBuffer;
    private HandlerThread mAudioCaptureThread;
    private Handler mAudioCaptureHandler;
    private byte[] mTempByteArray;
    private AudioManager mAudioManager;
    /**
     * Volume index ranges, read only on Android Q and later in initEngine.
     * adjustPlaybackCaptureVolume uses them to scale captured audio.
     */
    private int mMusicStreamVolumeMaxIndex, mMusicStreamVolumeMinIndex;
    private int mVoiceCallStreamVolumeMaxIndex, mVoiceCallStreamVolumeMinIndex;
    /**
     * Kept up to date by onAudioRouteChange. The 108 event restarts playback capture only while
     * this is false.
     */
    private boolean isSpeakerphoneOn = true;
    private boolean isBluetooth = false;
    private FrameLayout drawing_layout;
    private ImageView mute_img;
    /**
     * Set when the peer sent requestShare. joinRoom then swaps in a new screen stream instead of
     * logging in, and a refused consent replies with switchRequestShare instead of closing.
     */
    private boolean isBeinvited = false;
    /**
     * isJoin marks this device as the sharer. isStart means the session has started. isOpen gates
     * the stop request in stopShared. isIos is the peer platform and stays true until a deviceType
     * message says otherwise. isOnline is set by deviceType and read by onlineTimer. isThrough
     * records that the peer joined, which the no-answer timeout checks.
     */
    private boolean isJoin = false, isStart = false, isOpen = false, isIos = true, isOnline = false, isThrough = false;
    //是否有虚拟键
    private boolean isHasNavigationBar = true;
    //虚拟键高度
    private int navigationBarH = 0;
    //共享开始时间
    private long sharedStartTime = 0;
    /**
     * IM group of the call. The caller uses its own phone number and the invitee uses the peer's,
     * so both sides end up addressing the same group.
     */
    private String groupId;
    /**
     * The seven colour swatches in choose_color_01..07 order. colorStr below holds the chosen type
     * "1".."7" and is sent with each stroke; its default "3" matches colorBrush03, which
     * initDrawableImageView applies.
     */
    private ImageView[] colorImageList;
    //填充颜色类型
    private String colorStr = "3";

    /**
     * Taken from ZegoExpressEngineUtils in initEngine. onDestroy destroys the engine only after
     * stopShared has used it.
     */
    private ZegoExpressEngine engine = null;

    /**
     * Five-minute no-answer timer started by startShared. stopShared cancels it and its task and
     * sets both to null.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;
    //填充颜色
    private ImageView choose_color_01, choose_color_02, choose_color_03, choose_color_04, choose_color_05, choose_color_06, choose_color_07;
    /**
     * Background that previews the chosen brush colour. setDrawingColor swaps its drawable.
     */
    private FrameLayout choose_color_bg;
    /**
     * Clarity buttons. cq sends level 0 (1080 short side), gq level 1 (720) and lc level 2 (460).
     */
    private TextView cq_btn, gq_btn, lc_btn;
    private String avater;
    private String sendAvater;
    private RelativeLayout resolution_layout;
    private boolean isMute = false;
    private MyFloatActionButton shared_set_brn;
    private RelativeLayout shareset_more_layout;
    /**
     * Keeps the headphone warning to a single toast for the life of this activity.
     */
    private boolean  isHeadphoneToastShown = false;
    /**
     * Time of the first network-quality callback. Reports in the 5 s after it are ignored.
     */
    long firstQualityTimeMillis = 0;
    /**
     * Counts setScreenData calls. Call 0 records the start time and the margins; later calls also
     * resize and rotate the video view.
     */
    private int sizes = 0;
    /**
     * Set by setScreenData when the video is wider than tall. The touch listener then uses the
     * rotated coordinate mapping.
     */
    private boolean isLandscape = false; //是否横屏
    /**
     * True once the sharer approved screen capture. exitRoom uses it to choose which streams to
     * stop, and a refusal or a switch to another room clears it.
     */
    private boolean isAgreeShare = false;
    private DrawableImageView drawableImageView;//画笔视图
    //画笔消息序号
    int cun = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. initUtils gets the engine and registers EventBus, initData stores the
        // screen size and reads phoneNumber, and initView finds the views. getFromIntent needs all
        // three: it touches join_layout and header_other, and startShared logs in with
        // phoneNumber.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_shared);
        //初始化
        initUtils();
        //初始化数据
        initData();
        //初始化布局
        initView();
        //设置数据
        getFromIntent();

        // onDestroy unregisters this receiver.
        registerHeadsetPlugReceiver();
    }

    /**
     * 初始化工具类
     */
    private void initUtils() {
        // Needed for onReceiveMsg to get events. onDestroy undoes it.
        EventBus.getDefault().register(this);
        // initEngine also installs the room event handler and the custom AUX capture, so it runs
        // only when no engine is held yet.
        if(engine==null){
            initEngine();
        }
        WebSocketUtils.getInstance().openWebSocket(this);
    }

    /**
     * Public and static, so they can be reached from outside this instance. On Android Q and later
     * this class does not create mMediaProjection itself; it only reads it in the 108 event
     * handler and in onAudioRouteChange. exitRoom and otherStartShared clear it.
     */
    public static MediaProjectionManager mMediaProjectionManager;
    public static MediaProjection mMediaProjection;
    /**
     * "start" means this device placed the call. "wx", "qq" and "notification" mean an invitation
     * that shows the join and decline buttons. Any other value, or no intent, leaves the layout as
     * initView built it.
     */
    private void getFromIntent() {
        if (getIntent() == null) return;
        String from = getIntent().getStringExtra("from");
        if ("start".equals(from)) {
            avater = getIntent().getStringExtra("senderAvatarUrl");
            startShared();
        } else if ("wx".equals(from)||"qq".equals(from) ) {
            fromRoom = getIntent().getStringExtra("roomId");
            if (fromRoom != null) {
                // Splits on runs of '=', ' ' and '&', so keys and values alternate. "a=R&b=S"
                // gives [a, R, b, S]. Values are taken by position: 1 room, 3 sender, 5 start
                // time, 7 avatar, 8 nickname; a later one is taken only when the split reaches it.
                Pattern p = Pattern.compile("[= &]+");//分割字符串
                String[] strRe = p.split(fromRoom);
                // Fewer than five parts leaves roomId and sendId unset, yet the join prompt is
                // still shown. Long.valueOf throws NumberFormatException when the sixth part is
                // not a number.
                if (strRe != null && strRe.length > 4) {
                    roomId = strRe[1];
                    if (strRe.length > 5) SharedPreferencesUtils.setUseTime(Long.valueOf(strRe[5]));
                    sendId = strRe[3];
                    if (strRe.length > 7) avater = strRe[7];
                    if (strRe.length > 8) sendName = strRe[8];
                }
                nojoin_layout_cancel_shared_btn.setVisibility(View.GONE);
                join_layout.setVisibility(View.VISIBLE);
                //链接提示
                waiting_link_text.setText("对方正在邀请你通话");
            }
        } else if ("notification".equals(from)) {
            Log.d("test","SharedActivityForNotification");
            // The notification carries each value as its own extra. A missing or non-numeric
            // startTimestamp makes Long.valueOf throw NumberFormatException.
            roomId = getIntent().getStringExtra("roomId");
            sendId = getIntent().getStringExtra("senderPhoneNumber");
            avater = getIntent().getStringExtra("senderAvatarUrl");
            sendName = getIntent().getStringExtra("senderNickname");
            SharedPreferencesUtils.setUseTime( Long.valueOf(getIntent().getStringExtra("startTimestamp")));
            nojoin_layout_cancel_shared_btn.setVisibility(View.GONE);
            join_layout.setVisibility(View.VISIBLE);
            //链接提示
            waiting_link_text.setText("对方正在邀请你通话");
        }
        // Without a non-empty avatar URL, the default icon that initView placed in header_other
        // stays.
        if(avater!=null&&!avater.isEmpty()){
            GlideUtils.showImageViewToCircle(SharedActivity.this, avater, header_other);
        }
    }

    @Override
    protected void initView() {

        sharebg_view = this.findViewById(R.id.sharebg_view);
        start_share_layout = this.findViewById(R.id.start_share_layout);
        choose_color_layout = this.findViewById(R.id.choose_color_layout);
        share_view_layout = this.findViewById(R.id.share_view_layout);
        voice_through_latyout = this.findViewById(R.id.voice_through_latyout);
        vv_local_user_layout = this.findViewById(R.id.vv_local_user_layout);
        nickname_text = this.findViewById(R.id.nickname_text);
        header_img = this.findViewById(R.id.header_img);
        network_status = this.findViewById(R.id.network_status);
        header_other = this.findViewById(R.id.header_other);
        // Default peer icon. getFromIntent may replace it once the avatar is known.
        GlideUtils.showImageViewToCircle(MyApplication.getContext(), R.mipmap.dufault_shared_icon, header_other);
        drawing_layout = this.findViewById(R.id.drawing_layout);
        drawableImageView = this.findViewById(R.id.drawableImageView);

        localVideoView = this.findViewById(R.id.share_view);
        ImageView link_gif = this.findViewById(R.id.link_gif);
        ImageView header_gif_img = this.findViewById(R.id.header_gif_img);
        GlideUtils.showImageViewGif(this,R.drawable.head_bg_gif,link_gif);
        TextView shared_cancel_btn = this.findViewById(R.id.join_cancel_share_btn);
        TextView join_share_btn = this.findViewById(R.id.join_share_btn);
        nojoin_layout_cancel_shared_btn = this.findViewById(R.id.nojoin_layout_cancel_shared_btn);
        join_layout = this.findViewById(R.id.join_layout);
        waiting_link_text = this.findViewById(R.id.waiting_link_text);
        requst_ios_btn = this.findViewById(R.id.requst_ios_btn);
        close_btn_ios = this.findViewById(R.id.close_btn_ios);
        title_layout = this.findViewById(R.id.title_layout);
        resolution_layout = this.findViewById(R.id.resolution_layout);
        gq_btn = this.findViewById(R.id.gq_btn);
        cq_btn = this.findViewById(R.id.cq_btn);
        lc_btn = this.findViewById(R.id.lc_btn);
        RelativeLayout resolution_layout_close = this.findViewById(R.id.resolution_layout_close);
        resolution_layout_close.setOnClickListener(this);
        gq_btn.setOnClickListener(this);
        cq_btn.setOnClickListener(this);
        lc_btn.setOnClickListener(this);

        shareset_more_layout = this.findViewById(R.id.shareset_more_layout);
        RelativeLayout shareset_more_layout_close = this.findViewById(R.id.shareset_more_layout_close);
        shared_set_brn = this.findViewById(R.id.shared_set_brn);
        resolution_btn = this.findViewById(R.id.resolution_btn);
        resolution_select_btn = this.findViewById(R.id.resolution_select_btn);
        choose_color_btn = this.findViewById(R.id.choose_color_btn);
        choose_color_bg = this.findViewById(R.id.choose_color_bg);

        switch_btn = this.findViewById(R.id.switch_btn);
        shared_close_btn = this.findViewById(R.id.shared_close_btn);
        clear_screen_btn = this.findViewById(R.id.clear_screen_btn);

        RelativeLayout mute_btn = this.findViewById(R.id.mute_btn);
        mute_img = this.findViewById(R.id.mute_img);
        mute_text = this.findViewById(R.id.mute_text);
        mute_btn.setOnClickListener(this);
        resolution_btn.setOnClickListener(this);
        choose_color_btn.setOnClickListener(this);
        switch_btn.setOnClickListener(this);
        shared_close_btn.setOnClickListener(this);
        clear_screen_btn.setOnClickListener(this);
        shareset_more_layout_close.setOnClickListener(this);
        ImageView choose_color_close_btn = this.findViewById(R.id.choose_color_close_btn);
        //选择颜色按钮
        choose_color_01 = this.findViewById(R.id.choose_color_01);
        choose_color_02 = this.findViewById(R.id.choose_color_02);
        choose_color_03 = this.findViewById(R.id.choose_color_03);
        choose_color_04 = this.findViewById(R.id.choose_color_04);
        choose_color_05 = this.findViewById(R.id.choose_color_05);
        choose_color_06 = this.findViewById(R.id.choose_color_06);
        choose_color_07 = this.findViewById(R.id.choose_color_07);
        // Kept in the same order as the ids, so seletColorSet can size every swatch in one loop.
        colorImageList = new ImageView[]{choose_color_01, choose_color_02, choose_color_03, choose_color_04, choose_color_05, choose_color_06, choose_color_07};

        shared_cancel_btn.setOnClickListener(this);
        nojoin_layout_cancel_shared_btn.setOnClickListener(this);
        join_share_btn.setOnClickListener(this);
        choose_color_01.setOnClickListener(this);
        choose_color_02.setOnClickListener(this);
        choose_color_03.setOnClickListener(this);
        choose_color_04.setOnClickListener(this);
        choose_color_05.setOnClickListener(this);
        choose_color_06.setOnClickListener(this);
        choose_color_07.setOnClickListener(this);
        choose_color_close_btn.setOnClickListener(this);
        close_btn_ios.setOnClickListener(this);
        requst_ios_btn.setOnClickListener(this);
    }

    private float density;

    /**
     * getRealMetrics includes the system bars. setScreenData calls this again each time, so the
     * navigation-bar reduction starts from the full height every time.
     */
    private void getWH() {
        DisplayMetrics dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
    }

    @Override
    public void initData() {
        // Density and real size go to SharedPreferencesUtils before any layout work. phoneNumber
        // stays null when no number is stored.
        getWH();
        SharedPreferencesUtils.setScreenDensity(density);
        SharedPreferencesUtils.setScreenWidth(screenWidth);
        SharedPreferencesUtils.setScreenHeight(screenHeight);
        if (SharedPreferencesUtils.getPhoneNumber() != null) {
            phoneNumber = SharedPreferencesUtils.getPhoneNumber();
        }
    }


    private void initEngine() {
        engine = ZegoExpressEngineUtils.getInstance().getEngine();
        // This handler is the only route by which room, stream, quality and audio-route events
        // reach this activity. stopShared sets it to null.
        this.engine.setEventHandler(new IZegoEventHandler() {
            @Override
            public void onRoomStateUpdate(String roomID, ZegoRoomState state, int errorCode, JSONObject extendedData) {
                Log.d("test","onRoomStateUpdate"+"+roomID="+roomID+"extendedData="+extendedData);
                 // Only states other than DISCONNECTED and CONNECTING pass. The isJoinRoom latch
                 // then lets the publishing below happen once per activity; nothing in this class
                 // sets it back to false.
                 if("DISCONNECTED".equals(state.name())||"CONNECTING".equals(state.name())){
                     return;
                 }
                 if(isJoinRoom){
                     return;
                 }
                    //记录登录房间的ID
                    SharedPreferencesUtils.setRoomId(roomID);
                    //推流
                    if (!isJoin) {
                        // Builds the viewer's microphone stream id: roomId "R" and "22" give
                        // "R22". The field is prefixed in place, and the latch keeps this from
                        // running twice.
                        viewerMicStreamID = roomId + viewerMicStreamID;
                        pushFlow(viewerMicStreamID, localVideoView);
                    } else {
                        // The sharer publishes its microphone as roomId+"21" on MAIN and its
                        // screen on AUX under roomId plus the current millisecond time, so each
                        // share gets a new screen id.
                        screenStreamID = roomId+System.currentTimeMillis();
                        sharerMicStreamID = roomId + sharerMicStreamID;
                        pushFlow(sharerMicStreamID, localVideoView);
                        pushFlowForVideo(screenStreamID);
                    }
                    isJoinRoom = true;
            }
            @Override
            public void onRoomUserUpdate(String roomID, ZegoUpdateType updateType, ArrayList<ZegoUser> userList) {
                Log.d("test","onRoomUserUpdate"+"+roomID="+roomID+"userList="+userList.size());
                if ("DELETE".equals(updateType.name())) {
                    if (userList != null && userList.size() > 0) {
                        for (int i = 0; i < userList.size(); i++) {
                            if(!userList.get(i).userID.endsWith("video")){
                                finish();
                            }
                        }
                    }
                }else{
                    if (userList != null && userList.size() > 0) {
                        for (int i = 0; i < userList.size(); i++) {
                            if(!userList.get(i).userID.endsWith("video")){
                                isThrough = true;
                                isOpen = true;
                                Log.d("test","onUserJoined");
                                sendId = userList.get(i).userID;
                                SharedPreferencesUtils.setSendId(""+sendId);
                                Log.d("test","onUserJoined");
                                if(isJoin){
                                    share_view_layout.setVisibility(View.VISIBLE);
                                    start_share_layout.setVisibility(View.GONE);
                                }
                                // The cached main data is parsed again on every update. A null
                                // result skips the name lookup, and sendName keeps any earlier
                                // value.
                                AllUpdateResponse allUpdateResponse = new Gson().fromJson(SharedPreferencesUtils.getMainData(), AllUpdateResponse.class);
                                if (allUpdateResponse != null) {
                                    List<AllUpdateResponse.FriendsBean> friendsBeans = allUpdateResponse.getFriends();
                                    if (friendsBeans != null && friendsBeans.size() > 0) {
                                        for (int j = 0; j < friendsBeans.size(); j++) {
                                            if (friendsBeans.get(j).getPhoneNumber().equals(sendId)) {
                                                sendName = friendsBeans.get(j).getDisplayName();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Runs once for each non-empty non-DELETE update. The two numbers are
                        // swapped by role: the viewer passes its own number first, the sharer
                        // passes the peer's first.
                        if (!isJoin) {
                            StatisticalUtils.getInstance().startConversation(phoneNumber, sendId, roomID);
                        }else{
                            StatisticalUtils.getInstance().startConversation(sendId, phoneNumber, roomID);
                        }
                    }
                }


            }

            @Override
            public void onRoomStreamUpdate(String roomID, ZegoUpdateType updateType, ArrayList<ZegoStream> streamList, JSONObject extendedData) {
                Log.d("test","onRoomStreamUpdate"+"+roomID="+roomID+"streamList="+streamList.size());
                // Every non-DELETE update shows the settings button, marks the session as started
                // and plays each listed stream. pullFlow decides from the id whether a stream is
                // audio only or the screen.
                if (!"DELETE".equals(updateType.name())) {
                    shared_set_brn.setVisibility(View.VISIBLE);
                    SharedPreferencesUtils.setIsStart(true);
                    if (streamList != null && streamList.size() > 0) {
                        for (int i = 0; i < streamList.size(); i++) {
                            ZegoStream stream = streamList.get(i);
                            pullFlow(stream.streamID, localVideoView);
                        }

                    }
                }

            }

            @Override
            public void onPublisherVideoSizeChanged(int width, int height, ZegoPublishChannel channel) {
                super.onPublisherVideoSizeChanged(width, height, channel);
                //确定视频大小，选择横屏模式还是竖屏模式
                DisplayMetrics dm = new DisplayMetrics();
                // The real size is stored again here. The sharer then posts event 109 with "w" for
                // a portrait frame (width < height) and "h" for any other frame; a square frame
                // counts as "h".
                SharedActivity.this.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                SharedPreferencesUtils.setScreenWidth(dm.widthPixels);
                SharedPreferencesUtils.setScreenHeight(dm.heightPixels);
                if (isJoin) {
                    if (width < height) {
                        EventMessage message = new EventMessage(109, "w");
                        EventBus.getDefault().post(message);
                    } else {
                        EventMessage message = new EventMessage(109, "h");
                        EventBus.getDefault().post(message);
                    }
                }
            }

            @Override
            public void onPlayerStateUpdate(String streamID, ZegoPlayerState state, int errorCode, JSONObject extendedData) {
                super.onPlayerStateUpdate(streamID, state, errorCode, extendedData);
                Log.d("test", "拉流onPlayerStateUpdate：" + "errorCode" + errorCode);
            }


            @Override
            public void onPublisherStateUpdate(String streamID, ZegoPublisherState state, int errorCode, JSONObject extendedData) {
                super.onPublisherStateUpdate(streamID, state, errorCode, extendedData);
                Log.d("test", "推流onPublisherStateUpdate：" + "errorCode" + errorCode);
            }

            @Override
            public void onPlayerVideoSizeChanged(String streamID, int width, int height) {
                // Each size report from the played stream re-runs the viewer layout and margin
                // maths in setScreenData.
                super.onPlayerVideoSizeChanged(streamID, width, height);
                //设置视频宽、高、竖屏或横屏布局
                setScreenData(width, height);
            }

            @Override
            public void onAudioRouteChange(ZegoAudioRoute audioRoute) {
                super.onAudioRouteChange(audioRoute);
                // On the loudspeaker, playback capture stops. On any other route it starts on
                // Android Q and later if a projection exists, and startRecordPlaybackCapture
                // ignores the call while a capture thread is already running. isBluetooth picks
                // the volume stream that adjustPlaybackCaptureVolume reads.
                if (audioRoute.value() == ZegoAudioRoute.SPEAKER.value()) {
                    isSpeakerphoneOn = true;
                    isBluetooth = false;
                    Log.e("stopRecordPlaybackCapture", "onAudioRouteChange");
                    stopRecordPlaybackCapture();
                } else {
                    isSpeakerphoneOn = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && mMediaProjection != null) {
                        startRecordPlaybackCapture(mMediaProjection);
                    }
                    if (audioRoute.value() == ZegoAudioRoute.BLUETOOTH.value()) {
                        isBluetooth = true;
                    } else {
                        isBluetooth = false;
                    }
                }
            }

            @Override
            public void onNetworkQuality(String roomID,
                                         ZegoStreamQualityLevel upstreamQuality,
                                         ZegoStreamQualityLevel downstreamQuality) {
                super.onNetworkQuality(roomID, upstreamQuality, downstreamQuality);
                // Example: the first callback at t sets the base, a report at t+3000 ms is dropped
                // and one at t+6000 ms is evaluated.
                if(0==firstQualityTimeMillis){
                    firstQualityTimeMillis = System.currentTimeMillis();
                }
                if(System.currentTimeMillis()-firstQualityTimeMillis<5000){
                    return;
                }
                   Log.d("testlog","userid="+roomID+"+down="+downstreamQuality.name()+"+up="+downstreamQuality.name());
                    // An empty or null first argument is treated as this device, and its
                    // downstream quality is checked. Any other value is treated as the peer, and
                    // its upstream quality shows the peer message. BAD and UNKNOWN both raise the
                    // banner; any other level hides it.
                    if( roomID==null||"".equals(roomID)){
                        if("BAD".equals(downstreamQuality.name())||"UNKNOWN".equals(downstreamQuality.name())) {
                            network_status.setText("当前网络不佳");
                            network_status.setVisibility(View.VISIBLE);
                        }else{
                            network_status.setVisibility(View.GONE);
                        }
                    }else{
                        if("BAD".equals(upstreamQuality.name())||"UNKNOWN".equals(upstreamQuality.name())) {
                            network_status.setText("对方网络不佳");
                            network_status.setVisibility(View.VISIBLE);
                        }else{
                            network_status.setVisibility(View.GONE);
                        }
                    }

            }
        });

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The ranges are read only on Android Q and later, the same versions on which playback
        // capture is started. Stream 6 is tried first, and the voice-call stream is used if that
        // throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mMusicStreamVolumeMaxIndex = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mMusicStreamVolumeMinIndex = mAudioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
            try {
                // 6: 蓝牙SCO音频流
                mVoiceCallStreamVolumeMaxIndex = mAudioManager.getStreamMaxVolume(6);
                mVoiceCallStreamVolumeMinIndex = mAudioManager.getStreamMinVolume(6);
            } catch (Exception e) {
                mVoiceCallStreamVolumeMaxIndex = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                mVoiceCallStreamVolumeMinIndex = mAudioManager.getStreamMinVolume(AudioManager.STREAM_VOICE_CALL);
            }
        }

        // AUX is switched to custom input. VideoCaptureScreen supplies screen frames through a
        // SurfaceTexture, and startRecordPlaybackCapture supplies PCM, while MAIN stays the
        // microphone. exitRoom passes the same config back when it disables capture.
        videoCaptureConfig = new ZegoCustomVideoCaptureConfig();
        videoCaptureConfig.bufferType = ZegoVideoBufferType.SURFACE_TEXTURE;
        engine.enableCustomVideoCapture(true, videoCaptureConfig, ZegoPublishChannel.AUX);
        ZegoCustomAudioConfig captureAudioConfig = new ZegoCustomAudioConfig();
        captureAudioConfig.sourceType = ZegoAudioSourceType.CUSTOM;
        engine.enableCustomAudioIO(true, captureAudioConfig, ZegoPublishChannel.AUX);

        ZegoExpressEngine.getVersion();
        engine.setCaptureVolume(180);
    }

    private void startRecordPlaybackCapture(MediaProjection mediaProjection) {
        // Acts only when no capture thread exists, so repeated route changes while capturing do
        // nothing. stopRecordPlaybackCapture sets the thread to null so a later call can start
        // again. Both runnables share one looper, so init always finishes before the read loop
        // starts.
        if (mAudioCaptureThread == null) {
            mAudioCaptureThread = new HandlerThread("playback_cap");
            mAudioCaptureThread.start();
            mAudioCaptureHandler = new Handler(mAudioCaptureThread.getLooper());

            mAudioCaptureHandler.post(new Runnable() {
                @Override
                public void run() {
                    AudioPlaybackCaptureAudioRecord.getInstance().init(CAPTURE_CHANNEL_COUNT, mediaProjection);
                    // Example: at 48000 Hz, 0.02 s × 2 channels × 2 bytes gives 3840 bytes per
                    // read. If startCapture fails the flag stays false, so the read loop below
                    // exits at once.
                    if (AudioPlaybackCaptureAudioRecord.getInstance().startCapture()) {
                        // Get the expected data length of capture 0.02s
                        captureExpectLength = (int) (AudioPlaybackCaptureAudioRecord.getInstance().getCaptureSampleRate() * 0.02 * CAPTURE_CHANNEL_COUNT * 2);
                        mAudioReadByteBuffer = ByteBuffer.allocateDirect(captureExpectLength);
                        mTempByteArray = new byte[captureExpectLength];
                        isAudioCapturing = true;
                    }
                }
            });

            mAudioCaptureHandler.post(new Runnable() {
                @Override
                public void run() {
                    while (isAudioCapturing && mAudioCaptureHandler != null) {
                        // Get capture data
                        ((Buffer) mAudioReadByteBuffer).clear();
                        // The casts make clear and position bind to Buffer's own methods, which
                        // keeps the code running on runtimes where ByteBuffer lacks the covariant
                        // overrides. The read fills at most the buffer's capacity; get throws if
                        // doCapture returns a negative length.
                        int captureLength = AudioPlaybackCaptureAudioRecord.getInstance().doCapture(mAudioReadByteBuffer, mAudioReadByteBuffer.capacity());
                        ((Buffer) mAudioReadByteBuffer).position(0);
                        mAudioReadByteBuffer.get(mTempByteArray, 0, captureLength);
                        // Adjust volume
                        adjustPlaybackCaptureVolume(mTempByteArray, captureLength);
                        // Set AudioFrameParam
                        ZegoAudioFrameParam frameParam = new ZegoAudioFrameParam();
                        // Every block is labelled 48 kHz stereo, whatever rate the recorder
                        // reports.
                        frameParam.channel = ZegoAudioChannel.STEREO;
                        frameParam.sampleRate = ZegoAudioSampleRate.ZEGO_AUDIO_SAMPLE_RATE_48K;
                        // Send data
                        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(captureLength);
                        // A new direct buffer is allocated for each block, sized to the bytes
                        // actually read, and handed to the engine on AUX.
                        byteBuffer.put(mTempByteArray, 0, captureLength);
                        engine.sendCustomAudioCapturePCMData(byteBuffer, captureLength, frameParam, ZegoPublishChannel.AUX);
                    }
                }
            });
        }
    }

    /**
     * Scales 16-bit little-endian PCM in place by where the current volume sits in its range.
     * Example: music range 0..15 at index 6 gives a ratio of 0.4, so the sample 1000 (bytes E8 03)
     * becomes 400 (bytes 90 01).
     */
    private void adjustPlaybackCaptureVolume(byte[] audioData, int captureSize) {
        int realVolumes, MaxVolumes, MinVolumes, sample;
        if (isBluetooth) {
            // The same stream-6-then-voice-call fallback as in initEngine is used here, so the
            // index and its range come from the same stream.
            try {
                // 6: 蓝牙SCO音频流
                realVolumes = mAudioManager.getStreamVolume(6);
            } catch (Exception e) {
                realVolumes = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            }
            MinVolumes = mVoiceCallStreamVolumeMinIndex;
            MaxVolumes = mVoiceCallStreamVolumeMaxIndex;
        } else {
            realVolumes = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            MinVolumes = mMusicStreamVolumeMinIndex;
            MaxVolumes = mMusicStreamVolumeMaxIndex;
        }

        float ratios = (realVolumes - MinVolumes) * 1.0f / (MaxVolumes - MinVolumes);
        for (int i = 0; i < captureSize; i = i + 2) {
            // Each byte is masked to unsigned, the high byte is shifted by 8, and the short cast
            // restores the sign. The float product is then truncated toward zero back into a
            // short.
            sample = (short) ((short) (audioData[i] & 0xFF | (audioData[i + 1] & 0xFF) << 8) * ratios);
            audioData[i] = (byte) (sample & 0xFF);
            audioData[i + 1] = (byte) ((sample >> 8) & 0xFF);
        }
    }

    private void stopRecordPlaybackCapture() {
        // The flag is volatile and cleared first, so the loop on the capture thread sees it and
        // leaves before the device is stopped and released. The null check makes the call harmless
        // when no capture was started; stopShared, otherStartShared and the route callback all
        // call it.
        isAudioCapturing = false;
        AudioPlaybackCaptureAudioRecord.getInstance().stopCapture();
        AudioPlaybackCaptureAudioRecord.getInstance().unInitCaptureDevice();
        if (mAudioCaptureHandler != null) {
            mAudioCaptureHandler.removeCallbacks(null);
            mAudioCaptureHandler = null;
            mAudioCaptureThread.quit();
            mAudioCaptureThread = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Runs when the peer announces startPush. If this device was sharing, it becomes the viewer:
     * the last video size is re-applied, screen capture, playback capture and AUX publishing stop,
     * and its own user layout returns. The settings buttons are then refreshed without opening the
     * panel.
     */
    private void otherStartShared(String streamID) {
        if (isJoin) {
            isJoin = false;
            setScreenData((int) videoScreenWidth, (int) videoScreenHeight);
            if(videoCapture!=null){
                videoCapture.onStop(null);
            }
            Log.e("stopRecordPlaybackCapture", "otherStartShared");
            stopRecordPlaybackCapture();
            mMediaProjection=null;
            engine.stopPublishingStream(ZegoPublishChannel.AUX);
            sharebg_view.setVisibility(View.GONE);
            vv_local_user_layout.setVisibility(View.VISIBLE);
            if (isBeinvited) {
                isBeinvited = false;
            }
        }
        sharessetMoreLayoutShow(1);
    }

    private void showToastView(Context context){
        // Custom toast from layout_toast_view, shown near the top at a 240 px offset.
        View toastView = LayoutInflater.from(context).inflate(R.layout.layout_toast_view, null);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 240);
        toast.setView(toastView);
        toast.show();
    }

    /**
     * 设置显示界面的宽高
     *
     * @param videoWidth
     * @param videoHeight
     */
    private void setScreenData(int videoWidth, int videoHeight) {
     // Only the viewer lays out the video. The sharer only stores the size and counts the call.
     getWH();
        if(!isJoin){
            isHasNavigationBar = Utils.hasNavigationBar(SharedActivity.this);
            navigationBarH = Utils.getNavigationBarHeight(SharedActivity.this);
            // If the device reports a navigation bar, the height is read again below, so the
            // over-90 reset only lasts when there is no bar; in that case the virtual keys are
            // hidden.
            if(navigationBarH>90){
                navigationBarH = 0;
            }
            if(isHasNavigationBar){
                    navigationBarH = Utils.getNavigationBarHeight(SharedActivity.this);
            }else{
                Utils.hideVirtualKey(this);
            }
            screenHeight = screenHeight-navigationBarH;
        }
        videoScreenWidth = videoWidth;
        videoScreenHeight = videoHeight;
        if(!isJoin){
                if (sizes > 0) {
                    // Landscape video gets a view of screenHeight × screenWidth rotated 90°.
                    // Portrait example: a 1080×2340 screen showing 1080×1920 video gives up_space
                    // = (2340/2160 − 1920/2160) × 1080 = 210, and a negative left_space that is
                    // clamped to 0.
                    if (videoWidth > videoHeight) {
                        isLandscape =true;
                        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) localVideoView.getLayoutParams();
                        lp1.width = (int) (screenHeight);
                        lp1.height = (int) (screenWidth);
                        localVideoView.setLayoutParams(lp1);
                        localVideoView.setRotation(90);
                        up_space =(( (screenWidth) / (2*screenHeight)) - ((videoScreenHeight) / (2* videoScreenWidth)))*screenHeight;
                        left_space =(( (screenHeight) / (2*screenWidth)) - ((videoScreenWidth) / (2* videoScreenHeight)))*screenWidth;
                    } else {
                        isLandscape =false;
                        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) localVideoView.getLayoutParams();
                        lp1.width = (int) (screenWidth);
                        lp1.height = (int) (screenHeight);
                        localVideoView.setLayoutParams(lp1);
                        localVideoView.setRotation(360);
                        up_space =(( (screenHeight) / (2*screenWidth)) - ((videoScreenHeight) / (2* videoScreenWidth)))*screenWidth;
                        left_space =(( (screenWidth) / (2*screenHeight)) - ((videoScreenWidth) / (2* videoScreenHeight)))*screenHeight;
                    }
                }else{
                    // The first report starts the session clock, sets the brush width and computes
                    // the portrait margins, but leaves the view's size and rotation as they are.
                    sharedStartTime = System.currentTimeMillis();
                    SharedPreferencesUtils.setTime(sharedStartTime);
                    drawableImageView.setBrushWidth(Utils.brushWidthCalculatio(screenHeight-up_space)+2);
                    up_space = (( (screenHeight) / (2*screenWidth)) - ((videoScreenHeight) / (2* videoScreenWidth)))*screenWidth;
                    left_space =(( (screenWidth) / (2*screenHeight)) - ((videoScreenWidth) / (2* videoScreenHeight)))*screenHeight;
                }
                //限制边距不能小于0
                up_space = up_space < (float)0.0?(float)0.0:up_space;
                left_space = left_space < (float)0.0?(float)0.0:left_space;

        }
        sizes++;
    }

   /**
    * Built once in initEngine and passed back when exitRoom disables custom capture.
    */
   private ZegoCustomVideoCaptureConfig videoCaptureConfig; //摄像头和屏幕共享配置

    /**
     * 退出房间
     */
    private void exitRoom() {
        // 退出房间
        engine.logoutRoom(roomId);
        // The room is left first. A sharer that approved capture then turns off AUX capture and
        // stops playing the viewer's microphone and the screen stream; every other case stops the
        // sharer's microphone, its own publishing and the preview. Screen capture, the projection
        // and the service are released in both cases.
        if (isJoin&&isAgreeShare) {
            engine.enableCustomVideoCapture(false, videoCaptureConfig, ZegoPublishChannel.AUX);
            engine.stopPlayingStream(viewerMicStreamID);
            engine.stopPlayingStream(screenStreamID);
        } else {
            engine.stopPlayingStream(sharerMicStreamID);
            engine.stopPublishingStream();
            engine.stopPreview();
        }
        if(videoCapture!=null){
            videoCapture.onStop(null);
        }
        mMediaProjection=null;
        if(service!=null){
            stopService(service);
        }
    }

    private void requestScreenCapture() {
        // The result comes back in onActivityResult. Below Lollipop only a toast is shown and
        // nothing further happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mMediaProjectionManager = (MediaProjectionManager)getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent intent = mMediaProjectionManager.createScreenCaptureIntent();
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            Toast.makeText(this, R.string.screen_capture_min_sdk_version, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Approval makes this device the sharer. On Android Q and later the result goes to the
        // CaptureScreenService foreground service, and joinRoom is left to the 108 event handler.
        // Below Q the projection is created here and the room is joined at once.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            isJoin = true;
            isAgreeShare = true;
            start_share_layout.setVisibility(View.VISIBLE);
            sharebg_view.setVisibility(View.VISIBLE);
            isOpen = true;
            getWH();
            Log.d("Zego", "获取MediaProjection成功");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                service = new Intent(this, CaptureScreenService.class);
                service.putExtra("code", resultCode);
                service.putExtra("data", data);
                startForegroundService(service);
            }else{
                mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
                joinRoom(phoneNumber, roomId);
            }
            FloatViewUtils.getInstance().initView(this);
        }else if(requestCode == REQUEST_CODE && resultCode != RESULT_OK){
            isAgreeShare = false;
            if(isBeinvited){
                TencentIMUtils.getInstance().sendGroupNoticeMsg("switchRequestShare", groupId, "", roomId,screenStreamID);
                isBeinvited = false;
            }else{
                TencentIMUtils.getInstance().sendNoticeMsg("rejectMsg",sendId,roomId, "");
                finish();
            }

        }
    }

    private void showShareViewDelayed(){
        // After a one-second delay the waiting layout gives way to the video layout; the Handler
        // runs on the thread that created it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                share_view_layout.setVisibility(View.VISIBLE);
                start_share_layout.setVisibility(View.GONE);
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // The IM group is dismissed when this device created it and left otherwise. stopShared
        // runs before destroyEngine because it logs out, stops streams and detaches the handler
        // through the engine.
        super.onDestroy();
        unregisterReceiver(headsetPlugReceiver);
        EventBus.getDefault().unregister(this);
        TencentIMUtils.getInstance().clearMsgList();
        if(onlineTimer!=null){
            onlineTimer.cancel();
        }
        if (TencentIMUtils.isCreateGroup) {
            TencentIMUtils.getInstance().dismissGroup(phoneNumber, sendId + "video");
        } else {
            TencentIMUtils.getInstance().quitGroup(sendId);
        }
        stopShared();
        ZegoExpressEngine.destroyEngine(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls see the newest intent; getFromIntent is not run again.
        this.setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A started viewer unmutes the screen video when it becomes visible again, and onStop
        // mutes it. Audio keeps playing either way.
        if (!isJoin && isStart) {
        engine.mutePlayStreamVideo(screenStreamID, false);

        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (!isJoin && isStart) {
            engine.mutePlayStreamVideo(screenStreamID, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 关闭链接
     */
    private void closeConnect() {
        // Removes the floating view that onActivityResult or the 115 event created.
        FloatViewUtils.getInstance().destroyView();
    }

    private void brushShow() {
        if(choose_color_btn==null){
            return;
        }
        // The colour picker is offered only to a viewer whose peer is not on iOS.
        if (isIos || isJoin) {
            choose_color_btn.setVisibility(View.GONE);
        } else {
            choose_color_btn.setVisibility(View.VISIBLE);
        }
    }

    private void startShared() {
        // Caller path: it shows the waiting prompt, logs in, creates the IM group named by its own
        // number and arms the no-answer timer.
        roomId = getIntent().getStringExtra("roomId");

        isStart = true;
        SharedPreferencesUtils.setIsStart(true);
        start_share_layout.setVisibility(View.VISIBLE);
        nojoin_layout_cancel_shared_btn.setVisibility(View.VISIBLE);
        join_layout.setVisibility(View.GONE);
        //链接提示
        waiting_link_text.setText("等待对方接受...");
        joinRoom(phoneNumber, roomId);
        //设置定时器，如果5分钟未接通，判定通话长时间无响应，执行取消共享
        timer = new Timer(true);
        // The timer thread is a daemon. After 5 × 60 × 1000 = 300000 ms it posts CALL_FAILURE_CODE
        // to myHandler, so the check and the finish run on the main thread.
        isThrough = false;
        timerTask = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = CALL_FAILURE_CODE;
                myHandler.sendMessage(message);

            }
        };
        timer.schedule(timerTask, 5 * 60 * 1000);
        groupId = phoneNumber;
        TencentIMUtils.getInstance().createGroup(phoneNumber);

    }

    private void joinShared() {
        // An invitee cannot join while its own session is running. No room login happens here;
        // only the peer's group is joined.
        if (isStart) {
            Toast.makeText(this, "您正在共享屏幕，不能开启新的对话", Toast.LENGTH_SHORT).show();
            return;
        }
        groupId = sendId;
        TencentIMUtils.getInstance().joinGroup(sendId);
    }

    protected void stopShared() {

        // Both clarity settings go back to level 0 so the next session starts at the default.
        Config.resolution = 0;
        Config.resolutionBtntype = 0;
        Log.e("stopRecordPlaybackCapture", "stopShared");
        stopRecordPlaybackCapture();
        // Only a started session leaves the room, removes the floating view and clears the
        // drawing. Call statistics are closed only by a sharer that has a start time.
        if (isStart) {
            if (0 != sharedStartTime && isJoin) {
                StatisticalUtils.getInstance().addEndConversation(""+sendId, sharedStartTime);
            }
            exitRoom();
            closeConnect();
            SharedPreferencesUtils.setIsStart(false);
            sharedStartTime = 0;
            if (drawableImageView != null) {
                drawableImageView.reset();
                drawableImageView.setImageBitmap(null);
            }
        }
        // With the handler set to null, no more engine callbacks reach this activity while it
        // closes.
        if (engine != null) {
            engine.setEventHandler(null);
        }
        StopSharedRequest request = new StopSharedRequest();
        // Once the call was connected, event 103 carries a JSON StopSharedRequest with the role,
        // the peer, the stored start time and isNoMoney.
        if (isOpen) {
            request.isSender = isJoin;
            request.otherPhoneNumber = sendId + "";
            request.startTimestamp = SharedPreferencesUtils.getUseTime();
            request.isNoMoney = isNoMoney;
            Gson gson = new Gson();
            String requestJson = gson.toJson(request);
            EventMessage message = new EventMessage(103, requestJson);
            EventBus.getDefault().post(message);
        }
        SharedPreferencesUtils.setShareCode("flase");
        // Cancelling both the timer and its task keeps a pending no-answer check from closing a
        // new session.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    //呼叫失败，5分钟未接通自动取消呼叫
    FHandler myHandler = new FHandler(this);

    /**
     * Static, and holds the activity only through a WeakReference, so a pending timeout message
     * does not keep the activity alive.
     */
    private static class FHandler extends Handler {

        private WeakReference<Activity> reference;

        public FHandler(Activity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SharedActivity activity = (SharedActivity) reference.get();
            if (msg.what == CALL_FAILURE_CODE) {
                // The call ends with a toast only if no peer joined within the five minutes.
                if (!activity.isThrough) {
                    activity.finish();
                    Toast.makeText(activity, "共享请求无应答", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * VideoCaptureScreen calls this when the captured screen changes size. The new size is applied
     * with type 0, which selects the 1500 bitrate.
     */
    @Override
    public void onScreenMetricsChanged(int width, int height) {
        setResolution(width, height, 0);

    }

    private void setResolution(int videoType) {
        getWH();
        // Levels: 0 is a 1080 short side, 1 is 720 and 2 is 460, keeping the screen's aspect.
        // Portrait 1080×2340 at level 1 gives 720×1560. The sharer re-encodes and stores
        // Config.resolution (1, 0 or 2 respectively); the viewer only stores
        // Config.resolutionBtntype. Both then highlight the matching button.
        switch (videoType) {
            case 0:
                if (isJoin) {
                    int wi, hi;
                    if (screenWidth > screenHeight) {
                        //横屏
                        hi = 1080;
                        wi = (int) (screenWidth * hi / screenHeight);
                    } else {
                        //竖屏
                        wi = 1080;
                        hi = (int) (screenHeight * wi / screenWidth);
                    }
                    // Only level 0 passes type 1, which makes the encoder use bitrate 3000; the
                    // other levels get 1500.
                    setResolution(wi, hi, 1);
                    Config.resolution = 1;
                } else {
                    Config.resolutionBtntype = 1;
                }
                cq_btn.setBackgroundResource(R.drawable.resolution_on_shape);
                gq_btn.setBackgroundResource(R.drawable.resolution_off_shape);
                lc_btn.setBackgroundResource(R.drawable.resolution_off_shape);
                cq_btn.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                gq_btn.setTextColor(ContextCompat.getColor(this, R.color.color21thingsItemText));
                lc_btn.setTextColor(ContextCompat.getColor(this, R.color.color21thingsItemText));
                break;
            case 1:
                if (isJoin) {
                    int wi, hi;
                    if (screenWidth > screenHeight) {
                        //横屏
                        hi = 720;
                        wi = (int) (screenWidth * hi / screenHeight);
                    } else {
                        //竖屏
                        wi = 720;
                        hi = (int) (screenHeight * wi / screenWidth);
                    }
                    setResolution(wi, hi, 0);
                    Config.resolution = 0;
                } else {
                    Config.resolutionBtntype = 0;
                }
                gq_btn.setBackgroundResource(R.drawable.resolution_on_shape);
                cq_btn.setBackgroundResource(R.drawable.resolution_off_shape);
                lc_btn.setBackgroundResource(R.drawable.resolution_off_shape);
                gq_btn.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                cq_btn.setTextColor(ContextCompat.getColor(this, R.color.color21thingsItemText));
                lc_btn.setTextColor(ContextCompat.getColor(this, R.color.color21thingsItemText));
                break;
            case 2:
                if (isJoin) {
                    int wi, hi;
                    if (screenWidth > screenHeight) {
                        //横屏
                        hi = 460;
                        wi = (int) (screenWidth * hi / screenHeight);
                    } else {
                        //竖屏
                        wi = 460;
                        hi = (int) (screenHeight * wi / screenWidth);
                    }
                    setResolution(wi, hi, 0);
                    Config.resolution = 2;
                } else {
                    Config.resolutionBtntype = 2;
                }
                cq_btn.setBackgroundResource(R.drawable.resolution_off_shape);
                gq_btn.setBackgroundResource(R.drawable.resolution_off_shape);
                lc_btn.setBackgroundResource(R.drawable.resolution_on_shape);
                lc_btn.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                gq_btn.setTextColor(ContextCompat.getColor(this, R.color.color21thingsItemText));
                cq_btn.setTextColor(ContextCompat.getColor(this, R.color.color21thingsItemText));
                break;
        }
    }

    /**
     * Only valid after setVideoCaptureHandler has created videoCapture. Type 1 selects bitrate 3000
     * and any other type 1500, and the frame rate is fixed at 30. The settings go to the AUX
     * channel that carries the screen.
     */
    private void setResolution(int videoWidth, int videoHeight, int videoType) {
        // The engine's current config is read first, so only resolution, bitrate and frame rate
        // change.
        ZegoVideoConfig videoConfig = engine.getVideoConfig();
        videoConfig.setEncodeResolution(videoWidth, videoHeight);
        if(videoType==1){
            videoConfig.setVideoBitrate(3000);
        }else{
            videoConfig.setVideoBitrate(1500);
        }
        videoConfig.setVideoFPS(30);
        engine.setVideoConfig(videoConfig, ZegoPublishChannel.AUX);
        videoCapture.setResolution(videoWidth, videoHeight);
        videoCapture.setFrameRate(30);
    }
    /**
     * Type 0 also opens the panel. Any other value only updates which buttons it holds: the sharer
     * gets switch and close, the viewer gets brush, resolution and close.
     */
    private void sharessetMoreLayoutShow(int shadeType){
        if(0==shadeType){
            shareset_more_layout.setVisibility(View.VISIBLE);
        }
        if (isJoin) {
            resolution_btn.setVisibility(View.GONE);
            choose_color_btn.setVisibility(View.GONE);
            switch_btn.setVisibility(View.VISIBLE);
            shared_close_btn.setVisibility(View.VISIBLE);

        } else {
            brushShow();
            setResolutionIcon();
            resolution_btn.setVisibility(View.VISIBLE);
            switch_btn.setVisibility(View.GONE);
            shared_close_btn.setVisibility(View.VISIBLE);

        }
    }
    private void setResolutionIcon(){
            // The icon follows Config.resolutionBtntype: 0 is gq, 1 is cq, 2 is lc. Other values
            // leave the icon unchanged.
            switch (Config.resolutionBtntype){
                case 0:
                    resolution_select_btn.setBackgroundResource(R.mipmap.gq_icon);
                    break;
                case 1:
                    resolution_select_btn.setBackgroundResource(R.mipmap.cq_icon);
                    break;
                case 2:
                    resolution_select_btn.setBackgroundResource(R.mipmap.lc_icon);
                    break;
            }
    }

    private void resolutionLayoutShow(){
        // When the panel opens, the button that matches the stored level is highlighted; this uses
        // the same mapping as setResolutionIcon.
        switch (Config.resolutionBtntype){
            case 0:
                gq_btn.setBackgroundResource(R.drawable.resolution_on_shape);
                cq_btn.setBackgroundResource(R.drawable.resolution_off_shape);
                lc_btn.setBackgroundResource(R.drawable.resolution_off_shape);
                gq_btn.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                cq_btn.setTextColor(ContextCompat.getColor(this, R.color.color21thingsItemText));
                lc_btn.setTextColor(ContextCompat.getColor(this, R.color.color21thingsItemText));
                break;
            case 1:
                gq_btn.setBackgroundResource(R.drawable.resolution_off_shape);
                cq_btn.setBackgroundResource(R.drawable.resolution_on_shape);
                lc_btn.setBackgroundResource(R.drawable.resolution_off_shape);
                cq_btn.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                gq_btn.setTextColor(ContextCompat.getColor(this, R.color.color21thingsItemText));
                lc_btn.setTextColor(ContextCompat.getColor(this, R.color.color21thingsItemText));
                break;
            case 2:
                gq_btn.setBackgroundResource(R.drawable.resolution_off_shape);
                cq_btn.setBackgroundResource(R.drawable.resolution_off_shape);
                lc_btn.setBackgroundResource(R.drawable.resolution_on_shape);
                lc_btn.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                cq_btn.setTextColor(ContextCompat.getColor(this, R.color.color21thingsItemText));
                gq_btn.setTextColor(ContextCompat.getColor(this, R.color.color21thingsItemText));
                break;
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.join_cancel_share_btn:
                // The rejectMsg carries roomId, which the caller's 114 handler compares with its
                // own room before closing.
                SharedPreferencesUtils.setShareCode("false");
                TencentIMUtils.getInstance().sendNoticeMsg("rejectMsg",sendId,roomId, "");
                Log.d("finish","join_cancel_share_btn_finish");
                finish();
                break;
            case R.id.nojoin_layout_cancel_shared_btn:
            case R.id.cancel_share_btn:
            case R.id.close_btn_ios:
                Log.d("finish","取消按钮_finish");
                Config.clickTime = System.currentTimeMillis();
                finish();
                break;
            case R.id.join_share_btn:
                // The join goes ahead only when Utils.isFastClick returns true and a network is
                // available. onlineTimer then gives the peer 30 s to send deviceType.
                if (Utils.isFastClick()) {
                    if (Utils.isNetworkAvailable(SharedActivity.this)) {
                        joinShared();
                        onlineTimer.start();
                    } else {
                        Utils.toastForNetwork(SharedActivity.this);
                    }

                }
                break;

            case R.id.requst_ios_btn:
                // isClick blocks repeat requests until countDownTimer's onFinish sets it back.
                if (true == isClick) {
                        TencentIMUtils.getInstance().sendGroupNoticeMsg("audio_requestShare", groupId, "", roomId,"");
                    countDownTimer.start();
                    isClick = false;
                }
                break;
            case R.id.mute_btn:
                // Toggles the engine microphone; the text and icon follow the new state.
                if (isMute) {
                    isMute = false;
                    mute_text.setText("已开麦");
                    mute_img.setBackgroundResource(R.mipmap.mute_off_icon);
                    engine.muteMicrophone(false);
                } else {
                    isMute = true;
                    mute_text.setText("已闭麦");
                    mute_img.setBackgroundResource(R.mipmap.mute_on_icon);
                    engine.muteMicrophone(true);
                }
                break;
            case R.id.choose_color_close_btn:
                choose_color_layout.setVisibility(View.GONE);
                shared_set_brn.setVisibility(View.VISIBLE);
                break;
            case R.id.choose_color_01:
                setDrawingColor("1", R.color.colorBrush01,R.drawable.choose_color_shape1);
                seletColorSet(choose_color_01);
                break;
            case R.id.choose_color_02:
                setDrawingColor("2",R.color.colorBrush02,R.drawable.choose_color_shape2);
                seletColorSet(choose_color_02);
                break;
            case R.id.choose_color_03:
                setDrawingColor("3", R.color.colorBrush03,R.drawable.choose_color_shape3);
                seletColorSet(choose_color_03);
                break;
            case R.id.choose_color_04:
                setDrawingColor("4",R.color.colorBrush04,R.drawable.choose_color_shape4);
                seletColorSet(choose_color_04);
                break;
            case R.id.choose_color_05:
                setDrawingColor("5",R.color.colorBrush05,R.drawable.choose_color_shape5);
                seletColorSet(choose_color_05);
                break;
            case R.id.choose_color_06:
                setDrawingColor("6",R.color.colorBrush06,R.drawable.choose_color_shape6);
                seletColorSet(choose_color_06);
                break;
            case R.id.choose_color_07:
                setDrawingColor("7",R.color.colorBrush07,R.drawable.choose_color_shape7);
                seletColorSet(choose_color_07);
                break;
            case R.id.choose_color_btn:
                shareset_more_layout.setVisibility(View.GONE);
                choose_color_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.switch_btn:
                shareset_more_layout.setVisibility(View.GONE);
                shared_set_brn.setVisibility(View.VISIBLE);
                // Only the sharer can ask to switch. The first time (empty preference) a confirm
                // dialog explains it; after that the request goes out directly through the 15 s
                // throttle.
                if(isJoin){
                    if("".equals(SharedPreferencesUtils.getFirstSwitch())){
                        showDialog("点击“我想看看”会请求看TA的手机屏幕哦", 2);
                        SharedPreferencesUtils.setFirstSwitch("1");
                    }else{
                        requestSwitch();
                    }
                }
                break;
            case R.id.shared_set_brn:
                shared_set_brn.setVisibility(View.GONE);
                sharessetMoreLayoutShow(0);
                break;
            case R.id.clear_screen_btn:
                shared_set_brn.setVisibility(View.GONE);
                shareset_more_layout.setVisibility(View.GONE);
                break;
            case R.id.shared_close_btn:
                finish();
                break;
            case R.id.setup_btn: //设置按钮
                startActivity(new Intent(this, SetupActivity.class));
                break;
            case R.id.lc_btn: //流畅
                // The level is sent to the group as clarityMsg and applied here as well; the
                // peer's 112 handler applies the same level with setResolution.
                TencentIMUtils.getInstance().sendGroupNoticeMsg("clarityMsg", groupId, "2", roomId,"");
                setResolution(2);
                break;
            case R.id.gq_btn: //高清
                TencentIMUtils.getInstance().sendGroupNoticeMsg("clarityMsg", groupId, "1", roomId,"");
                setResolution(1);
                break;

            case R.id.cq_btn: //超清
                TencentIMUtils.getInstance().sendGroupNoticeMsg("clarityMsg", groupId, "0",roomId,"");
                setResolution(0);
                break;
            case R.id.resolution_btn:
                shareset_more_layout.setVisibility(View.GONE);
                resolution_layout.setVisibility(View.VISIBLE);
                resolutionLayoutShow();
                break;
            case R.id.resolution_layout_close:
                shared_set_brn.setVisibility(View.VISIBLE);
                resolution_layout.setVisibility(View.GONE);
                break;
            case R.id.shareset_more_layout_close:
                shareset_more_layout.setVisibility(View.GONE);
                shared_set_brn.setVisibility(View.VISIBLE);
                break;
        }
    }
    private Dialog dialog = null;
    /**
     * One dialog at a time. Type 0 is a notice with a cancel button. Type 2 confirms a switch,
     * with the right button calling requestSwitch. Any other type keeps the layout's texts: left
     * opens TaskActivity, right opens TopupActivity.
     */
    public void showDialog(String body, int type) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(this, R.style.dialog1);
        dialog.setContentView(R.layout.dialog_common_layout);
        TextView btn_left = dialog.findViewById(R.id.btn_left);
        TextView btn_right = dialog.findViewById(R.id.btn_right);
        TextView tv_body_msg = dialog.findViewById(R.id.tv_body_msg);
        if (0 == type) {
            tv_body_msg.setText(body);
            btn_left.setText("取消");
            btn_left.setTypeface(null, Typeface.NORMAL);

        } else if (2 == type) {
            tv_body_msg.setText(body);
            btn_left.setText("取消");
            btn_right.setText("我想看看");
        } else {
            if (!"".equals(body)) {
                tv_body_msg.setText(body);
            }
        }
        dialog.setCancelable(true);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // topupStatisticsType records the choice: "2" for left, "0" for right, default
                // "1". Dismissing a type 1 dialog reports it and resets it to "1"; for example a
                // right tap reports "0".
                if (type == 1) {
                    //付款
                    Intent intent = new Intent(SharedActivity.this, TaskActivity.class);
                    startActivity(intent);
                    topupStatisticsType="2";
                }
                dialog.dismiss();
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (2 == type) {
                    requestSwitch();
                } else {
                    Intent intent = new Intent(SharedActivity.this, TopupActivity.class);
                    startActivity(intent);
                    topupStatisticsType="0";
                }
                dialog.dismiss();
            }
        });

        if (null != dialog && !dialog.isShowing()) {
            dialog.show();
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (type == 1) {
                    StatisticalUtils.getInstance().paymentOptions(topupStatisticsType);
                }
                topupStatisticsType = "1";
            }
        });
    }
    private String topupStatisticsType = "1";

    long lastRequestTimeMillis = 0;
    private void requestSwitch() {
        // At most one request every 15 s. Example: 6500 ms after the last one, the toast says
        // (15000 − 6500) / 1000 = 8 seconds, because integer division truncates.
        long newTimeMillis = System.currentTimeMillis();
        if((newTimeMillis-lastRequestTimeMillis)>15000){
            lastRequestTimeMillis = newTimeMillis;
            TencentIMUtils.getInstance().sendGroupNoticeMsg("requestShare", groupId, "", roomId,"");
            Toast.makeText(this, "已请求对方共享屏幕...", Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(this, "系统不支持频繁请求同屏，请在" + (15000 - (newTimeMillis - lastRequestTimeMillis)) / 1000 + "秒后重试...", Toast.LENGTH_SHORT).show();
        }

    }

    private void seletColorSet(ImageView selectedView){
        // The chosen swatch is drawn at 25 dp and all others at 20 dp.
        int selectedSize=Utils.dp2px(this,25);
        int normalSize=Utils.dp2px(this,20);
        for(int i=0;i<colorImageList.length;i++){
           if(selectedView==colorImageList[i]){
               setImagelayoutParams(selectedView,selectedSize);
           }else{
               setImagelayoutParams(colorImageList[i],normalSize);
           }
        }


    }

    private void setImagelayoutParams(ImageView imageView,int size){
        if(imageView==null){
            return;
        }
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = size;
        lp.height = size;
        imageView.setLayoutParams(lp);
    }

    private void setDrawingColor(String colorStrType,int colorResId,int backgroundResId){
        // colorStr is what strokes send to the peer; mColor and the brush only change the local
        // drawing.
        colorStr = colorStrType;
        mColor =  ContextCompat.getColor(this, colorResId);
        drawableImageView.setBrushColor(mColor);
        choose_color_bg.setBackground(ContextCompat.getDrawable(SharedActivity.this, backgroundResId));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage message) {
        // Delivered on the main thread. 1002 is a refusal, 108 joins the room once the projection
        // is ready, 119 shows the voice layout, 113 is a failed join, 115 starts sharing, 110
        // opens the settings panel, 112 is a group message and 114 a notice.
        if (1002 == message.getType()) {
            Utils.ToastUtils(SharedActivity.this, "对方拒绝了你的通话请求");
            Log.d("finish","WebSocketUtils.getInstance().REFUSED_TO_finish");
            finish();
        } else if (108 == message.getType()) {
            joinRoom(phoneNumber, roomId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // After the join, playback capture restarts on Android Q and later, but only off
                // the loudspeaker and only with a projection.
                if (mMediaProjection != null && !isSpeakerphoneOn) {
                    startRecordPlaybackCapture(mMediaProjection);
                }
            }
        } else if (119 == message.getType()) {
            start_share_layout.setVisibility(View.VISIBLE);
            voice_through_latyout.setVisibility(View.VISIBLE);
        } else if (113 == message.getType()) {
            if ("不存在".equals(message.getMessage())) {
                Toast.makeText(this, "对方已取消通话，请联系对方重新开启", Toast.LENGTH_SHORT).show();
            } else if ("失败".equals(message.getMessage())) {
                Toast.makeText(this, "加入失败", Toast.LENGTH_SHORT).show();
            }
            finish();
        } else if (115 == message.getType()) {
            // Acts only when the stored share code is "true". The device marks itself as sharer,
            // starts the clock and asks for capture consent; the rest follows in onActivityResult.
            if("true".equals(SharedPreferencesUtils.getShareCode())){
                isStart = true;
                sharedStartTime = System.currentTimeMillis();
                SharedPreferencesUtils.setTime(sharedStartTime);
                SharedPreferencesUtils.setIsStart(false);
                SharedPreferencesUtils.setShareCode("false");
                start_share_layout.setVisibility(View.VISIBLE);
                isJoin = true;
                requestScreenCapture();
                FloatViewUtils.getInstance().initView(this);
            }
        }else if(110==message.getType()){
            shared_set_brn.setVisibility(View.GONE);
            sharessetMoreLayoutShow(0);
        } else if (112 == message.getType()) {
            IMMsgBean imMsgBean = new Gson().fromJson(message.getMessage(), IMMsgBean.class);
            if (imMsgBean != null) {
                switch(imMsgBean.getMsgType()){
                    // The peer's platform comes from isIOS ("0" means not iOS), its name only when
                    // still unknown, and its avatar. If a stream already plays, isIOSinit
                    // re-applies the layout for that platform.
                    case "deviceType":
                        isOnline=true;
                        if("0".equals(imMsgBean.getIsIOS())){
                            Log.d("test","from:"+message.getMessage());
                            isIos = false;
                        }else{
                            Log.d("test","from:"+message.getMessage());
                            isIos = true;
                        }
                        if(sendName==null){
                            sendName = imMsgBean.getUserName();
                        }
                        sendAvater = imMsgBean.getAvatar();
                        if(sendAvater!=null&&!sendAvater.isEmpty()){
                            GlideUtils.showImageViewToCircle(MyApplication.getContext(), sendAvater, header_img);
                        }
                        nickname_text.setText(sendName);
                        if(ispullFlow){
                            isIOSinit();
                        }
                        break;
                    case "stopSession":
                        finish();
                        break;
                    case "startPush":
                        otherStartShared(imMsgBean.getStreamID());
                        break;
                    case "LOGOUT":
                        Utils.logout(SharedActivity.this);
                        break;
                    case "broadcastDisconnet":
                        // Only the viewer reacts: "1" shows the waiting overlay and any other
                        // value hides it.
                        if(!isJoin){
                            if("1".equals(imMsgBean.getIsDisconnet())){
                                start_share_layout.setVisibility(View.VISIBLE);
                                voice_through_latyout.setVisibility(View.VISIBLE);
                            }else{
                                start_share_layout.setVisibility(View.GONE);
                                voice_through_latyout.setVisibility(View.GONE);
                            }

                        }
                        break;
                    case "requestShare":
                        // The peer asked to see this screen. The consent result and joinRoom's
                        // invited branch do the rest.
                        isBeinvited = true;
                        requestScreenCapture();
                        break;
                    case "switchRequestShare":
                        Toast.makeText(this, "对方拒绝了你的屏幕共享邀请", Toast.LENGTH_SHORT).show();
                        break;
                    case "clarityMsg":
                        String clarityType = imMsgBean.getClarityType();
                        // A missing or empty level counts as "1"; a non-numeric one makes
                        // Integer.valueOf throw.
                        setResolution(Integer.valueOf((clarityType == null || "".equals(clarityType)) ? "1" : clarityType));
                        break;
                    case "drawMsg":
                        break;
                }
            }

        } else if (114 == message.getType()) {
            IMMsgBean imMsgBean = new Gson().fromJson(message.getMessage(), IMMsgBean.class);
            if (imMsgBean != null) {
                switch(imMsgBean.getMsgType()){
                    // Rejections carry the room id in the streamID field, so only a rejection for
                    // this room closes it.
                    case "rejectMsg":
                        //收到对方拒绝指令
                        if(imMsgBean.getStreamID().equals(roomId)){
                            Toast.makeText(this, "对方已拒绝", Toast.LENGTH_SHORT).show();
                            Log.d("finish","WebSocketUtils.REFUSED_finish");
                            finish();
                        }
                        break;
                    case "TIME_WARNING":
                        // Time warnings appear only while a session runs, as a type 0 notice.
                        if(isStart){
                            showDialog(imMsgBean.getText(),0);
                        }
                        break;
                    case "END_CONVERSATION":
                        finish();
                        break;
                    case "TOAST":
                        Toast.makeText(this, imMsgBean.getText(),Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }

    }

    private void joinRoom(String phoneNumber, String room) {
        if(engine==null){return;}

        String roomLocalId;
        // An invited sharer is already in the room. It stops playing the peer's screen, publishes
        // a new timestamped screen id, shows its own video layout and hooks the capture handler.
        // An invited viewer does nothing.
        if(isBeinvited){
            if(isJoin){
                 engine.stopPlayingStream(screenStreamID);
                 roomLocalId = room+System.currentTimeMillis();
                 screenStreamID = roomLocalId;
                 pushFlowForVideo(roomLocalId);
                 showToastView(this);
                 choose_color_btn.setVisibility(View.GONE);
                 vv_local_user_layout.setVisibility(View.GONE);
                 share_view_layout.setVisibility(View.VISIBLE);
                 start_share_layout.setVisibility(View.GONE);
                 setVideoCapture(2);
            }else{
                return;
            }
        }else{


         roomLocalId = SharedPreferencesUtils.getRoomId();
        // When the stored room differs, the old room is left and its default-named streams (old
        // room + "22" and + "21") and publishing are stopped before the login.
        if (roomLocalId != null && !"".equals(roomLocalId) && !roomLocalId.equals(room)) {
            engine.logoutRoom(roomLocalId);
            engine.stopPlayingStream(roomLocalId + "22");
            isAgreeShare = false;
            engine.stopPlayingStream(roomLocalId + "21");
            engine.stopPublishingStream();
        }
            // 设置用户信息
            ZegoUser user = new ZegoUser(phoneNumber,phoneNumber);
            // 设置房间 配置
            ZegoRoomConfig config = new ZegoRoomConfig();

            // Status notifications must be on, or onRoomUserUpdate would not report the peer
            // joining or leaving. The user id and name are both the phone number.
            config.isUserStatusNotify = true;
            config.maxMemberCount = 10;      // 设置10 人上限

            engine.loginRoom(room, user, config);
        // The sharer hooks its screen capture right after asking to log in; publishing waits for
        // onRoomStateUpdate.
        if(isJoin) {
            setVideoCapture(2);
        }
        }
    }


    /**
     * "20" is replaced by a timestamped screen id. "21" and "22" become suffixes once
     * onRoomStateUpdate prefixes them with roomId.
     */
    private String screenStreamID = "20";
    private String sharerMicStreamID = "21";
    private String viewerMicStreamID = "22";

    private void setVideoCapture(int mode){
        DisplayMetrics dm = new DisplayMetrics();
        SharedActivity.this.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int dmWidth = dm.widthPixels;
        int dmHeight = dm.heightPixels;
        //分别率个比例
        int videoHeight = 0, videoWidth = 460;
        // Config.resolution 0 gives width 720, 1 gives 1080, 2 gives 460 and any other value 720.
        // The height keeps the display's aspect: 1080×2340 at 0 gives 720×1560.
        switch (Config.resolution){
            case 0:
                videoWidth = 720;
                videoHeight = (dmHeight * videoWidth)/dmWidth;
                break;
            case 1:
                videoWidth = 1080;
                videoHeight = (dmHeight * videoWidth)/dmWidth;
                break;
            case 2:
                videoWidth = 460;
                videoHeight = (dmHeight * videoWidth)/dmWidth;
                break;
            default:
                videoWidth = 720;
                videoHeight = (dmHeight * videoWidth)/dmWidth;
                break;
        }
        // Mode 2 only hooks the custom screen capture into the engine. Other modes also configure
        // and start publishing screenStreamID on AUX, whose frames come from that custom capture
        // handler.
        if(mode==2){
            setVideoCaptureHandler(videoWidth,videoHeight);

        }else{
            engine.enableCamera(true, ZegoPublishChannel.AUX);
            ZegoVideoConfig videoConfig = engine.getVideoConfig();
            videoConfig.setEncodeResolution(videoWidth, videoHeight);
            videoConfig.setVideoBitrate(1500);
            videoConfig.setVideoFPS(30);
            engine.setVideoConfig(videoConfig, ZegoPublishChannel.AUX);
            engine.startPublishingStream(screenStreamID, ZegoPublishChannel.AUX);
            engine.muteSpeaker(false);
        }
    }

    private void pushFlow(String streamID, View captureView) {
        engine.enableCamera(false,ZegoPublishChannel.MAIN);
        // MAIN carries only audio, with the camera off. Setting isStart here is what lets
        // stopShared tear the session down.
        engine.startPublishingStream(streamID,ZegoPublishChannel.MAIN);
        //设置扬声器输出模式
        engine.muteSpeaker(false);
        isStart = true;
    }

    /**
     * Latch for onRoomStateUpdate, so a reconnect does not publish again.
     */
    boolean isJoinRoom = false;
    private void startMsgTimer(){
        // Announces the current screen stream to the group. The peer's startPush handler runs
        // otherStartShared.
        TencentIMUtils.getInstance().sendGroupNoticeMsg("startPush", groupId, "", roomId, screenStreamID);
    }

    private void pushFlowForVideo(String streamID){
        int headsetStatsu=Utils.getheadsetStatsu(this);
        // Headset statuses 1 and 2 both trigger the warning, which shows at most once. The sharer
        // then announces the stream and starts AUX publishing at the stored clarity.
        if(headsetStatsu==1){
            showHeadphonesListeningToast();
        }else if(headsetStatsu==2){
            showHeadphonesListeningToast();
        }
        if(isJoin){
            startMsgTimer();
            setVideoCapture(0);
        }
        sharessetMoreLayoutShow(1);


    }

private void setVideoCaptureHandler(int videoWidth,int videoHeight){
        // Does nothing without a projection. An existing VideoCaptureScreen gets the new
        // projection instead of being rebuilt, and this activity listens for its size changes.
        if(mMediaProjection!=null){
            if (videoCapture == null) {
                videoCapture = new VideoCaptureScreen(SharedActivity.this, mMediaProjection, engine);
            } else {
                videoCapture.setMediaProjection(mMediaProjection);
            }
            videoCapture.setScreenMetricsChangedListener(this);
            engine.setCustomVideoCaptureHandler(videoCapture);
            videoCapture.setResolution(videoWidth, videoHeight);
            videoCapture.setFrameRate(30);
        }
}

    /**
     * Set once any stream is played. The deviceType handler uses it to decide whether to re-apply
     * the layout.
     */
    boolean ispullFlow = false;
    private void pullFlow(String streamID, View renderView){
        ispullFlow = true;
        // 创建一个视频 playing 流拉流Canvas
        ZegoCanvas canvas = new ZegoCanvas(renderView);
        canvas.viewMode = ZegoViewMode.ASPECT_FIT;
        // Streams named room+"21" or room+"22" carry only the peer's microphone. They are played
        // without a canvas. Any other stream is taken as the shared screen: it is rendered into
        // localVideoView and kept in screenStreamID so onResume and onStop can mute or unmute it.
        String sharerMicStream = roomId+"21";
        String viewerMicStream = roomId+"22";
        if(sharerMicStream.equals(streamID)||viewerMicStream.equals(streamID)){
            // The sharer shows its toast when the viewer's microphone stream arrives. Every
            // audio-only stream then sets the layout through isIOSinit.
            if(viewerMicStream.equals(streamID)&&isJoin){
                showToastView(this);
            }

            engine.startPlayingStream(streamID, null);
            isIOSinit();
        }else{
            // The drawing overlay is prepared before the screen starts playing. A viewer then
            // hides the voice layout and reveals the video after one second.
            initDrawableImageView();
            screenStreamID = streamID;
            engine.startPlayingStream(streamID, canvas);
            if(!isJoin){
                voice_through_latyout.setVisibility(View.GONE);
                showShareViewDelayed();
            }
        }
        //设置扬声器输出模式
        engine.muteSpeaker(false);
    }

    private void isIOSinit(){
        // iOS peer: the viewer shows the in-call voice layout. Any other peer: the viewer reveals
        // the video after one second. The sharer prepares the drawing overlay for either platform.
        if(isIos)   {
            if(!isJoin){
                voice_through_latyout.setVisibility(View.VISIBLE);
                waiting_link_text.setVisibility(View.GONE);
                nojoin_layout_cancel_shared_btn.setVisibility(View.GONE);
                title_layout.setText("通话中");
            }else{
                initDrawableImageView();
            }
        }else {
            if (!isJoin) {
                showShareViewDelayed();
            }else{
                initDrawableImageView();
            }
        }

    }

    private int mColor;
    private void initDrawableImageView(){
            drawing_layout.setVisibility(View.VISIBLE);
             // Each call makes a new full-screen ARGB_8888 bitmap at 4 bytes per pixel, about 10.1
             // MB for 1080×2340. The brush goes back to colour 03.
             mColor =  ContextCompat.getColor(this, R.color.colorBrush03);
            drawableImageView.setImageBitmap(Bitmap.createBitmap((int) (screenWidth), (int) (screenHeight), Bitmap.Config.ARGB_8888));
            drawableImageView.setBrushColor(ContextCompat.getColor(this, R.color.colorBrush03));
            drawableImageView.setOnTouchListener(drawableImageViewOnTouchListener);
    }

    //drawableImageView的TouchEvent监听
    View.OnTouchListener drawableImageViewOnTouchListener = new View.OnTouchListener() {
        // Every touch shows the settings button again. The sharer returns false, so touches pass
        // through. A started viewer with a non-iOS peer draws and sends strokes; any other case
        // returns false.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            shared_set_brn.setVisibility(View.VISIBLE);
            if (isJoin) {
                //对方
                return false;
            } else if (isStart && !isIos) {
                //我自己
                float x = event.getRawX();
                float y = event.getRawY();
                // cun numbers the events of one stroke and goes back to 0 on ACTION_UP. Portrait
                // example: 1080×2340 screen, 1080×1920 video, up_space 210, left_space 0. A touch
                // at (540, 1170) maps to (540, (1170 − 210) × 1920/1920) = (540, 960), the centre
                // of the video.
                cun++;
                BrushMsgBean brushMsgBean = new BrushMsgBean();
                Log.d("test", "rawX = " + x + "; rawY = " + y);
                float p_x;
                float p_y;
                if (isLandscape) {
                    brushMsgBean.setIsHorizontal("1");
                    // Turns a raw touch into video pixels by removing the margins and scaling the
                    // remaining span to the video size. In landscape the screen is rotated, so raw
                    // y maps to video x and screenWidth − x maps to video y; left_space is then the
                    // margin along y and up_space the one along x.
                    p_x = (y - left_space ) * (videoScreenWidth / (screenHeight - left_space * 2));
                    p_y = (screenWidth-x - up_space)*(videoScreenHeight / ((screenWidth) - up_space * 2));
                }else{
                    brushMsgBean.setIsHorizontal("0");
                    p_x = (x - left_space) * (videoScreenWidth / ((screenWidth) - left_space * 2));
                    p_y = (y - up_space) * (videoScreenHeight / (screenHeight - up_space * 2));
                }
                brushMsgBean.setCun(cun);
                brushMsgBean.setP_x(String.valueOf(p_x));
                brushMsgBean.setP_y(String.valueOf(p_y));
                brushMsgBean.setV_width(String.valueOf(videoScreenWidth));
                brushMsgBean.setV_hieght(String.valueOf(videoScreenHeight));
                brushMsgBean.setColor_type("" + colorStr);

                // DOWN, MOVE and UP send BEGIN, MOVE and END over the WebSocket to sendId as
                // "CHAT". UP clears the local stroke 1.5 s later. Other actions send nothing but
                // still consume the event.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        drawableImageView.touchEventDown(x, y);
                        brushMsgBean.setAction(Config.BEGIN);
                        WebSocketUtils.getInstance().sendSocketMsg(brushMsgBean, "CHAT", sendId + "");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        drawableImageView.touchEventMove(x, y);
                        brushMsgBean.setAction(Config.MOVE);
                        WebSocketUtils.getInstance().sendSocketMsg(brushMsgBean, "CHAT", sendId + "");
                        Log.d("imtest", cun + "");
                        break;
                    case MotionEvent.ACTION_UP:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (drawableImageView != null) {
                                    drawableImageView.reset();
                                }
                            }
                        }, 1500);
                        brushMsgBean.setAction(Config.END);
                        WebSocketUtils.getInstance().sendSocketMsg(brushMsgBean, "CHAT", sendId + "");
                        cun = 0;
                        break;
                }
                return true;
            }
            return false;
        }
    };
    /**
     * Copied into StopSharedRequest when the call ends.
     */
    private boolean isNoMoney = false;
    private boolean isClick = true;
    private int countdownSeconds = 5;
    /**
     * A 5 s lockout after a request. Ticks count countdownSeconds down from 5, and onFinish
     * restores the button and the count.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long l) {
            // Each tick shows the current countdown value and then lowers it by one.
            requst_ios_btn.setTextColor(ContextCompat.getColor(SharedActivity.this, R.color.colorWXLogin));
            requst_ios_btn.setText(countdownSeconds + "秒后可再次发起");
            countdownSeconds--;
        }

        @Override
        public void onFinish() {
            isClick = true;
            countdownSeconds = 5;
            requst_ios_btn.setText("请 求 对 方 共 享 屏 幕");
            requst_ios_btn.setTextColor(ContextCompat.getColor(SharedActivity.this, R.color.colorWhite));
        }
    };

    /**
     * A single 30 s interval, so only onFinish matters. Without a deviceType message by then, the
     * call is closed as offline. onDestroy cancels it.
     */
    private CountDownTimer onlineTimer = new CountDownTimer(1000 * 30, 1000 * 30) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (false == isOnline) {
                if(onlineTimer!=null){
                    onlineTimer.cancel();
                }
                Toast.makeText(SharedActivity.this, "对方不在线", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two back presses within 2 s close the activity. A press at t+1500 after the first
        // finishes; one at t+2500 only shows the toast again and restarts the window.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast toast = Toast.makeText(getApplicationContext(), "再按一次退出共享", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private long exitTime = 0;
    /**
     * Only the sharer is warned. Bluetooth counts as soon as the headset profile is in any state
     * other than disconnected, connecting included; a wired headset counts when the state extra is
     * 1.
     */
    private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                //判断是否有蓝牙连接
                int connectionState = BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET);
                if (connectionState != BluetoothProfile.STATE_DISCONNECTED&&isJoin) {
                    showHeadphonesListeningToast();
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 1&&isJoin) {
                        showHeadphonesListeningToast();
                    }
                }

            }
        }
    };
            private void showHeadphonesListeningToast(){
                // The flag is set on every version, but the toast shows only below Android Q, so
                // on Q and later the warning never appears.
                if(!isHeadphoneToastShown){
                    if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q){
                        Toast toast = Toast.makeText(getApplicationContext(), "连接耳机可能导致对方听不见你的手机系统音。", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    isHeadphoneToastShown = true;
                }

        }
        private void registerHeadsetPlugReceiver(){
            // Register broadcast receiver
            IntentFilter filter = new IntentFilter();
            // The same receiver is registered once for each filter. The single unregisterReceiver
            // in onDestroy removes both registrations.
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            registerReceiver(headsetPlugReceiver, filter);
            // Also listen for bluetooth connection state changed.
            IntentFilter bluetoothFilter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            registerReceiver(headsetPlugReceiver, bluetoothFilter);
        }




}
