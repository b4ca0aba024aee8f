/*
 * Animates a vertical scroll by starting a background thread that sends one Handler message per
 * pixel, and the handler moves the view one pixel per message. A shared state flag makes touch
 * events get ignored while messages are being sent, and an isScrolling flag stops a second
 * animation from starting during one.
 */
package com.belbero.theme.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView
{
	/**
	 * Number of one-pixel messages the worker thread will send.
	 */
	private int range;
	private final int POSITIVE_MOVE_Y = 1;
	private final int NEGATIVE_MOVE_Y = -1;
	private final int SLEEP_EVERY_TIME = 1;
	private final int POSITIVE_MARK = 0;
	private final int NEGATIVE_MARK = 1;
	/**
	 * Set to 1 by the worker thread while it sends messages and reset to 0 when it finishes.
	 */
	private int state = 0;
	private volatile boolean isScrolling;

	public CustomScrollView(Context context)
	{
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void autoScroll(final int moveToY)
	{
		// Negative targets, the current position, and calls made while an animation is running do
		// nothing.
		if (moveToY >= 0 && moveToY != getScrollY() && !isScrolling) {
			isScrolling = true;
			new Thread(new Runnable() {
				@Override
				public void run()
				{
					try {
						state = 1;
						if (moveToY - getScrollY() >= 0) {
							// Downward targets are capped, so from scrollY 100 a target of 12000
							// gives range 10400.
							if (moveToY > 10500) {
								range = 10500 - getScrollY();
							}
							else {
								range = moveToY - getScrollY();
							}
							// Sleeping on even indices pauses about 1 ms per two pixels.
							for (int i = 0; i < range; i++) {
								if (i % 2 == 0)
									Thread.sleep(SLEEP_EVERY_TIME);
								Log.i("===", "1");
								handler.sendEmptyMessage(POSITIVE_MARK);
							}
						}
						else {
							range = getScrollY() - moveToY;
							for (int i = 0; i < range; i++) {
								if (i % 2 == 0)
									Thread.sleep(SLEEP_EVERY_TIME);
								handler.sendEmptyMessage(NEGATIVE_MARK);
							}
						}
						state = 0;
						isScrolling = false;
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Touches are ignored while an animation is running.
		if (state == 0)
			return super.onTouchEvent(ev);
		else
			return false;
	}

	// Moves the view by one pixel per message on the UI thread
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
				case POSITIVE_MARK:
					scrollBy(0, POSITIVE_MOVE_Y);
					break;
				case NEGATIVE_MARK:
					scrollBy(0, NEGATIVE_MOVE_Y);
					break;
			}
		}
	};
}
