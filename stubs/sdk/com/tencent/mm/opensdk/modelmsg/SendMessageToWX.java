/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk, wechat-sdk-android): the real SDK only
 * hands requests to the WeChat app, which is absent here. Only the members the app calls.
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Sharing a message to a chat (session), the moments (timeline) or favourites.
 */
public class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;
        public static final int WXSceneFavorite = 2;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
        }

        @Override
        public boolean checkArgs() {
            return message != null && message.checkArgs();
        }
    }
}
