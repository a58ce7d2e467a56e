package com.renletix.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, each as wide as the pager, so child i is screen i. A horizontal
 * drag scrolls the screens; on release a fling moves one screen, otherwise the screen showing more
 * than half snaps into place. The listener hears the screen once the switch settles.
 */
public class HorizontalPager extends ViewGroup {

	public interface OnScreenSwitchListener {
		void onScreenSwitched(int screen);
	}

	private static final int INVALID_SCREEN = -1;
	// px per second a release must reach to count as a fling to the next screen
	private static final int SNAP_VELOCITY = 1000;
	private static final int SNAP_DURATION = 300;
	private static final int FRAME_DELAY = 16;

	private final Scroller _scroller;
	private final int _touchSlop;
	private VelocityTracker _velocityTracker = null;
	private OnScreenSwitchListener _onScreenSwitchListener = null;

	private int _currentScreen = 0;
	private int _nextScreen = INVALID_SCREEN;
	private boolean _dragging = false;
	private float _lastMotionX;
	private float _lastMotionY;

	/**
	 * Steps the snap animation one frame at a time and reports the screen when it ends.
	 */
	private final Runnable _scrollStep = new Runnable() {
		@Override
		public void run() {
			if (_scroller.computeScrollOffset()) {
				scrollTo(_scroller.getCurrX(), 0);
				postDelayed(this, FRAME_DELAY);
			} else if (_nextScreen != INVALID_SCREEN) {
				scrollTo(_nextScreen * getWidth(), 0);
				_currentScreen = _nextScreen;
				_nextScreen = INVALID_SCREEN;
				notifyScreenSwitched();
			}
		}
	};

	public HorizontalPager(Context context) {
		super(context);
		_scroller = new Scroller(context);
		_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
		_onScreenSwitchListener = listener;
	}

	/**
	 * Moves to the screen, clamped to the children; without animation the listener is told at once.
	 */
	public void setCurrentScreen(int screen, boolean animate) {
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		if (animate) {
			snapToScreen(screen);
		} else {
			stopSnap();
			_currentScreen = screen;
			scrollTo(screen * getWidth(), 0);
			notifyScreenSwitched();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Hidden children keep their slot, so a screen index is always a child index.
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, height);
		}
		if (_nextScreen == INVALID_SCREEN && !_dragging) {
			scrollTo(_currentScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			_lastMotionX = ev.getX();
			_lastMotionY = ev.getY();
			// a touch during a snap catches the screens where they are
			_dragging = _nextScreen != INVALID_SCREEN;
			stopSnap();
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfHorizontal(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			_dragging = false;
			break;
		}
		return _dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (_velocityTracker == null) {
			_velocityTracker = VelocityTracker.obtain();
		}
		_velocityTracker.addMovement(ev);

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			stopSnap();
			_lastMotionX = ev.getX();
			_lastMotionY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfHorizontal(ev);
			if (_dragging) {
				int delta = (int) (_lastMotionX - ev.getX());
				_lastMotionX = ev.getX();
				int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
				scrollTo(Math.max(0, Math.min(getScrollX() + delta, maxX)), 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (_dragging) {
				_velocityTracker.computeCurrentVelocity(1000);
				int velocityX = (int) _velocityTracker.getXVelocity();
				if (velocityX > SNAP_VELOCITY && _currentScreen > 0) {
					snapToScreen(_currentScreen - 1);
				} else if (velocityX < -SNAP_VELOCITY && _currentScreen < getChildCount() - 1) {
					snapToScreen(_currentScreen + 1);
				} else {
					snapToDestination();
				}
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (_dragging) {
				snapToDestination();
			}
			endTouch();
			break;
		}
		return true;
	}

	/**
	 * Starts a drag once the finger moved past the touch slop more across than up or down.
	 */
	private void startDragIfHorizontal(MotionEvent ev) {
		if (_dragging) {
			return;
		}
		float dx = Math.abs(ev.getX() - _lastMotionX);
		float dy = Math.abs(ev.getY() - _lastMotionY);
		if (dx > _touchSlop && dx > dy) {
			_dragging = true;
			_lastMotionX = ev.getX();
		}
	}

	private void endTouch() {
		_dragging = false;
		if (_velocityTracker != null) {
			_velocityTracker.recycle();
			_velocityTracker = null;
		}
	}

	/**
	 * The screen showing more than half of the pager wins.
	 */
	private void snapToDestination() {
		int width = getWidth();
		snapToScreen(width > 0 ? (getScrollX() + width / 2) / width : _currentScreen);
	}

	private void snapToScreen(int screen) {
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		stopSnap();
		_nextScreen = screen;
		int delta = screen * getWidth() - getScrollX();
		_scroller.startScroll(getScrollX(), 0, delta, 0, SNAP_DURATION);
		post(_scrollStep);
	}

	private void stopSnap() {
		removeCallbacks(_scrollStep);
		if (!_scroller.isFinished()) {
			_scroller.abortAnimation();
		}
		_nextScreen = INVALID_SCREEN;
	}

	private void notifyScreenSwitched() {
		if (_onScreenSwitchListener != null) {
			_onScreenSwitchListener.onScreenSwitched(_currentScreen);
		}
	}
}
