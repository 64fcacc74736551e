/*
 * Inflates the rename layout into a focusable, full-width popup and dims the activity's window
 * whenever it is shown with showAtLocation. The static darkenBackground sets that dimming and is
 * also how callers undo it.
 */
package com.gartevik.sharecat.otherview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.gartevik.sharecat.R;

/**
 * The popup for renaming a friend (layout popwindow_update_nick_name: EditText
 * update_name_edit_text, Button update_name_submit, optional cancel_btn). The caller wires the
 * submit. Showing it dims the activity; the caller restores it with darkenBackground(1f, ...)
 * when it closes.
 */
public class UpdateNickNamePopwindow extends PopupWindow {

    /**
     * Half dimming: the window behind the popup is drawn at 50% alpha.
     */
    private static final float DIM_ALPHA = 0.5f;

    /**
     * Kept so that showAtLocation can reach the Activity window to dim it.
     */
    private final Context mContext;

    public UpdateNickNamePopwindow(Context context) {
        // Inflated with a null parent, so the layout root's own size is ignored and the size given
        // here applies. The final true makes the popup focusable, so the EditText can take the
        // keyboard and Back closes the popup.
        super(LayoutInflater.from(context).inflate(R.layout.popwindow_update_nick_name, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        // A background lets touches outside close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // Lets the keyboard show over the popup and resizes the window to make room for it.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The layout must contain cancel_btn, because the listener is set without a null check.
        getContentView().findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This close does not restore the window alpha; the caller's restore has to run
                // for this path as well.
                dismiss();
            }
        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Only this way of showing dims the window; showAsDropDown, which is not overridden,
        // leaves it as it is.
        super.showAtLocation(parent, gravity, x, y);
        darkenBackground(DIM_ALPHA, mContext);
    }

    /**
     * Sets the alpha of the activity's window behind the popup, from 0 (clear) to 1 (normal).
     */
    public static void darkenBackground(float alpha, Context context) {
        // A non-Activity context has no window to change, so nothing happens.
        if (!(context instanceof Activity)) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        // Changes the window's layout params and applies them with setAttributes; alpha 0.5 draws
        // the window at half opacity and 1 restores it.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }
}
