/*
 * An accessibility service whose event and interrupt callbacks are both empty, so it reacts to
 * nothing it is sent.
 */
package com.gartevik.sharecat.share.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

public class ControlService  extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {

    }

}
