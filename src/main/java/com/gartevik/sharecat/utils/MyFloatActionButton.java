/*
 * A TextView the user can drag around within the screen. onMeasure caches its own size and the
 * screen size, and onTouchEvent uses them to keep the view inside the screen while moving it. A
 * touch with no move event later than 200 ms after the press counts as a click and posts an
 * EventMessage of type 110 on EventBus.
 */
package com.gartevik.sharecat.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

/**
 * 自定义可拖动的按钮（文字按钮，背景为图片）
 */

public class MyFloatActionButton extends TextView {
	
	private int screenWidth;
	private int screenHeight;
	private float downX;
	private float downY;
	/**
	 * Set by the first move event later than 200 ms after the press, even if the finger moved less
	 * than 10 px; it suppresses the click on release.
	 */
	boolean isLongClick;
	private int width;
	private int height;
	private Context context;

	// 是否处于拖动状态，拖动状态为true
	private boolean isDrag = false;
	long timeMove;
	long timeDown;
	public MyFloatActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public boolean isDrag() {
		return isDrag;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 计算出控件的高与宽
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		// 当前屏幕的宽与高
		screenWidth = ScreenUtils.getScreenWidth(context);
		screenHeight = ScreenUtils.getScreenHeight(context);

	}

	public int getStatusBarHeight() {
		int result = 0;
		// getIdentifier returns 0 if the dimension is absent, and getDimensionPixelSize then
		// throws Resources.NotFoundException.
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		result = getResources().getDimensionPixelSize(resourceId);
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The superclass's result is ignored: an enabled view always returns true, which consumes
		// every event of the gesture.
		super.onTouchEvent(event);

		if (isEnabled()) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			    timeDown = System.currentTimeMillis();
				isDrag = false;
				downX = event.getX();
				downY = event.getY();
				isLongClick=false;
				break;
			case MotionEvent.ACTION_MOVE:

				timeMove = System.currentTimeMillis();
				// Moves within the first 200 ms are ignored, e.g. down at 0 ms and a move of (15,
				// 3) at 250 ms starts a drag and shifts the view 15 px right and 3 px down.
				if(timeMove-timeDown>200) {
					isLongClick = true;
					float moveX = event.getX() - downX;
					float moveY = event.getY() - downY;
					// 判断手指移动距离大于10的时候，视为拖动状态。
					if (Math.abs(moveX) > 10 || Math.abs(moveY) > 10) {
						isDrag = true;
						// 将位置移到手指的位置，实现拖动效果
						int left = (int) (getLeft() + moveX);
						int right = left + width;
						int top = (int) (getTop() + moveY);
						int bottom = top + height;
						// The view is clamped to the screen, e.g. width 100 on a 1080 px screen
						// with left 1000 gives right 1100, corrected to right 1080 and left 980.
						if (left < 0) {
							left = 0;
							right = left + width;
						} else if (right > screenWidth) {
							right = screenWidth;
							left = right - width;
						}
						if (top < 0) {
							top = 0;
							bottom = top + height;
						} else if (bottom > screenHeight) {
							bottom = screenHeight;
							top = bottom - height;
						}
						layout(left, top, right, bottom);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// 未长按时视为点击事件
				if (! isLongClick) {
					EventMessage mEventMessage = new EventMessage(110, "");
					EventBus.getDefault().post(mEventMessage);
				}
				setPressed(false);

				break;
			case MotionEvent.ACTION_CANCEL:
				setPressed(false);
				break;
			}
			return true;
		} else {
			return false;
		}
	}



}
