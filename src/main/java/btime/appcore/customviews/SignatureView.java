/*
 * Touch events build a single Path: a down starts a new subpath, and each move or up adds a
 * segment and marks the pad as signed. onDraw strokes that whole path. getBitmap strokes the same
 * path and paint onto a white bitmap, and clear resets both the path and the flag.
 */
package btime.appcore.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pad the customer signs on with a finger; the strokes can be cleared or drawn into a picture.
 */
public class SignatureView extends View {
	private final Path path = new Path();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean empty = true;

	public SignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		// Four density-independent pixels, so the line keeps its thickness across screens; at a
		// density of 2 it is 8 pixels wide.
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				path.moveTo(event.getX(), event.getY());
				// Returning true claims the gesture, so the following move and up events reach
				// this view; a down on its own leaves the pad counted as empty.
				return true;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				path.lineTo(event.getX(), event.getY());
				empty = false;
				invalidate();
				return true;
			default:
				return false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, paint);
	}

	public boolean isEmpty() {
		return empty;
	}

	public void clear() {
		path.reset();
		empty = true;
		invalidate();
	}

	/**
	 * The signature in black on white, the size of the pad.
	 */
	public Bitmap getBitmap() {
		// At least 1 by 1, because createBitmap rejects a zero size, which the view has before it
		// is laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawPath(path, paint);
		return bitmap;
	}
}
