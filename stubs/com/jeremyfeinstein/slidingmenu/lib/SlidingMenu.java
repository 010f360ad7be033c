// Stand-in for the SlidingMenu library's SlidingMenu view, written for this project: a layout that
// holds a behind view (the menu) under an above view (the screen's content). showMenu slides the
// above view aside so that behindOffset of it stays in sight; showContent, a tap on that part or a
// swipe to the left slides it back; with TOUCHMODE_FULLSCREEN a swipe to the right opens the menu.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private static final int DURATION_MS = 250;

	private View mBehind;
	private View mAbove;
	private int mBehindOffset;
	private float mFadeDegree;
	private boolean mFadeEnabled;
	private float mBehindScrollScale;
	private int mTouchModeAbove;
	private Drawable mShadow;
	private boolean mMenuShowing;
	private float mDownX, mDownY;
	private boolean mSlid;
	private final int mTouchSlop;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** The screen's content, shown above the menu. */
	public void setContent(View view) {
		if (mAbove != null) {
			removeView(mAbove);
		}
		mAbove = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The menu, under the content and hidden until showMenu. */
	public void setMenu(View view) {
		if (mBehind != null) {
			removeView(mBehind);
		}
		mBehind = view;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.rightMargin = mBehindOffset;
		addView(view, 0, params);
		view.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
	}

	/** LEFT is the only side this stand-in has: the menu lies on the left. */
	public void setMode(int mode) {
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		if (mBehind != null) {
			((LayoutParams) mBehind.getLayoutParams()).rightMargin = mBehindOffset;
			mBehind.requestLayout();
		}
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void showMenu(boolean animate) {
		slide(true, animate);
	}

	public void showContent() {
		slide(false, true);
	}

	private void slide(final boolean open, boolean animate) {
		mMenuShowing = open;
		if (mAbove == null || mBehind == null) {
			return;
		}
		int menuWidth = getWidth() - mBehindOffset;
		float aboveTo = open ? menuWidth : 0;
		float behindTo = open ? 0 : -mBehindScrollScale * menuWidth;
		float alphaTo = open || !mFadeEnabled ? 1 : 1 - mFadeDegree;
		if (open && mBehind.getVisibility() != VISIBLE) {
			mBehind.setTranslationX(-mBehindScrollScale * menuWidth);
			mBehind.setAlpha(mFadeEnabled ? 1 - mFadeDegree : 1);
			mBehind.setVisibility(VISIBLE);
		}
		Runnable end = new Runnable() {
			public void run() {
				mBehind.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
				invalidate();
			}
		};
		if (animate) {
			mAbove.animate().translationX(aboveTo).setDuration(DURATION_MS).withEndAction(end);
			mBehind.animate().translationX(behindTo).alpha(alphaTo).setDuration(DURATION_MS);
		} else {
			mAbove.setTranslationX(aboveTo);
			mBehind.setTranslationX(behindTo);
			mBehind.setAlpha(alphaTo);
			end.run();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mMenuShowing && mAbove != null) {
			mAbove.setTranslationX(w - mBehindOffset);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShadow != null && mAbove != null && mAbove.getX() > 0) {
			int edge = (int) mAbove.getX();
			mShadow.setBounds(edge - mShadow.getIntrinsicWidth(), 0, edge, getHeight());
			mShadow.draw(canvas);
		}
	}

	private boolean onContent(float x) {
		return mAbove != null && x >= mAbove.getX();
	}

	private boolean isSwipe(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		return Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
				&& (mMenuShowing ? dx < 0 : mTouchModeAbove == TOUCHMODE_FULLSCREEN && dx > 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			return mMenuShowing && onContent(mDownX);
		case MotionEvent.ACTION_MOVE:
			return isSwipe(ev);
		default:
			return false;
		}
	}

	/** A swipe slides the menu once a gesture; a tap on the content in sight closes it. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			boolean tap = ev.getActionMasked() == MotionEvent.ACTION_UP && mMenuShowing && onContent(mDownX);
			if (!mSlid && (isSwipe(ev) || tap)) {
				mSlid = true;
				slide(!mMenuShowing, true);
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void down(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mSlid = false;
	}
}
