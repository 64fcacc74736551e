/*
 * Base class for plain activities that styles the system bars as soon as the activity is created.
 * In onCreate it hands this activity to ImmersionBar, which makes the status and navigation bars
 * transparent, draws content behind them and turns on keyboard handling. Subclasses must implement
 * initView and initData, and moveTaskToBack always acts as if it were called with true.
 */
package com.gartevik.sharecat.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.gyf.immersionbar.ImmersionBar;
import com.gartevik.sharecat.R;

public abstract class BaseActivity extends Activity {

    /**
     * Set in onCreate and kept so subclasses can chain further calls on the same ImmersionBar. It
     * is null until onCreate has run.
     */
    protected ImmersionBar mImmersionBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImmersionBar();
    }
    /**
     * Neither method is called by this class, so each subclass must call them itself.
     */
    abstract protected void initView();
    abstract protected void initData();

    //隐藏底部虚拟键
    private void hideVirtualKey() {
        Window w=getWindow();
        WindowManager.LayoutParams lp=w.getAttributes();
        lp.systemUiVisibility=View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        w.setAttributes(lp);
    }

    //始终按根任务处理，直接移到后台
    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        // The nonRoot argument is ignored. Passing true lets the call move the whole task to the
        // background even when this activity is not the root of the task.
        return super.moveTaskToBack(true);
    }

    private void initImmersionBar(){
                mImmersionBar = ImmersionBar.with(this);
                mImmersionBar
                .keyboardEnable(true)
                        .fitsSystemWindows(false)
                        .autoDarkModeEnable(true) //自动状态栏字体和导航栏图标变色，必须指定状态栏颜色和导航栏颜色才可以自动变色
                        .statusBarDarkFont(false)
                .statusBarColor(R.color.colorTransparent)     //状态栏颜色，不写默认透明色
                .navigationBarColor(R.color.colorTransparent) //导航栏颜色，不写默认黑色
                .flymeOSStatusBarFontColor(R.color.colorWhite)  //修改flyme OS状态栏字体颜色
                .init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
