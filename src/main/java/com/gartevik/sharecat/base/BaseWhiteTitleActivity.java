/*
 * Base for plain activities that applies the same ImmersionBar setup as BaseActivity in onCreate.
 * That setup means transparent status and navigation bars, content drawn behind them, a non-dark
 * status font with auto dark mode, keyboard handling and white Flyme status text. Subclasses
 * supply initView and initData, and moveTaskToBack is forced to move the whole task.
 */
package com.gartevik.sharecat.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.gyf.immersionbar.ImmersionBar;
import com.gartevik.sharecat.R;

public abstract class BaseWhiteTitleActivity extends Activity {

    /**
     * Holds the ImmersionBar configured in onCreate, so subclasses can chain further calls on it.
     * It is null before then.
     */
    protected ImmersionBar mImmersionBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, so the bar style is in place before the rest of a
        // subclass's onCreate body runs.
        initImmersionBar();
    }

    //隐藏底部虚拟键
    private void hideVirtualKey() {
        Window w=getWindow();
        WindowManager.LayoutParams lp=w.getAttributes();
        lp.systemUiVisibility= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        w.setAttributes(lp);
    }
    /**
     * Not called by this class, so subclasses must call them themselves.
     */
    abstract protected void initView();
    abstract protected void initData();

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

    //始终按根任务处理，直接移到后台
    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        // nonRoot is ignored. Passing true makes the call succeed from any activity in the task
        // and sends the whole task to the background.
        return super.moveTaskToBack(true);
    }
}
