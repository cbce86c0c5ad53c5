package com.obrevio.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.obrevio.tinyscanfree.R;

/**
 * The page strip. A row is picked up by its move handle (shown while the strip is edited); a copy
 * of it follows the finger while the adapter moves the row to the position under the finger, and
 * on release the adapter shows the row again and renames the files to the new order.
 */
public class DragListView extends ListView {
	private int dragPosition = INVALID_POSITION;
	private Bitmap dragBitmap;
	private int dragY;
	private int dragOffset;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				View item = getChildAt(position - getFirstVisiblePosition());
				View move = item.findViewById(R.id.photo_item_move);
				Rect rect = new Rect();
				move.getDrawingRect(rect);
				offsetDescendantRectToMyCoords(move, rect);
				if (move.getVisibility() == View.VISIBLE && rect.contains(x, y)) {
					dragBitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
					item.draw(new Canvas(dragBitmap));
					dragOffset = y - item.getTop();
					dragY = y;
					dragPosition = position;
					// update(position, position) leaves the list as it is and hides the held row
					// until the drop.
					DragListAdapter adapter = (DragListAdapter) getAdapter();
					adapter.showDropItem(false);
					adapter.update(position, position);
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		DragListAdapter adapter = (DragListAdapter) getAdapter();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			dragY = (int) ev.getY();
			int position = pointToPosition((int) ev.getX(), dragY);
			if (position != INVALID_POSITION && position != dragPosition) {
				adapter.update(dragPosition, position);
				dragPosition = position;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragPosition = INVALID_POSITION;
			dragBitmap = null;
			adapter.showDropItem(true);
			adapter.updateList();
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, 0, dragY - dragOffset, null);
		}
	}
}
