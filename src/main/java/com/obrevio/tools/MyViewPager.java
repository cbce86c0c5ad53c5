/*
 * Decides per touch move whether the pager takes a horizontal drag or leaves it to the current
 * zoomable image. On down it records x, and on move it compares the new x to that to get the drag
 * direction. The image keeps the drag when rotation mode is on, or when it is zoomed past minimum
 * scale and can still scroll that way. setImage must be called before the first move, because
 * image is used without a null check.
 */
package com.obrevio.tools;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class MyViewPager extends ViewPager{

	private float oldX;
	private ImageViewTouch image;
	private boolean isRotate = false;
	
	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
		boolean intercept = false;
		float newX = 0;
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			oldX = motionEvent.getX();
			intercept = super.onInterceptTouchEvent(motionEvent);
			break;

		case MotionEvent.ACTION_MOVE:
			newX = motionEvent.getX();
			// While rotating, or while a zoomed image can still scroll, the pager does not intercept
			if(newX >= oldX){
				if(isRotate){
					// Breaking here leaves intercept false, so the child keeps every move while
					// rotation mode is on.
					break;
				}
				intercept = image.getScale() > image.getMinScale() && image.canScroll(1)?false:super.onInterceptTouchEvent(motionEvent);
			}else{
				if(isRotate){
					break;
				}
				intercept = image.getScale() > image.getMinScale() && image.canScroll(-1)?false:super.onInterceptTouchEvent(motionEvent);
			}
			break;
		default:
			intercept = super.onInterceptTouchEvent(motionEvent);
			break;
		}
		return intercept;
	}

	public void setImage(ImageViewTouch image) {
		this.image = image;
	}

	public boolean isRotate() {
		return isRotate;
	}

	public void setRotate(boolean isRotate) {
		this.isRotate = isRotate;
	}
	
}
