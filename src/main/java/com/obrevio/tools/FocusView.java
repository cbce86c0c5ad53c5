/*
 * Draws one of three bitmaps centred on (x, y): bitmap1 when focused and successful, bitmap2 when
 * focused and not successful, and bitmap otherwise. setFocus changes the state and triggers a
 * redraw. setPosition only stores the point, which takes effect on the next draw.
 */
package com.obrevio.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.obrevio.tinyscanfree.R;

public class FocusView extends View {
	boolean isFocus = false;
	boolean successed = false;
	Bitmap bitmap;
	Bitmap bitmap1;
	Bitmap bitmap2;
	int x = 0;
	int y = 0;

	public FocusView(Context context) {
		super(context);
		bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.bai);
		bitmap1=BitmapFactory.decodeResource(getResources(),  R.drawable.lv);
		bitmap2=BitmapFactory.decodeResource(getResources(),  R.drawable.red);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isFocus&&successed) {
			// Half the width and height are subtracted to centre the image, so a 40-pixel-wide
			// bitmap at x = 100 is drawn from x = 80.
			canvas.drawBitmap(bitmap1, x-bitmap1.getWidth()/2, y-bitmap1.getHeight()/2, null);
		}else if (isFocus&&!successed) {
			canvas.drawBitmap(bitmap2, x-bitmap2.getWidth()/2, y-bitmap2.getHeight()/2, null);
		}else {
			canvas.drawBitmap(bitmap, x-bitmap.getWidth()/2, y-bitmap.getHeight()/2, null);
		}
	}

	/**
	 * No invalidate here, so the move shows only after setFocus or another redraw.
	 */
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
	public void setFocus(boolean isFocus, boolean successed){
		this.isFocus = isFocus;
		this.successed = successed;
		invalidate();
	}
}
