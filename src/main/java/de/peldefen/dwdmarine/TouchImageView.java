/*
 * Pans and pinch-zooms an image by changing one Matrix that both gestures build on, then handing
 * it back to the view after each change. Every event goes first to the scale detector, whose
 * onScale scales around the fingers' focus; onTouchEvent then pans by how far one finger moved
 * since the point held in lastX/lastY.
 */
package de.peldefen.dwdmarine;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms with two fingers (around the fingers' focus) and moves with one finger.
 */
public class TouchImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaler;
    private float lastX, lastY;

    public TouchImageView(Context context) {
        super(context);
        // Without the MATRIX scale type, ImageView works out its own matrix and ignores
        // setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // postScale builds on earlier zooms and pans, so factors 1.2 and then 1.25 give a
                // total scale of 1.5, with the focus point staying in place on screen.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaler.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Only a single finger moves the image; two fingers scale it.
                if (event.getPointerCount() == 1 && !scaler.isInProgress()) {
                    // The change since the last event: from (100,100) to (150,130) moves the image
                    // by 50 and 30.
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                // fall through: the next move is measured from here
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays is the one the next move starts from.
                int rest = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(rest);
                lastY = event.getY(rest);
                break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
