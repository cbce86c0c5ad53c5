package com.obrevio.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * A grid of pages. When its DragGridAdapter is not in batch mode, a long press picks a page up,
 * the page follows the finger, and letting go over another page moves it to that place.
 */
public class DragGridView extends GridView {
	private int dragPosition = INVALID_POSITION;
	private View dragItem;
	private Bitmap dragBitmap;
	private boolean isDrag = false;
	private int downX;
	private int downY;
	private int moveX;
	private int moveY;
	// Where the finger holds the page, from the page's top left corner.
	private int offsetX;
	private int offsetY;
	private int touchSlop;

	public DragGridView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private Runnable longPress = new Runnable() {

		@Override
		public void run() {
			startDrag();
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		// While a page is held, the touch only moves it: neither the grid nor the page sees it.
		if (isDrag) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				moveX = x;
				moveY = y;
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				stopDrag(pointToPosition(x, y));
				break;
			case MotionEvent.ACTION_CANCEL:
				stopDrag(INVALID_POSITION);
				break;
			default:
				break;
			}
			return true;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			dragPosition = pointToPosition(x, y);
			if (dragPosition != INVALID_POSITION && getAdapter() instanceof DragGridAdapter && !((DragGridAdapter) getAdapter()).isbatch) {
				postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger that moves before the long press scrolls the grid instead.
			if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
				removeCallbacks(longPress);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPress);
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startDrag() {
		dragItem = getChildAt(dragPosition - getFirstVisiblePosition());
		if (dragItem == null) {
			return;
		}
		dragBitmap = Bitmap.createBitmap(dragItem.getWidth(), dragItem.getHeight(), Bitmap.Config.ARGB_8888);
		dragItem.draw(new Canvas(dragBitmap));
		offsetX = downX - dragItem.getLeft();
		offsetY = downY - dragItem.getTop();
		moveX = downX;
		moveY = downY;
		dragItem.setVisibility(View.INVISIBLE);
		isDrag = true;
		// The grid and the page under the finger let go of the touch, so neither scrolls nor
		// clicks when it ends.
		MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, downX, downY, 0);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
		getParent().requestDisallowInterceptTouchEvent(true);
		invalidate();
	}

	/**
	 * Puts the held page down; over another page it moves there.
	 */
	private void stopDrag(int dropPosition) {
		isDrag = false;
		dragItem.setVisibility(View.VISIBLE);
		dragItem = null;
		dragBitmap = null;
		if (dropPosition != INVALID_POSITION && dropPosition != dragPosition) {
			((DragGridAdapter) getAdapter()).update(dragPosition, dropPosition);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isDrag) {
			canvas.drawBitmap(dragBitmap, moveX - offsetX, moveY - offsetY, null);
		}
	}

}
