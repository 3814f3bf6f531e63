/*
 * Holds pan and zoom values as an Observable. A setter marks the state changed only when the new
 * value differs from the old one. Observers still hear nothing until some caller invokes
 * notifyObservers.
 */
package com.example.utils;

import java.util.Observable;

/**
 * 缩放状态：平移（图片上的相对位置，0.5 为中心）与缩放倍数，改变后由 notifyObservers 通知视图
 */
public class ZoomState extends Observable {
	private float mPanX;
	private float mPanY;
	private float mZoom;

	public float getPanX() {
		return mPanX;
	}

	public float getPanY() {
		return mPanY;
	}

	public float getZoom() {
		return mZoom;
	}

	public void setPanX(float panX) {
		// An equal value leaves the changed flag untouched, so a notifyObservers after only no-op
		// sets reaches no observer.
		if (panX != mPanX) {
			mPanX = panX;
			setChanged();
		}
	}

	public void setPanY(float panY) {
		if (panY != mPanY) {
			mPanY = panY;
			setChanged();
		}
	}

	public void setZoom(float zoom) {
		if (zoom != mZoom) {
			mZoom = zoom;
			setChanged();
		}
	}
}
