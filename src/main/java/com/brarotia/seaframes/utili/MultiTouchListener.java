/*
 * Moves, scales and rotates the touched view through its translation, scale and rotation
 * properties. Between events it keeps the last single-finger point and the last two-finger span
 * and angle. Each event type refreshes that state, so the next move measures from it.
 */
package com.brarotia.seaframes.utili;

import android.view.MotionEvent;
import android.view.View;

/**
 * One finger drags the view; two fingers pinch to scale it and twist to rotate it. The fingers
 * are followed in the parent's coordinates, so the view's own movement does not feed back.
 */
public class MultiTouchListener implements View.OnTouchListener
{
	private float prev_x, prev_y, prev_span, prev_angle;

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				rememberFinger(view, event, 0);
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				rememberSpread(view, event);
				break;

			case MotionEvent.ACTION_POINTER_UP:
				// The finger left on the view goes on dragging from where it is.
				rememberFinger(view, event, event.getActionIndex() == 0 ? 1 : 0);
				break;

			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() == 1)
				{
					float[] finger = inParent(view, event, 0);
					view.setTranslationX(view.getTranslationX() + finger[0] - prev_x);
					view.setTranslationY(view.getTranslationY() + finger[1] - prev_y);
					prev_x = finger[0];
					prev_y = finger[1];
				}else
				{
					// The old span and angle are saved before rememberSpread overwrites them, so
					// the change between two events can be applied. Example: span 100 growing to
					// 120 at scale 1 gives scale 1.2.
					float span_before = prev_span, angle_before = prev_angle;
					rememberSpread(view, event);
					// A zero span, from two fingers on the same point, would divide by zero, so
					// scaling is skipped for that event.
					if (span_before > 0)
					{
						float scale = view.getScaleX() * prev_span / span_before;
						view.setScaleX(scale);
						view.setScaleY(scale);
					}
					view.setRotation(view.getRotation() + prev_angle - angle_before);
				}
				break;
		}
		// Returning true for every event, ACTION_DOWN included, keeps the later events of the
		// gesture coming to this listener.
		return true;
	}

	private void rememberFinger(View view, MotionEvent event, int index)
	{
		float[] finger = inParent(view, event, index);
		prev_x = finger[0];
		prev_y = finger[1];
	}

	private void rememberSpread(View view, MotionEvent event)
	{
		float[] one = inParent(view, event, 0);
		float[] two = inParent(view, event, 1);
		prev_span = (float) Math.hypot(two[0] - one[0], two[1] - one[1]);
		prev_angle = (float) Math.toDegrees(Math.atan2(two[1] - one[1], two[0] - one[0]));
	}

	/**
	 * The pointer's place in the parent: mapped through the view's translation, scale and rotation.
	 */
	private static float[] inParent(View view, MotionEvent event, int index)
	{
		float[] point = { event.getX(index), event.getY(index) };
		view.getMatrix().mapPoints(point);
		point[0] += view.getLeft();
		point[1] += view.getTop();
		return point;
	}
}
