package com.obrevio.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows a page at its bitmap's size with the four crop corners joined; each corner can be dragged.
 * The corners are in the bitmap's pixels, in the order top-left, top-right, bottom-right,
 * bottom-left (the caller names them left, top, right, bottom).
 */
public class CropImageView3 extends View {
	Bitmap bitmap;
	Point[] found;
	Point[] points;
	int moving = -1;
	float radius;
	Paint linePaint;
	Paint cornerPaint;

	public CropImageView3(Context context, Bitmap bitmap, Point left, Point top, Point right,
			Point bottom) {
		super(context);
		this.bitmap = bitmap;
		found = new Point[] { left, top, right, bottom };
		points = new Point[4];
		initPoint2();
		float density = getResources().getDisplayMetrics().density;
		radius = 30 * density;
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(Color.rgb(34, 94, 154));
		linePaint.setStrokeWidth(2 * density);
		cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		cornerPaint.setColor(Color.rgb(34, 94, 154));
		cornerPaint.setAlpha(160);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bitmap, 0, 0, null);
		for (int i = 0; i < 4; i++) {
			Point a = points[i];
			Point b = points[(i + 1) % 4];
			canvas.drawLine(a.x, a.y, b.x, b.y, linePaint);
		}
		for (int i = 0; i < 4; i++) {
			canvas.drawCircle(points[i].x, points[i].y, radius / 2, cornerPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = Math.max(0, Math.min(bitmap.getWidth(), (int) event.getX()));
		int y = Math.max(0, Math.min(bitmap.getHeight(), (int) event.getY()));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Picks the nearest corner within the radius; a touch away from all corners is not
			// taken.
			moving = -1;
			double nearest = radius;
			for (int i = 0; i < 4; i++) {
				double d = Math.hypot(points[i].x - event.getX(), points[i].y - event.getY());
				if (d <= nearest) {
					nearest = d;
					moving = i;
				}
			}
			return moving != -1;
		case MotionEvent.ACTION_MOVE:
			if (moving != -1) {
				points[moving].set(x, y);
				invalidate();
			}
			return moving != -1;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			moving = -1;
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** Puts the corners on the whole image. */
	public void initPoint() {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		points = new Point[] { new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h) };
		invalidate();
	}

	/** Puts the corners back on the ones the view was made with. */
	public void initPoint2() {
		for (int i = 0; i < 4; i++) {
			points[i] = new Point(found[i]);
		}
		invalidate();
	}

	/** The corners' x,y in the bitmap's pixels, top-left first, clockwise. */
	public int[] getPoint() {
		int[] data = new int[8];
		for (int i = 0; i < 4; i++) {
			data[2 * i] = points[i].x;
			data[2 * i + 1] = points[i].y;
		}
		return data;
	}

	/** [width, height] of the page the corners cut, as LibImgFun.Transfer sizes it. */
	public ArrayList<Integer> getMax() {
		int[] size = LibImgFun.pageSize(getPoint());
		ArrayList<Integer> max = new ArrayList<Integer>();
		max.add(size[0]);
		max.add(size[1]);
		return max;
	}

	public void clear() {
		bitmap = null;
	}
}
