/*
 * Adds drag-to-reorder and swipe-to-remove to a list, and reports results through DropListener and
 * RemoveListener, which the owner sets. The list never changes its own adapter.
 * onInterceptTouchEvent decides on ACTION_DOWN whether a drag starts and records dragPos and the
 * start point. onTouchEvent then moves that row and, on release, reports a remove or a drop.
 */
package com.EvdaDor.Pro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows are dragged by their grabber, the icon at the start of the row.
 * Releasing a dragged row over another row drops it there; sliding it sideways past half the
 * list's width removes it instead.
 */
public class TouchListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener dropListener;
	private RemoveListener removeListener;

	// Position of the row being dragged, or INVALID_POSITION when none is
	private int dragPos = INVALID_POSITION;
	/**
	 * Where the drag began; the row's translation and the sideways distance are both measured from
	 * here.
	 */
	private float startX, startY;

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		dropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		removeListener = l;
	}

	/**
	 * A press on a row's grabber takes the gesture from the rows, so this list drags it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (pos != INVALID_POSITION) {
				// getChildAt counts laid-out rows only, so the adapter position becomes a child
				// index by subtracting the first visible position.
				View grabber = getChildAt(pos - getFirstVisiblePosition()).findViewById(R.id.icon);
				// Only a touch left of the grabber's right edge starts a drag; anywhere else the
				// row handles the touch as usual.
				if (grabber != null && ev.getX() < grabber.getRight()) {
					dragPos = pos;
					startX = ev.getX();
					startY = ev.getY();
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPos == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		View row = getChildAt(dragPos - getFirstVisiblePosition());
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The dragged row follows the finger
			row.setTranslationX(ev.getX() - startX);
			row.setTranslationY(ev.getY() - startY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			row.setTranslationX(0);
			row.setTranslationY(0);
			int from = dragPos;
			// dragPos is cleared before any listener runs, so both a cancelled and a finished
			// gesture leave the list ready for the next drag.
			dragPos = INVALID_POSITION;
			if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
				break;
			}
			// Example: on a 400-pixel-wide list, a release more than 200 pixels left or right of
			// the start removes the row; anything less is a drop.
			if (Math.abs(ev.getX() - startX) > getWidth() / 2) {
				if (removeListener != null) {
					removeListener.remove(from);
				}
			} else {
				// The drop target is the row under the finger, found at the grabber's column
				int to = pointToPosition((int) startX, (int) ev.getY());
				if (to != INVALID_POSITION && dropListener != null) {
					dropListener.drop(from, to);
				}
			}
			break;
		}
		return true;
	}
}
