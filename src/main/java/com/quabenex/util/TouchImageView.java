/*
 * Drags and pinch-zooms the shown image by changing a private Matrix on each touch and installing
 * it as the view's image matrix. `last` holds the previous one-finger position and `lastSpacing`
 * the previous distance between the first two fingers. Each is reset when a finger goes down or
 * lifts, so every move applies only the change since the event before.
 */
package com.quabenex.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView whose own touch listener, zoomListener, drags the image with one finger and
 * pinch-zooms it with two, through the view's image matrix.
 */
public class TouchImageView extends ImageView {
	private final Matrix matrix = new Matrix();
	private final PointF last = new PointF();
	private float lastSpacing;

	public OnTouchListener zoomListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				last.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				lastSpacing = spacing(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The finger that stays goes on dragging from where it is.
				int stays = event.getActionIndex() == 0 ? 1 : 0;
				last.set(event.getX(stays), event.getY(stays));
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() > 1) {
					float spacing = spacing(event);
					// The ratio of new to old spacing, e.g. fingers going from 10 to 20 px apart
					// give 2, scaled about their midpoint.
					float scale = spacing / lastSpacing;
					matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2,
							(event.getY(0) + event.getY(1)) / 2);
					lastSpacing = spacing;
				} else {
					// Moves by the change since the last event, so a drag from (10, 10) to (30,
					// 25) shifts the image by (20, 15).
					matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
					last.set(event.getX(), event.getY());
				}
				setImageMatrix(matrix);
				break;
			}
			// Consuming every event keeps the later moves and lifts of the gesture coming to this
			// listener.
			return true;
		}
	};

	public TouchImageView(Context context) {
		super(context);
		init();
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Without the MATRIX scale type, the view ignores setImageMatrix.
		setScaleType(ScaleType.MATRIX);
		setOnTouchListener(zoomListener);
	}

	private static float spacing(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
