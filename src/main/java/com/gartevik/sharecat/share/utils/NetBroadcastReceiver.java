/*
 * Handles network broadcasts. Wi-Fi on/off and Wi-Fi connection changes are only logged. On a
 * general connectivity change, it reopens the app's websocket and calls TencentIMUtils sendMsgList
 * when Wi-Fi or mobile data comes up. When the reported network is not both connected and
 * available, it opens the system Wi-Fi settings screen instead. getConnectionType only builds the
 * log label.
 */
package com.gartevik.sharecat.share.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;

import com.gartevik.sharecat.base.MyApplication;
import com.gartevik.sharecat.utils.TencentIMUtils;
import com.gartevik.sharecat.utils.WebSocketUtils;

public class NetBroadcastReceiver extends BroadcastReceiver {



    @Override
    public void onReceive(Context context, Intent intent) {
        //监听wifi的打开与关闭，与wifi的连接无关
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {

            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            Log.e("TAG", "wifiState:" + wifiState);

        }
        //监听wifi连接状态
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {

            Parcelable parcelableExtra = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null != parcelableExtra) {
                // The cast relies on this action carrying a NetworkInfo in that extra.
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                NetworkInfo.State state = networkInfo.getState();
                boolean isConnected = state == NetworkInfo.State.CONNECTED;//当然，这边可以更精确的确定状态
                Log.e("TAG", "isConnected:" + isConnected);

            }

        }



        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {
                // Both the connected state and availability are required; failing either sends any
                // network type to the else branch.
                if ((NetworkInfo.State.CONNECTED == networkInfo.getState()) && networkInfo.isAvailable()) {
                    // Connected networks of other types do nothing here.
                    if ((networkInfo.getType() == ConnectivityManager.TYPE_WIFI) || (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
                        Log.i("TAG", getConnectionType(networkInfo.getType()) + "连上");
                        //重连webSocket
                        WebSocketUtils.getInstance().openSocket(MyApplication.getContext());

                        //重新邀请
                        TencentIMUtils.getInstance().sendMsgList();
                    }
                } else {
                    Log.i("TAG", getConnectionType(networkInfo.getType()) + "断开");
                    // Any drop, including one on mobile data, sends the user to the Wi-Fi settings
                    // screen.
                    Intent settingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    context.startActivity(settingsIntent);
                }
            }
        }
    }

    private String getConnectionType(int type) {
        // Types other than mobile and Wi-Fi yield an empty label, so the log shows only the
        // suffix.
        String connType = "";
        if (type == ConnectivityManager.TYPE_MOBILE) {
            connType = "3G网络数据";
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            connType = "WIFI网络";
        }
        return connType;
    }
}
