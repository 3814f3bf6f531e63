/*
 * Turns touches on a view into zoom and pan changes on a shared ZoomState, calling notifyObservers
 * after each change so observers can redraw. With one finger, a double tap switches zoom between
 * 4.2 and 1.5, and a drag shifts the pan within fixed bounds. With two fingers, pinching zooms by
 * the change in distance between them. setZoomState must be called before touches arrive.
 */
package com.example.utils;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ZoomListener implements View.OnTouchListener {
	private static final String TAG = "SimpleZoomListener";

	public enum ControlType {
		PAN, ZOOM
	}

	private ZoomState mState;
	private long firstTouchTime;
	private long secondTouchTime;
	private float mX;
	private float mY;
	private float mGap;

	private boolean isbig = false;

	/**
	 * Counts the taps left before a double tap completes. The first tap brings it to 1 and the
	 * second to 0, and a tap more than 500 ms after the first sets it back to 2.
	 */
	private int count = 2;

	public ZoomListener() {
	}

	public void setZoomState(ZoomState state) {
		mState = state;
	}

	public void setControlType(ControlType controlType) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();

		int pointCount = event.getPointerCount();

		// onetouch
		if (pointCount == 1) {

			float x = event.getX();
			float y = event.getY();

			switch (action) {
			// 手指压下屏幕
			case MotionEvent.ACTION_DOWN:
				Log.i(TAG, "press down");
				// 距上次点击超过500毫秒则重置计数
				if (firstTouchTime != 0
						&& (getCurrentTime() - firstTouchTime > 500)) {
					firstTouchTime = 0;
					count = 2;
				}
				if (!isbig) {
					count--;
					if (count > 0) {
						firstTouchTime = getCurrentTime();
					} else if (count == 0) {
						// 记录第二次点击时间
						secondTouchTime = getCurrentTime();
						// 输出两次点击时间间隔毫秒
						System.out.println(secondTouchTime - firstTouchTime
								+ "ms");
						// Example: taps at 0 and 150 ms give 150, which is within 220, so zoom
						// jumps to 4.2.
						if (secondTouchTime - firstTouchTime <= 220) {
							mState.setZoom(4.2f);
							mState.notifyObservers();
							isbig = true;
						}
					}

				} else {
					count--;
					if (count > 0) {
						firstTouchTime = getCurrentTime();
						System.out.println(firstTouchTime + "--s--");
					}
					if (count == 0) {
						// 记录第二次点击时间
						secondTouchTime = getCurrentTime();
						// 输出两次点击时间间隔毫秒
						System.out.println(secondTouchTime - firstTouchTime
								+ "ms");
						if (secondTouchTime - firstTouchTime <= 220) {
							mState.setZoom(1.5f);
							mState.notifyObservers();
							isbig = false;
						}
					}
				}
				mX = x;
				mY = y;
				break;
			// 滑动
			case MotionEvent.ACTION_MOVE:
				// Scales finger movement to pan units. With an 880-pixel-wide view, a 108-pixel
				// drag gives dx 0.1.
				float dx = (x - mX) / (v.getWidth() + 200);
				float dy = (y - mY) / (v.getHeight() + 1000);
				float panX = mState.getPanX() - dx;
				float panY = mState.getPanY() - dy;
				if ((panX < 0.12f) || (panX > 0.88f)||(panY < 0.10f)||(panY > 0.9f)) {
					// An out-of-range move is dropped without updating mX and mY, so the next move
					// is measured from the last accepted point.
					break;
				}
				mState.setPanX(panX);
				mState.setPanY(panY);
				mState.notifyObservers();
				mX = x;
				mY = y;
				break;
			}
		}

		// Two touches
		if (pointCount == 2) {
			float x0 = event.getX(0);
			float y0 = event.getY(0);
			float x1 = event.getX(1);
			float y1 = event.getY(1);
			float gap = getGap(x0, x1, y0, y1);

			switch (action) {
			case MotionEvent.ACTION_POINTER_2_DOWN:
			case MotionEvent.ACTION_POINTER_1_DOWN:
				mGap = gap;
				break;
			case MotionEvent.ACTION_MOVE:
				float dGap = (gap - mGap) / mGap;
				// Zoom grows as 5 raised to the relative gap change. Spreading from 100 to 110
				// pixels gives dGap 0.1 and a factor near 1.17.
				mState.setZoom(mState.getZoom() * (float) Math.pow(5, dGap));
				mState.notifyObservers();
				mGap = gap;
				break;
			case MotionEvent.ACTION_POINTER_2_UP:
				// The remaining finger becomes the drag anchor, so a following one-finger move
				// does not jump.
				mX = x0;
				mY = y0;
				break;
			case MotionEvent.ACTION_POINTER_1_UP:
				mX = x1;
				mY = y1;
				break;

			}

		}
		return true;
	}

	private long getCurrentTime() {

		return System.currentTimeMillis();
	}

	private float getGap(float x0, float x1, float y0, float y1) {
		return (float) Math.pow((Math.pow((x0 - x1), 2) + Math.pow((y0 - y1), 2)),
				0.5);
	}
}
