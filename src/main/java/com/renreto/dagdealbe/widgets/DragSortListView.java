/*
 * Follows one touch gesture at a time: the press records the row and its x position, the release
 * reports either a remove or a drop, and a cancel forgets the press. Every event still reaches
 * ListView, so scrolling and item clicks work as usual.
 */
package com.renreto.dagdealbe.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView whose rows are ordered by touch: a drag from one row to another hands both positions
 * to the DropListener, and a sideways fling over more than half the width hands the row to the
 * RemoveListener.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		public void drop(int from, int to);
	}

	public interface RemoveListener {
		public void remove(int which);
	}

	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	/**
	 * INVALID_POSITION when no press is open or the press fell outside every row; the release then
	 * reports nothing.
	 */
	private int mDragFrom = INVALID_POSITION;
	private float mDownX;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDragFrom = pointToPosition((int) ev.getX(), (int) ev.getY());
			mDownX = ev.getX();
			// Keeps a surrounding ScrollView from taking over the drag
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			if (mDragFrom != INVALID_POSITION) {
				// The sideways distance is checked before the drop: with a width of 480 the limit
				// is 240, so a release 250 pixels to the side removes the row wherever it lands.
				if (Math.abs(ev.getX() - mDownX) > getWidth() / 2) {
					if (mRemoveListener != null)
						mRemoveListener.remove(mDragFrom);
				} else {
					int to = pointToPosition((int) ev.getX(), (int) ev.getY());
					// A release on the same row or outside all rows reports no drop.
					if (mDropListener != null && to != INVALID_POSITION && to != mDragFrom)
						mDropListener.drop(mDragFrom, to);
				}
			}
			mDragFrom = INVALID_POSITION;
			break;
		case MotionEvent.ACTION_CANCEL:
			mDragFrom = INVALID_POSITION;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
