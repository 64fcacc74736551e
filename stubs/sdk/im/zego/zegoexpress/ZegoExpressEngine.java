// Stand-in for ZEGO Express (im.zego.zegoexpress, an RTC engine and media service not served
// here): it moves no audio or video, but keeps the room through the stub server's room relay
// (Config.server("wss://zego.stub/room")), so that room login, other users joining and leaving,
// streams published and played and the published video size reach the IZegoEventHandler, on the
// main thread. Without the server setting there is no room service: login reports DISCONNECTED.
//
// Frames (JSON text). To the relay: {"type":"login","roomID","userID","userName"}, {"type":"logout"},
// {"type":"publish","streamID","width","height"}, {"type":"unpublish","streamID"},
// {"type":"size","streamID","width","height"} (width/height 0: no video).
// From the relay: {"type":"joined","roomID","users":[{userID,userName}],"streams":[stream]},
// {"type":"user","update":"ADD"|"DELETE","users":[...]}, {"type":"stream","update":...,"streams":[...]}
// with stream = {streamID,userID,userName,width,height}, {"type":"size","streamID","width","height"},
// {"type":"published","streamID","errorCode"}, {"type":"kickout"}.
package im.zego.zegoexpress;

import android.app.Application;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gartevik.sharecat.utils.Config;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import im.zego.zegoexpress.callback.IZegoCustomVideoCaptureHandler;
import im.zego.zegoexpress.callback.IZegoDestroyCompletionCallback;
import im.zego.zegoexpress.callback.IZegoEventHandler;
import im.zego.zegoexpress.constants.ZegoAudioRoute;
import im.zego.zegoexpress.constants.ZegoAudioSourceType;
import im.zego.zegoexpress.constants.ZegoPlayerState;
import im.zego.zegoexpress.constants.ZegoPublishChannel;
import im.zego.zegoexpress.constants.ZegoPublisherState;
import im.zego.zegoexpress.constants.ZegoRoomState;
import im.zego.zegoexpress.constants.ZegoUpdateType;
import im.zego.zegoexpress.constants.ZegoVideoBufferType;
import im.zego.zegoexpress.entity.ZegoAudioFrameParam;
import im.zego.zegoexpress.entity.ZegoCanvas;
import im.zego.zegoexpress.entity.ZegoCustomAudioConfig;
import im.zego.zegoexpress.entity.ZegoCustomVideoCaptureConfig;
import im.zego.zegoexpress.entity.ZegoEngineProfile;
import im.zego.zegoexpress.entity.ZegoRoomConfig;
import im.zego.zegoexpress.entity.ZegoStream;
import im.zego.zegoexpress.entity.ZegoUser;
import im.zego.zegoexpress.entity.ZegoVideoConfig;

public class ZegoExpressEngine {
    private static final String TAG = "ZegoStandIn";
    private static final String ROOM_URL = "wss://zego.stub/room";
    // Error codes as the SDK documents them.
    private static final int ERROR_NOT_LOGGED_IN = 1000002;
    private static final int ERROR_MULTIPLE_ROOMS = 1002001;
    private static final int ERROR_CONNECT_FAILED = 1002030;
    private static final int ERROR_KICKED_OUT = 1002050;
    private static final int ERROR_DISCONNECTED = 1002052;

    private static ZegoExpressEngine engine;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Application application;
    private volatile IZegoEventHandler eventHandler;
    private IZegoCustomVideoCaptureHandler captureHandler;

    private final Map<ZegoPublishChannel, ZegoVideoConfig> videoConfigs = new HashMap<>();
    private final Map<ZegoPublishChannel, Boolean> cameras = new HashMap<>();
    private final Map<ZegoPublishChannel, ZegoCustomVideoCaptureConfig> customVideo = new HashMap<>();
    private final Map<ZegoPublishChannel, SurfaceTexture> captureTextures = new HashMap<>();
    // Read by the app's audio capture thread too.
    private final Map<ZegoPublishChannel, ZegoCustomAudioConfig> customAudio = new ConcurrentHashMap<>();
    private final Map<ZegoPublishChannel, String> publishing = new ConcurrentHashMap<>();

    // The room: at most one at a time.
    private RoomClient client;
    private String roomID;
    private ZegoUser user;
    private ZegoRoomConfig roomConfig;
    private ZegoRoomState roomState = ZegoRoomState.DISCONNECTED;
    /** Streams the other users publish, by stream id: {streamID,userID,userName,width,height}. */
    private final Map<String, JSONObject> roomStreams = new LinkedHashMap<>();
    /** Streams this engine plays, with whether their video is muted. */
    private final Map<String, Boolean> playing = new HashMap<>();
    private ZegoAudioRoute audioRoute;

    private ZegoExpressEngine(ZegoEngineProfile profile) {
        // Only the profile's application is read here; the SDK also uses the profile's appID,
        // appSign and scenario to authenticate the engine and tune it.
        this.application = profile.application;
    }

    public static synchronized ZegoExpressEngine createEngine(ZegoEngineProfile profile, IZegoEventHandler eventHandler) {
        // As in the SDK, a second create returns the engine that exists.
        if (engine == null) {
            engine = new ZegoExpressEngine(profile);
            engine.eventHandler = eventHandler;
        }
        return engine;
    }

    public static synchronized void destroyEngine(IZegoDestroyCompletionCallback callback) {
        if (engine != null) {
            ZegoExpressEngine old = engine;
            engine = null;
            old.eventHandler = null;
            if (old.roomID != null) {
                old.logoutRoom(old.roomID);
            }
            for (SurfaceTexture texture : old.captureTextures.values()) {
                texture.release();
            }
            old.captureTextures.clear();
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::onDestroyCompletion);
        }
    }

    public static synchronized ZegoExpressEngine getEngine() {
        return engine;
    }

    public static String getVersion() {
        // A fixed text here, where the SDK returns its own version number.
        return "stand-in";
    }

    public void setEventHandler(IZegoEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    // ---- room ----

    public void loginRoom(String roomID, ZegoUser user, ZegoRoomConfig config) {
        if (this.roomID != null) {
            if (!this.roomID.equals(roomID)) {
                fire(h -> h.onRoomStateUpdate(roomID, ZegoRoomState.DISCONNECTED, ERROR_MULTIPLE_ROOMS, new JSONObject()));
            }
            return;
        }
        this.roomID = roomID;
        this.user = user;
        // Of the config, only isUserStatusNotify is read here; the SDK also applies the config's
        // token and maxMemberCount when it logs in.
        this.roomConfig = config != null ? config : new ZegoRoomConfig();
        setRoomState(ZegoRoomState.CONNECTING, 0);
        String url = Config.server(ROOM_URL);
        if (url.equals(ROOM_URL)) {
            // No room service is reachable without the setting.
            resetRoom();
            fire(h -> h.onRoomStateUpdate(roomID, ZegoRoomState.DISCONNECTED, ERROR_CONNECT_FAILED, new JSONObject()));
            return;
        }
        client = new RoomClient(URI.create(url));
        client.connect();
    }

    public void logoutRoom(String roomID) {
        if (this.roomID == null || !this.roomID.equals(roomID)) {
            return;
        }
        RoomClient old = client;
        if (old != null && old.isOpen()) {
            old.send(frame("logout").toString());
        }
        resetRoom();
        if (old != null) {
            old.close();
        }
        fire(h -> h.onRoomStateUpdate(roomID, ZegoRoomState.DISCONNECTED, 0, new JSONObject()));
    }

    // ---- publishing ----

    public void startPublishingStream(String streamID) {
        startPublishingStream(streamID, ZegoPublishChannel.MAIN);
    }

    public void startPublishingStream(String streamID, ZegoPublishChannel channel) {
        if (roomID == null) {
            fire(h -> h.onPublisherStateUpdate(streamID, ZegoPublisherState.NO_PUBLISH, ERROR_NOT_LOGGED_IN, new JSONObject()));
            return;
        }
        String old = publishing.put(channel, streamID);
        if (streamID.equals(old)) {
            return;
        }
        if (old != null) {
            send(frame("unpublish", "streamID", old));
        }
        fire(h -> h.onPublisherStateUpdate(streamID, ZegoPublisherState.PUBLISH_REQUESTING, 0, new JSONObject()));
        if (old == null && customVideo.containsKey(channel)) {
            postCapture(channel, true);
        }
        if (hasVideo(channel)) {
            ZegoVideoConfig c = videoConfig(channel);
            fire(h -> h.onPublisherVideoSizeChanged(c.encodeWidth, c.encodeHeight, channel));
        }
        startAudio();
        if (roomState == ZegoRoomState.CONNECTED) {
            announce(channel);
        }
    }

    public void stopPublishingStream() {
        stopPublishingStream(ZegoPublishChannel.MAIN);
    }

    public void stopPublishingStream(ZegoPublishChannel channel) {
        String streamID = publishing.remove(channel);
        if (streamID == null) {
            return;
        }
        send(frame("unpublish", "streamID", streamID));
        if (customVideo.containsKey(channel)) {
            postCapture(channel, false);
        }
        fire(h -> h.onPublisherStateUpdate(streamID, ZegoPublisherState.NO_PUBLISH, 0, new JSONObject()));
    }

    public ZegoVideoConfig getVideoConfig() {
        return copy(videoConfig(ZegoPublishChannel.MAIN));
    }

    /**
     * Here the new size only changes the reported and relayed size; fps and bitrate are just
     * stored for getVideoConfig, while the SDK applies all of them to its encoder.
     */
    public void setVideoConfig(ZegoVideoConfig config, ZegoPublishChannel channel) {
        ZegoVideoConfig old = videoConfig(channel);
        videoConfigs.put(channel, copy(config));
        if (publishing.containsKey(channel) && hasVideo(channel)
                && (old.encodeWidth != config.encodeWidth || old.encodeHeight != config.encodeHeight)) {
            int width = config.encodeWidth, height = config.encodeHeight;
            fire(h -> h.onPublisherVideoSizeChanged(width, height, channel));
            sendSize(channel);
        }
    }

    /**
     * Here this only changes the size sent to the relay (0 by 0 when the channel has no video);
     * the SDK also starts or stops the real camera capture.
     */
    public void enableCamera(boolean enable, ZegoPublishChannel channel) {
        boolean had = hasVideo(channel);
        cameras.put(channel, enable);
        if (publishing.containsKey(channel) && had != hasVideo(channel)) {
            sendSize(channel);
        }
    }

    public void stopPreview() {
        // No local preview is drawn by this stand-in; the camera state stays as set.
        Log.d(TAG, "stopPreview");
    }

    // The stand-in moves no media: muting and volume change nothing it sends.
    public void muteMicrophone(boolean mute) {
    }

    public void muteSpeaker(boolean mute) {
    }

    public void setCaptureVolume(int volume) {
    }

    // ---- custom capture ----

    public void enableCustomVideoCapture(boolean enable, ZegoCustomVideoCaptureConfig config, ZegoPublishChannel channel) {
        if (enable) {
            customVideo.put(channel, config != null ? config : new ZegoCustomVideoCaptureConfig());
            return;
        }
        if (customVideo.remove(channel) != null && publishing.containsKey(channel)) {
            postCapture(channel, false);
        }
        SurfaceTexture texture = captureTextures.remove(channel);
        if (texture != null) {
            texture.release();
        }
    }

    public void setCustomVideoCaptureHandler(IZegoCustomVideoCaptureHandler handler) {
        this.captureHandler = handler;
    }

    /** The surface the custom capture draws into, when the channel's buffer type is SURFACE_TEXTURE. */
    public SurfaceTexture getCustomVideoCaptureSurfaceTexture(ZegoPublishChannel channel) {
        ZegoCustomVideoCaptureConfig config = customVideo.get(channel);
        if (config == null || config.bufferType != ZegoVideoBufferType.SURFACE_TEXTURE) {
            return null;
        }
        SurfaceTexture texture = captureTextures.get(channel);
        if (texture == null) {
            // The texture is created detached and nothing here reads it, so frames drawn into it
            // go nowhere; the SDK encodes and publishes what is drawn into its texture.
            texture = new SurfaceTexture(false);
            captureTextures.put(channel, texture);
        }
        return texture;
    }

    public void enableCustomAudioIO(boolean enable, ZegoCustomAudioConfig config, ZegoPublishChannel channel) {
        if (enable) {
            customAudio.put(channel, config != null ? config : new ZegoCustomAudioConfig());
        } else {
            customAudio.remove(channel);
        }
    }

    public void sendCustomAudioCapturePCMData(ByteBuffer data, int dataLength, ZegoAudioFrameParam param, ZegoPublishChannel channel) {
        // Frames are taken and dropped: this stand-in moves no media.
        ZegoCustomAudioConfig config = customAudio.get(channel);
        if (config == null || config.sourceType != ZegoAudioSourceType.CUSTOM || !publishing.containsKey(channel)) {
            Log.w(TAG, "custom audio frame on " + channel + " dropped: channel not publishing custom audio");
        }
    }

    // ---- playing ----

    public void startPlayingStream(String streamID, ZegoCanvas canvas) {
        // The canvas is ignored and nothing is drawn; the SDK renders the played video into the
        // canvas's view.
        if (roomID == null) {
            fire(h -> h.onPlayerStateUpdate(streamID, ZegoPlayerState.NO_PLAY, ERROR_NOT_LOGGED_IN, new JSONObject()));
            return;
        }
        if (playing.containsKey(streamID)) {
            return;
        }
        playing.put(streamID, false);
        startAudio();
        JSONObject stream = roomStreams.get(streamID);
        if (stream != null) {
            played(stream);
        } else {
            // Played as soon as someone publishes it.
            fire(h -> h.onPlayerStateUpdate(streamID, ZegoPlayerState.PLAY_REQUESTING, 0, new JSONObject()));
        }
    }

    public void stopPlayingStream(String streamID) {
        if (playing.remove(streamID) != null) {
            fire(h -> h.onPlayerStateUpdate(streamID, ZegoPlayerState.NO_PLAY, 0, new JSONObject()));
        }
    }

    public void mutePlayStreamVideo(String streamID, boolean mute) {
        // In the SDK this stops or resumes receiving the stream's video; here the flag is only
        // stored and changes no event.
        if (playing.containsKey(streamID)) {
            playing.put(streamID, mute);
        }
    }

    // ---- internals ----

    private void played(JSONObject stream) {
        String streamID = stream.optString("streamID");
        int width = stream.optInt("width"), height = stream.optInt("height");
        fire(h -> h.onPlayerStateUpdate(streamID, ZegoPlayerState.PLAYING, 0, new JSONObject()));
        if (width > 0 && height > 0) {
            fire(h -> h.onPlayerVideoSizeChanged(streamID, width, height));
        }
    }

    private ZegoVideoConfig videoConfig(ZegoPublishChannel channel) {
        ZegoVideoConfig config = videoConfigs.get(channel);
        return config != null ? config : new ZegoVideoConfig();
    }

    private static ZegoVideoConfig copy(ZegoVideoConfig config) {
        ZegoVideoConfig c = new ZegoVideoConfig();
        c.setEncodeResolution(config.encodeWidth, config.encodeHeight);
        c.setVideoFPS(config.fps);
        c.setVideoBitrate(config.bitrate);
        return c;
    }

    /** A channel carries video when it has custom video capture or its camera on (the default). */
    private boolean hasVideo(ZegoPublishChannel channel) {
        return customVideo.containsKey(channel) || !Boolean.FALSE.equals(cameras.get(channel));
    }

    private void announce(ZegoPublishChannel channel) {
        send(sized("publish", channel));
    }

    private void sendSize(ZegoPublishChannel channel) {
        send(sized("size", channel));
    }

    private JSONObject sized(String type, ZegoPublishChannel channel) {
        boolean video = hasVideo(channel);
        ZegoVideoConfig c = videoConfig(channel);
        return frame(type, "streamID", publishing.get(channel),
                "width", video ? c.encodeWidth : 0, "height", video ? c.encodeHeight : 0);
    }

    private void postCapture(ZegoPublishChannel channel, boolean start) {
        // Looked up on delivery, as the SDK calls the handler later on its own thread.
        main.post(() -> {
            IZegoCustomVideoCaptureHandler handler = captureHandler;
            if (handler != null) {
                if (start) {
                    handler.onStart(channel);
                } else {
                    handler.onStop(channel);
                }
            }
        });
    }

    /** The audio device starts with the first stream published or played; its route is reported. */
    private void startAudio() {
        // The route is checked only when a stream is published or played; the SDK also reports a
        // change when a headset or Bluetooth device is plugged in or removed later.
        ZegoAudioRoute route = ZegoAudioRoute.SPEAKER;
        AudioManager am = application == null ? null : (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
        for (AudioDeviceInfo device : am == null ? new AudioDeviceInfo[0] : am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            int type = device.getType();
            if (type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                route = ZegoAudioRoute.BLUETOOTH;
                break;
            } else if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || type == AudioDeviceInfo.TYPE_USB_HEADSET) {
                route = ZegoAudioRoute.HEADPHONE;
            }
        }
        if (route != audioRoute) {
            audioRoute = route;
            ZegoAudioRoute reported = route;
            fire(h -> h.onAudioRouteChange(reported));
        }
    }

    private void setRoomState(ZegoRoomState state, int errorCode) {
        roomState = state;
        String id = roomID;
        fire(h -> h.onRoomStateUpdate(id, state, errorCode, new JSONObject()));
    }

    /** Leaves the room locally: streams stop publishing and playing, the connection is dropped. */
    private void resetRoom() {
        for (ZegoPublishChannel channel : publishing.keySet()) {
            if (customVideo.containsKey(channel)) {
                postCapture(channel, false);
            }
        }
        publishing.clear();
        playing.clear();
        roomStreams.clear();
        client = null;
        roomID = null;
        user = null;
        roomState = ZegoRoomState.DISCONNECTED;
        audioRoute = null;
    }

    private void fire(Consumer<IZegoEventHandler> event) {
        main.post(() -> {
            IZegoEventHandler handler = eventHandler;
            if (handler != null) {
                event.accept(handler);
            }
        });
    }

    private static JSONObject frame(String type, Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            o.put("type", type);
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private void send(JSONObject frame) {
        if (client != null && client.isOpen()) {
            client.send(frame.toString());
        }
    }

    private void opened(RoomClient c) {
        if (c != client) {
            return;
        }
        send(frame("login", "roomID", roomID, "userID", user.userID,
                "userName", user.userName != null ? user.userName : user.userID));
    }

    private void closed(RoomClient c) {
        if (c != client) {
            return;
        }
        String id = roomID;
        // No reconnect is tried here: a dropped connection ends the room at once, with 1002052 if
        // the joined frame had arrived and 1002030 if not. The SDK first reports CONNECTING and
        // retries for a while before it gives up.
        int code = roomState == ZegoRoomState.CONNECTED ? ERROR_DISCONNECTED : ERROR_CONNECT_FAILED;
        resetRoom();
        fire(h -> h.onRoomStateUpdate(id, ZegoRoomState.DISCONNECTED, code, new JSONObject()));
    }

    private void received(RoomClient c, String text) throws JSONException {
        if (c != client) {
            return;
        }
        JSONObject msg = new JSONObject(text);
        String id = roomID;
        switch (msg.optString("type")) {
            case "joined": {
                setRoomState(ZegoRoomState.CONNECTED, 0);
                ArrayList<ZegoUser> users = users(msg.optJSONArray("users"));
                if (!users.isEmpty() && roomConfig.isUserStatusNotify) {
                    fire(h -> h.onRoomUserUpdate(id, ZegoUpdateType.ADD, users));
                }
                streamUpdate(ZegoUpdateType.ADD, msg.optJSONArray("streams"));
                for (ZegoPublishChannel channel : publishing.keySet()) {
                    announce(channel);
                }
                break;
            }
            case "user": {
                ArrayList<ZegoUser> users = users(msg.optJSONArray("users"));
                ZegoUpdateType type = ZegoUpdateType.valueOf(msg.optString("update"));
                if (!users.isEmpty() && roomConfig.isUserStatusNotify) {
                    fire(h -> h.onRoomUserUpdate(id, type, users));
                }
                break;
            }
            case "stream":
                streamUpdate(ZegoUpdateType.valueOf(msg.optString("update")), msg.optJSONArray("streams"));
                break;
            case "size": {
                String streamID = msg.optString("streamID");
                JSONObject stream = roomStreams.get(streamID);
                if (stream != null) {
                    int width = msg.optInt("width"), height = msg.optInt("height");
                    stream.put("width", width).put("height", height);
                    if (playing.containsKey(streamID) && width > 0 && height > 0) {
                        fire(h -> h.onPlayerVideoSizeChanged(streamID, width, height));
                    }
                }
                break;
            }
            case "published": {
                String streamID = msg.optString("streamID");
                int errorCode = msg.optInt("errorCode");
                if (errorCode == 0) {
                    fire(h -> h.onPublisherStateUpdate(streamID, ZegoPublisherState.PUBLISHING, 0, new JSONObject()));
                    break;
                }
                for (Map.Entry<ZegoPublishChannel, String> e : publishing.entrySet()) {
                    if (e.getValue().equals(streamID)) {
                        publishing.remove(e.getKey());
                        if (customVideo.containsKey(e.getKey())) {
                            postCapture(e.getKey(), false);
                        }
                    }
                }
                fire(h -> h.onPublisherStateUpdate(streamID, ZegoPublisherState.NO_PUBLISH, errorCode, new JSONObject()));
                break;
            }
            case "kickout":
                resetRoom();
                c.close();
                fire(h -> h.onRoomStateUpdate(id, ZegoRoomState.DISCONNECTED, ERROR_KICKED_OUT, new JSONObject()));
                break;
            default:
                Log.w(TAG, "unknown room frame: " + text);
        }
    }

    private void streamUpdate(ZegoUpdateType type, JSONArray array) throws JSONException {
        ArrayList<ZegoStream> streams = new ArrayList<>();
        ArrayList<JSONObject> nowPlayed = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject s = array.getJSONObject(i);
            String streamID = s.optString("streamID");
            ZegoStream stream = new ZegoStream();
            stream.streamID = streamID;
            stream.user = new ZegoUser(s.optString("userID"), s.optString("userName"));
            streams.add(stream);
            if (type == ZegoUpdateType.ADD) {
                roomStreams.put(streamID, s);
                if (playing.containsKey(streamID)) {
                    nowPlayed.add(s);
                }
            } else {
                roomStreams.remove(streamID);
                if (playing.containsKey(streamID)) {
                    fire(h -> h.onPlayerStateUpdate(streamID, ZegoPlayerState.PLAY_REQUESTING, 0, new JSONObject()));
                }
            }
        }
        if (!streams.isEmpty()) {
            String id = roomID;
            fire(h -> h.onRoomStreamUpdate(id, type, streams, new JSONObject()));
        }
        for (JSONObject s : nowPlayed) {
            played(s);
        }
    }

    private static ArrayList<ZegoUser> users(JSONArray array) throws JSONException {
        ArrayList<ZegoUser> users = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject u = array.getJSONObject(i);
            users.add(new ZegoUser(u.optString("userID"), u.optString("userName")));
        }
        return users;
    }

    /** The connection to the room relay; its events are handled on the main thread. */
    private class RoomClient extends WebSocketClient {
        RoomClient(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            main.post(() -> opened(this));
        }

        @Override
        public void onMessage(String message) {
            main.post(() -> {
                try {
                    received(this, message);
                } catch (JSONException e) {
                    Log.w(TAG, "bad room frame: " + message, e);
                }
            });
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            main.post(() -> closed(this));
        }

        @Override
        public void onError(Exception ex) {
            // onClose follows and reports the state.
            Log.w(TAG, "room connection: " + ex);
        }
    }
}
