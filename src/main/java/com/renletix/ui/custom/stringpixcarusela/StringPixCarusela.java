package com.renletix.ui.custom.stringpixcarusela;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.renletix.state.ControlState;

/**
 * A cover-flow style gallery: the centred item faces the viewer, and items to either side turn
 * away and sink back the further they are from the centre.
 */
public class StringPixCarusela extends Gallery {

    /** Rotation, in degrees, of an item at the control's edge or beyond. */
    private static final int MAX_ROTATION = 60;
    /** Distance an item at the control's edge is pushed back from the viewer. */
    private static final int MAX_DEPTH = 120;

    private final Camera mCamera = new Camera();
    /** Half the control's width: the horizontal centre of the flow and its distance to the edges. */
    private int _halfWidth;

    /**
     * @param context
     * @param metadata the carousel control; its width, which the binder gives this view, sets the
     *            centre of the flow
     */
    public StringPixCarusela(Context context, ControlState metadata) {
        super(context);
        _halfWidth = metadata.getWidth() / 2;
    }

    /**
     * Gallery already asks for this on every draw. Turns each item around its vertical axis by its
     * distance from the centre of the control: 0 at the centre, MAX_ROTATION at the edge.
     * Gallery's own alpha for unselected items is kept.
     */
    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        super.getChildStaticTransformation(child, t);

        int childCentre = child.getLeft() + child.getWidth() / 2;
        // Positive left of the centre, negative right of it, limited to the control's edges.
        float offset = (float) (_halfWidth - childCentre) / _halfWidth;
        offset = Math.max(-1f, Math.min(1f, offset));

        t.setTransformationType(Transformation.TYPE_BOTH);
        Matrix matrix = t.getMatrix();

        mCamera.save();
        mCamera.translate(0f, 0f, Math.abs(offset) * MAX_DEPTH);
        mCamera.rotateY(offset * MAX_ROTATION);
        mCamera.getMatrix(matrix);
        mCamera.restore();

        // Turn around the item's own centre rather than its top-left corner.
        matrix.preTranslate(-child.getWidth() / 2, -child.getHeight() / 2);
        matrix.postTranslate(child.getWidth() / 2, child.getHeight() / 2);

        return true;
    }

    /**
     * AdapterView refuses removeAllViews. The binder calls it on a reload, after taking the old
     * carousel out of its container, to drop that carousel's item views.
     */
    @Override
    public void removeAllViews() {
        removeAllViewsInLayout();
        invalidate();
    }
}
