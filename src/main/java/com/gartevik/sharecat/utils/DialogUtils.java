package com.gartevik.sharecat.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gartevik.sharecat.R;

/**
 * Prompts with one or two buttons (layout dialog_common). One instance for the app, and it keeps
 * the prompt on screen, so callers can ask isShow() before putting up another.
 */
public class DialogUtils {

    private static DialogUtils dialogUtils;

    private Dialog dialog;

    private DialogUtils() {
    }

    public static synchronized DialogUtils getInstance() {
        if (dialogUtils == null) {
            dialogUtils = new DialogUtils();
        }
        return dialogUtils;
    }

    /**
     * Answers of a prompt: successful for the confirming (right or only) button, failure for the
     * left one, dismiss whenever the prompt closes, by a button or by Back.
     */
    public interface DialogForTwoBtnCallBack {
        void successful();

        void failure();

        void dismiss();
    }

    /**
     * Whether a prompt of this class is on screen.
     */
    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * A prompt with one button labelled buttonText. An empty title is not shown; an empty content
     * keeps the layout's own text.
     */
    public void showDialog(Context context, String title, String content, String buttonText,
                           final DialogForTwoBtnCallBack callBack) {
        show(context, title, content, null, buttonText, callBack);
    }

    /**
     * A prompt with content and two buttons: leftText (failure) and rightText (successful).
     */
    public void showDialogForTwoBtn(Context context, String content, String leftText, String rightText,
                                    final DialogForTwoBtnCallBack callBack) {
        show(context, "", content, leftText, rightText, callBack);
    }

    /**
     * The left button shows only with a text.
     */
    private void show(Context context, String title, String content, String leftText, String rightText,
                      final DialogForTwoBtnCallBack callBack) {
        if (!prepare(context, title, content, callBack)) {
            return;
        }
        TextView left = dialog.findViewById(R.id.btn_left);
        TextView right = dialog.findViewById(R.id.btn_right);
        if (leftText == null) {
            left.setVisibility(View.GONE);
        }
        left.setText(leftText);
        right.setText(rightText);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.failure();
                }
                close();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.successful();
                }
                close();
            }
        });
        dialog.show();
    }

    /**
     * Builds the dialog with title and content; false when it cannot be shown (no context, or
     * the activity is closing). A prompt still on screen is replaced.
     */
    private boolean prepare(Context context, String title, String content, final DialogForTwoBtnCallBack callBack) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return false;
        }
        close();
        final Dialog newDialog = new Dialog(context, R.style.dialog1);
        newDialog.setContentView(R.layout.dialog_common);
        newDialog.setCancelable(true);
        newDialog.setCanceledOnTouchOutside(false);
        TextView titleText = newDialog.findViewById(R.id.dialog_title);
        TextView contentText = newDialog.findViewById(R.id.dialog_content);
        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
        newDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dialog == newDialog) {
                    dialog = null;
                }
                if (callBack != null) {
                    callBack.dismiss();
                }
            }
        });
        dialog = newDialog;
        return true;
    }

    private void close() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
