/*
 * Base for fragment-hosting activities. Unlike the other base activities, it applies no
 * ImmersionBar styling and adds nothing to onCreate or onResume beyond the framework calls.
 */
package com.gartevik.sharecat.base;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.ImmersionBar;

public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Never assigned in this class, so it stays null unless a subclass sets it.
     */
    protected ImmersionBar mImmersionBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //隐藏底部虚拟键
    private void hideVirtualKey() {
        Window w=getWindow();
        WindowManager.LayoutParams lp=w.getAttributes();
        lp.systemUiVisibility=View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        w.setAttributes(lp);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
