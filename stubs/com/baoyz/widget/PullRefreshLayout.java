/*
 * Stand-in for the PullRefreshLayout library, which no registry reached here serves.
 * Written from this project's calls alone: a layout around one child that, when the child
 * can't scroll further up and is dragged down past a threshold, sets itself refreshing and
 * calls the listener. The refresh style is kept but draws nothing of its own.
 */
package com.baoyz.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PullRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final int touchSlop;
	private final int threshold;
	private int refreshStyle;
	private OnRefreshListener listener;
	private boolean refreshing;
	private boolean dragging;
	private float downY;

	public PullRefreshLayout(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (64 * context.getResources().getDisplayMetrics().density);
	}

	public void setRefreshStyle(int refreshStyle) {
		this.refreshStyle = refreshStyle;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		if (!refreshing && getChildCount() > 0) {
			getChildAt(0).setTranslationY(0);
		}
	}

	private boolean startsDrag(float dy) {
		return !refreshing && getChildCount() > 0 && dy > touchSlop && !getChildAt(0).canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			dragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			dragging = startsDrag(ev.getY() - downY);
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			dragging = dragging || startsDrag(dy);
			if (dragging) {
				getChildAt(0).setTranslationY(Math.min(dy, 2 * threshold) / 2);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging && dy > threshold) {
				dragging = false;
				refreshing = true;
				if (listener != null) {
					listener.onRefresh();
				}
				return true;
			}
			// fall through: too short a pull springs back
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				getChildAt(0).setTranslationY(0);
			}
			dragging = false;
			return true;
		default:
			return true;
		}
	}
}
