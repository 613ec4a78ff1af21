/*
 * Draws a list of texts as a turning wheel. Its position is currentItem plus a pixel offset. Touch
 * scrolls and the Scroller's fling both go through scrollRows, which moves the offset and steps
 * currentItem whenever it passes half a row, clamping at the ends. Every step goes through
 * changeItem, which tells the listeners, and onDraw reads currentItem and offset to place the
 * texts. An adapter must be set before the view is drawn, touched or given an item.
 */
package com.rendalin.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A vertical wheel of texts: shows visibleItems rows centred on the current item, whose row is
 * highlighted. Dragging or flinging turns it; every change of the current item is told to the
 * listeners with the old and the new index.
 */
public class WheelView extends View {

	private AbstractWheelAdapter adapter;
	/**
	 * Rows shown at once; the view height is split evenly among them.
	 */
	private int visibleItems = 5;
	private int currentItem = 0;
	/** How far (in pixels) the rows are moved up from their rest place; stays within half a row. */
	private float offset = 0;
	private ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint centerPaint = new Paint();
	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * The Scroller position already applied, so computeScroll moves only by the difference.
	 */
	private int lastScrollY;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		textPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setColor(Color.argb(0x40, 0x2b, 0x4c, 0x7e));
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			public boolean onDown(MotionEvent e) {
				// A new touch stops a running fling at once.
				scroller.forceFinished(true);
				return true;
			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is positive when the finger moves up, which moves the rows up toward
				// later items.
				scrollRows(distanceY);
				return true;
			}

			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated so an upward fling moves toward later items. E.g. with 10
				// items, current 3, offset 0 and 40 px rows, the fling may travel from -120 to 240
				// pixels, just reaching row 0 or row 9.
				float h = itemHeight();
				// The fling starts from 0, so lastScrollY is reset to match.
				lastScrollY = 0;
				// Bounded so the fling stops on the first or the last row.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0,
						(int) (-currentItem * h - offset),
						(int) ((adapter.getItemsCount() - 1 - currentItem) * h - offset));
				invalidate();
				return true;
			}
		});
	}

	public void setViewAdapter(AbstractWheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index out of the list is brought back into it: -1 (nothing chosen) gives row 0.
	 */
	public void setCurrentItem(int index) {
		// E.g. 7 with 5 items gives 4; an empty adapter still gives 0.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		scroller.forceFinished(true);
		offset = 0;
		// Listeners hear of a change only when the index really moves.
		if (index != currentItem)
			changeItem(index);
		invalidate();
	}

	private void changeItem(int index) {
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners)
			listener.onChanged(this, old, index);
	}

	private float itemHeight() {
		// E.g. a height of 200 px with 5 visible rows gives 40 px per row; before layout the
		// height is 0, and so is every row.
		return getHeight() / (float) visibleItems;
	}

	/**
	 * Moves the rows up by dy pixels (down when negative); each half row passed makes the next
	 * (or previous) item the current one.
	 */
	private void scrollRows(float dy) {
		int last = adapter.getItemsCount() - 1;
		float h = itemHeight();
		offset += dy;
		// E.g. 40 px rows, current 2, offset 0, dy 70: offset 70 passes 20 and becomes 30 with
		// item 3; 30 still passes, so it becomes -10 with item 4; the listeners are called twice.
		while (offset > h / 2 && currentItem < last) {
			offset -= h;
			changeItem(currentItem + 1);
		}
		while (offset < -h / 2 && currentItem > 0) {
			offset += h;
			changeItem(currentItem - 1);
		}
		// At the first or last item the offset cannot go past the end, so the wheel never drifts
		// beyond the list.
		if ((currentItem == 0 && offset < 0) || (currentItem >= last && offset > 0))
			offset = 0;
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Called while drawing; each frame of a fling feeds only the new distance into scrollRows.
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			scrollRows(y - lastScrollY);
			lastScrollY = y;
			if (scroller.isFinished())
				offset = 0;
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// Once the finger is lifted without a fling, the wheel settles on the current row.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			offset = 0;
			invalidate();
		}
		// Always consumes the event, so the whole gesture, through to its end, comes here.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = itemHeight();
		float center = getHeight() / 2f;
		// A highlight band one row tall, centred in the view.
		canvas.drawRect(0, center - h / 2, getWidth(), center + h / 2, centerPaint);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				adapter.getTextSize(), getResources().getDisplayMetrics()));
		// Shifts the baseline so the middle of the text, not its baseline, sits on the row centre.
		float baseline = -(textPaint.ascent() + textPaint.descent()) / 2;
		// One extra row beyond each edge is drawn, so rows sliding in during a scroll already have
		// text; e.g. 5 visible rows draw from -3 to +3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			CharSequence text = adapter.getItemText(currentItem + i);
			if (text == null)
				continue;
			textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Row i sits i rows from the centre, moved up by the offset.
			canvas.drawText(text, 0, text.length(), getWidth() / 2f,
					center + i * h - offset + baseline, textPaint);
		}
	}
}
