/*
 * Kinds a moment can be: a plain moment or a new friend.
 */
package com.gartevik.sharecat.http.response;

public enum MomentType {
    MOMENT, NEW_FRIEND;
}
