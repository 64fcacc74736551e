/*
 * Notification kinds covering new moments, screenshots, replays and friend additions.
 */
package com.gartevik.sharecat.http.response;

public enum NotificationType {
    NEW_MOMENT,
    MOMENT_SCREENTSHOT,
    MONENT_REPLAY,
    ADD_BACK_FRIEND,
    ADD_FRIEND;
}
