/*
 * Draws a bitmap scaled and positioned from an observed ZoomState and redraws whenever that state
 * notifies. Nothing is drawn until both setImage and setZoomState have been called.
 */
package com.example.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * 按 ZoomState 的缩放倍数和平移位置绘制图片；缩放为 1 时图片完整地居中显示
 */
public class ZoomView extends View implements Observer {
	private Bitmap mBitmap;
	private ZoomState mState;
	/**
	 * FILTER_BITMAP_FLAG smooths the bitmap when it is scaled up or down.
	 */
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final RectF mRectDst = new RectF();

	public ZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	public void setZoomState(ZoomState state) {
		// Detaches from the previous state first, so a replaced state no longer triggers redraws
		// of this view.
		if (mState != null) {
			mState.deleteObserver(this);
		}
		mState = state;
		mState.addObserver(this);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null || mState == null) {
			return;
		}
		int bw = mBitmap.getWidth();
		int bh = mBitmap.getHeight();
		// The base scale fits the whole bitmap inside the view. Example: a 200x100 bitmap in a
		// 400x400 view gives min(2, 4) = 2, which is then multiplied by the zoom.
		float scale = Math.min((float) getWidth() / bw, (float) getHeight() / bh)
				* mState.getZoom();
		// The pan fraction of the scaled bitmap is placed at the view centre. Example: panX 0.5
		// with that bitmap at scale 2 gives left = 200 - 0.5*400 = 0, so the bitmap is centred.
		float left = getWidth() / 2f - mState.getPanX() * bw * scale;
		float top = getHeight() / 2f - mState.getPanY() * bh * scale;
		mRectDst.set(left, top, left + bw * scale, top + bh * scale);
		canvas.drawBitmap(mBitmap, null, mRectDst, mPaint);
	}

	/**
	 * Every notification from the state triggers a redraw; the data argument is ignored.
	 */
	public void update(Observable observable, Object data) {
		invalidate();
	}
}
