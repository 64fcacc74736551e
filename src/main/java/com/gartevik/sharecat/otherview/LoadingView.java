/*
 * A cancelable dialog with the theme the caller passes; its content is set in the constructor, so
 * it is ready to show at once.
 */
package com.gartevik.sharecat.otherview;

import android.app.Dialog;
import android.content.Context;

import com.gartevik.sharecat.R;

/**
 * A waiting dialog: a spinner with a line of text (layout loading_view). Back closes it; a touch
 * outside does not.
 */
public class LoadingView extends Dialog {

    public LoadingView(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.loading_view);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
}
