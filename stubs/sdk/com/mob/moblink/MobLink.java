// Stand-in for MobSDK / MobLink (com.mob, not served here): keeps the restore listener. No
// link service exists here, so no scene is ever restored and the listener is never called.
package com.mob.moblink;

public class MobLink {
    private static volatile RestoreSceneListener restoreSceneListener;

    public static void setRestoreSceneListener(RestoreSceneListener listener) {
        restoreSceneListener = listener;
    }
}
