/*
 * Maps times in 0..duration to x offsets across the bar's width minus one handle's width. The same
 * scale places the handles and turns touches back into times. On down a touch picks the nearer
 * handle, each move shifts it while start stays below end, and up or cancel releases it. Touches
 * are ignored until cutting is enabled, a positive duration is set and a listener exists.
 */
package com.jalralin.trimmer.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cddo.jalralin.trimmer.R;

/**
 * A bar over the video's length with two handles for the clip's start and end. A drag reports
 * onDragStart with the handle, onClipChanged as it moves and onDragEnd.
 */
public class VideoCutBar extends FrameLayout {
	public interface VideoCutBarListener {
		void onClipChanged(int start, int end);

		void onDragStart(View handle);

		void onDragEnd();
	}

	private final View leftHandle;
	private final View rightHandle;
	private View draggedHandle;
	private VideoCutBarListener listener;
	private boolean cutEnabled = false;
	private int duration = 0;
	private int start = 0;
	private int end = 0;

	public VideoCutBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(60, 60, 60));
		// 16 dp converted to pixels.
		int handleWidth = (int) (16 * getResources().getDisplayMetrics().density);
		leftHandle = new View(context);
		leftHandle.setId(R.id.btn_trimleft);
		leftHandle.setBackgroundColor(Color.rgb(76, 175, 80));
		addView(leftHandle, new LayoutParams(handleWidth, LayoutParams.MATCH_PARENT));
		rightHandle = new View(context);
		rightHandle.setId(R.id.btn_trimright);
		rightHandle.setBackgroundColor(Color.rgb(244, 67, 54));
		addView(rightHandle, new LayoutParams(handleWidth, LayoutParams.MATCH_PARENT));
	}

	public void setListener(VideoCutBarListener listener) {
		this.listener = listener;
	}

	public void setCutEnabled(boolean enabled) {
		cutEnabled = enabled;
	}

	public void setRange(int duration, int start, int end) {
		this.duration = duration;
		this.start = start;
		this.end = end;
		placeHandles();
	}

	/** Puts the handles back on the clip's range. */
	public void reset() {
		draggedHandle = null;
		placeHandles();
	}

	/**
	 * The handle's own width is removed so a handle at the full duration stays inside the bar. The
	 * floor of 1 avoids dividing by zero before layout.
	 */
	private int trackWidth() {
		return Math.max(getWidth() - leftHandle.getWidth(), 1);
	}

	private void placeHandles() {
		// Without a duration there is no scale, so the handles keep their last place.
		if (duration <= 0) {
			return;
		}
		// E.g. a width of 1016, handle width 16, duration 10000 and start 2500 give 2500 * 1000 /
		// 10000 = 250 px.
		leftHandle.setTranslationX((float) start * trackWidth() / duration);
		rightHandle.setTranslationX((float) end * trackWidth() / duration);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The width, and so the scale, is only known after layout, so the handles are placed again
		// here.
		placeHandles();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!cutEnabled || duration <= 0 || listener == null) {
			return false;
		}
		// The long product avoids int overflow for long videos, and the result is clamped to
		// 0..duration. E.g. x 500 on a 1000 px track with duration 10000 gives 5000.
		int time = (int) Math.max(0, Math.min(duration, (long) event.getX() * duration / trackWidth()));
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The nearer handle is dragged.
			draggedHandle = Math.abs(time - start) <= Math.abs(time - end) ? leftHandle : rightHandle;
			// Only a down picks a handle; on a tie the left one wins.
			listener.onDragStart(draggedHandle);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (draggedHandle == leftHandle) {
				// Start stays at least 1 below end and end at least 1 above start, so the clip
				// never reaches zero length.
				start = Math.min(time, end - 1);
			} else if (draggedHandle == rightHandle) {
				end = Math.max(time, start + 1);
			}
			placeHandles();
			listener.onClipChanged(start, end);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cleared so a stray move without a new down changes nothing.
			draggedHandle = null;
			listener.onDragEnd();
			return true;
		}
		// Other actions, such as a second pointer going down, are not consumed.
		return false;
	}
}
