/*
 * Holds strokes in two parts: the finished list and a single open stroke, both drawn over the
 * image in onDraw. Local touches call touchEventDown, Move and Up directly, and remote points come
 * through touchEvent, which maps an action string onto the same three steps. lastX and lastY carry
 * the previous point from one call to the next and are used both for smoothing and for closing a
 * stroke. invalidate() must run on the UI thread, so points taken from the socket need to be
 * delivered there.
 */
package com.gartevik.sharecat.otherview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gartevik.sharecat.utils.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawing surface for brush strokes: over the shared screen on the viewer's side
 * (SharedActivity, from touches) and in the overlay on the sharer's side (FloatViewUtils and
 * FxService, from the strokes that arrive over the chat socket). The image is the transparent
 * bitmap the caller sets; strokes are drawn over it in onDraw, each in the width and colour the
 * brush had when it began.
 */
public class DrawableImageView extends ImageView {

    /** Finished strokes, oldest first. */
    private final List<Stroke> strokes = new ArrayList<>();
    /** The stroke being drawn, null while the pen is up. */
    private Stroke current;
    /**
     * The last raw point received. It is the control point of the next curve segment and the end
     * point of the stroke when the pen lifts.
     */
    private float lastX;
    private float lastY;
    /**
     * Strokes begin 8 px wide and red until a setter changes the brush.
     */
    private float brushWidth = 8f;
    private int brushColor = Color.RED;

    public DrawableImageView(Context context) {
        super(context);
    }

    public DrawableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Width (px) of the strokes begun from now on. */
    public void setBrushWidth(float width) {
        brushWidth = width;
    }

    /** Colour of the strokes begun from now on; a stroke under way keeps its own. */
    public void setBrushColor(int color) {
        brushColor = color;
    }

    /**
     * A point of a remote stroke: action is Config.BEGIN, Config.MOVE or Config.END. A MOVE
     * without a BEGIN (its message lost) begins a stroke there.
     */
    public void touchEvent(float x, float y, String action) {
        // An unknown action is ignored.
        if (Config.BEGIN.equals(action)) {
            touchEventDown(x, y);
        } else if (Config.MOVE.equals(action)) {
            touchEventMove(x, y);
        } else if (Config.END.equals(action)) {
            // END carries a final point, so it is added as a move before the stroke is closed.
            touchEventMove(x, y);
            touchEventUp();
        }
    }

    /** The pen goes down at (x, y) and a stroke begins. */
    public void touchEventDown(float x, float y) {
        // A stroke still open, for example when its END was lost, is finished and kept rather than
        // dropped.
        touchEventUp();
        // Each stroke gets its own Paint, so a later change of width or colour leaves earlier
        // strokes as they were drawn.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(brushWidth);
        paint.setColor(brushColor);
        current = new Stroke(paint);
        current.path.moveTo(x, y);
        // A dot shows even if the pen lifts without moving.
        current.path.lineTo(x + 0.1f, y);
        lastX = x;
        lastY = y;
        invalidate();
    }

    /** The stroke goes on to (x, y), smoothed through the previous point. */
    public void touchEventMove(float x, float y) {
        // The point only starts the stroke; no curve is added for it.
        if (current == null) {
            touchEventDown(x, y);
            return;
        }
        // The curve stops halfway to the new point. From (10,10) to (20,30) it bends at (10,10)
        // and ends at (15,20); the remaining half is drawn by the next move or by touchEventUp.
        current.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        lastX = x;
        lastY = y;
        invalidate();
    }

    /** The pen lifts; the stroke stays on the surface. */
    public void touchEventUp() {
        if (current == null) {
            return;
        }
        // Closes the half segment that the last quadTo left undrawn.
        current.path.lineTo(lastX, lastY);
        strokes.add(current);
        current = null;
        invalidate();
    }

    /**
     * After the end of a remote stroke: takes the finished strokes off the surface, if there are
     * any; a stroke under way stays.
     */
    public void removePenIfNecessary() {
        // Skips the redraw when there is nothing to clear.
        if (!strokes.isEmpty()) {
            strokes.clear();
            invalidate();
        }
    }

    /** Clears every stroke. */
    public void reset() {
        // Unlike removePenIfNecessary, this also drops the open stroke.
        strokes.clear();
        current = null;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A new surface (new size or orientation) starts empty.
        strokes.clear();
        current = null;
        super.setImageBitmap(bm);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is drawn first, so strokes lie on top of it.
        super.onDraw(canvas);
        // Oldest first, so newer strokes cover older ones, and the open stroke is drawn over all
        // of them.
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        if (current != null) {
            canvas.drawPath(current.path, current.paint);
        }
    }

    /**
     * The Path grows while the stroke is open; the Paint is fixed when the stroke begins.
     */
    private static class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }
}
