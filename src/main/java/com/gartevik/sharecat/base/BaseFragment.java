/*
 * Base fragment that, on creation, sets up ImmersionBar for itself with the same style as the base
 * activities. That style means transparent status and navigation bars, no fitting to system
 * windows, keyboard handling, a non-dark status font with auto dark mode, and white Flyme status
 * text.
 */
package com.gartevik.sharecat.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;
import com.gartevik.sharecat.R;

public class BaseFragment extends Fragment {
    /**
     * Package-private, so only code in this package can reach it. It is assigned in onCreate.
     */
    ImmersionBar mImmersionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImmersionBar();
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
                .flymeOSStatusBarFontColor(R.color.colorWhite)
        .init();

    }
}
