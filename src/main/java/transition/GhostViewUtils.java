/*
 * Builds an ImageView "ghost" that shows a snapshot of an animated view, placed at that view's
 * bounds in scene-root coordinates. createGhost builds a matrix from the view into the scene root,
 * maps the view's rectangle through it and asks captureBitmap for the pixels. It then lays out the
 * ImageView at the rounded bounds. captureBitmap may briefly move a detached view into the scene
 * root's overlay so it can draw, then puts it back. mergeAnimators combines two optional animators
 * into one.
 */
package transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public abstract class GhostViewUtils {
    /**
     * ghostEnabled and overlayAvailable are constant true, so their checks in captureBitmap always
     * pass.
     */
    public static final boolean ghostEnabled = true;
    public static final boolean overlayAvailable = true;
    /**
     * On API 28 and above the view is recorded into a Picture and turned into a bitmap; below that
     * it is drawn straight into an ARGB_8888 bitmap.
     */
    public static final boolean usePicture =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

    public static View createGhost(ViewGroup sceneRoot, View viewBeingAnimated,
                                   View ghostParent) {
        Matrix matrix = new Matrix();
        // The matrix starts by undoing the ghost parent's scroll, then maps the view to global
        // coordinates and back into sceneRoot's local space.
        matrix.setTranslate(-ghostParent.getScrollX(), -ghostParent.getScrollY());
        ViewUtils.transformMatrixToGlobal(viewBeingAnimated, matrix);
        ViewUtils.transformMatrixToLocal(sceneRoot, matrix);
        RectF bounds = new RectF(0, 0, viewBeingAnimated.getWidth(), viewBeingAnimated.getHeight());
        // After mapping, bounds is the view's rectangle as seen in sceneRoot, for example (40.4,
        // 100.6)-(140.4, 200.6), which rounds to 40, 101, 140, 201.
        matrix.mapRect(bounds);

        int left = Math.round(bounds.left);
        int top = Math.round(bounds.top);
        int right = Math.round(bounds.right);
        int bottom = Math.round(bounds.bottom);

        ImageView ghostView = new ImageView(viewBeingAnimated.getContext());
        ghostView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A null bitmap still yields a laid-out, empty ImageView.
        Bitmap bitmap = captureBitmap(viewBeingAnimated, matrix, bounds, sceneRoot);
        if (bitmap != null) {
            ghostView.setImageBitmap(bitmap);
        }

        // The ghost is measured exactly at the rounded bounds size so layout places it without
        // resizing.
        ghostView.measure(View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(bottom - top, View.MeasureSpec.EXACTLY));
        ghostView.layout(left, top, right, bottom);
        return ghostView;
    }

    public static Bitmap captureBitmap(View view, Matrix matrix, RectF bounds,
                                       ViewGroup sceneRoot) {
        ViewGroup parent = null;
        int indexInParent = 0;
        boolean addedToOverlay = false;
        boolean viewDetachedFromWindow = false;
        boolean sceneRootAttachedToWindow = false;

        if (overlayAvailable) {
            viewDetachedFromWindow = !view.isAttachedToWindow();
            sceneRootAttachedToWindow = sceneRoot != null && sceneRoot.isAttachedToWindow();
        }

        // A detached view cannot be drawn unless the scene root is attached; if it is not, null is
        // returned.
        if (ghostEnabled && viewDetachedFromWindow) {
            if (!sceneRootAttachedToWindow) {
                return null;
            } else {
                // The parent and index are saved before the overlay takes the view, so it can
                // return to the same slot afterwards.
                parent = (ViewGroup) view.getParent();
                indexInParent = parent.indexOfChild(view);
                // Temporarily add child to the scene's overlay for capturing the bitmap
                sceneRoot.getOverlay().add(view);
                addedToOverlay = true;
            }
        }

        Bitmap bitmap = null;
        int widthInt = Math.round(bounds.width());
        int heightInt = Math.round(bounds.height());
        if (widthInt > 0 && heightInt > 0) {
            // Scale down so the bitmap holds at most 1048576 pixels
            float scale = Math.min(1.0f, 1048576.0f / (widthInt * heightInt));
            widthInt = Math.round(widthInt * scale);
            heightInt = Math.round(heightInt * scale);

            // These post-operations run after the view-to-scene mapping, moving the bounds'
            // top-left to the origin and then shrinking by the same scale as the bitmap; the
            // caller's matrix is changed in place.
            matrix.postTranslate(-bounds.left, -bounds.top);
            matrix.postScale(scale, scale);
            if (usePicture) {
                Picture picture = new Picture();
                Canvas pictureCanvas = picture.beginRecording(widthInt, heightInt);
                pictureCanvas.concat(matrix);
                view.draw(pictureCanvas);
                picture.endRecording();
                bitmap = Bitmap.createBitmap(picture);
            } else {
                bitmap = Bitmap.createBitmap(widthInt, heightInt, Bitmap.Config.ARGB_8888);
                Canvas bitmapCanvas = new Canvas(bitmap);
                bitmapCanvas.concat(matrix);
                view.draw(bitmapCanvas);
            }
        }

        // The view leaves the overlay before addView, since it must have no parent when it is
        // re-added at its old index.
        if (addedToOverlay) {
            sceneRoot.getOverlay().remove(view);

            parent.addView(view, indexInParent);
        }
        return bitmap;
    }

    /**
     * A null argument returns the other one, so two nulls return null; two animators are played
     * together in a new AnimatorSet.
     */
    public static Animator mergeAnimators(Animator animator1, Animator animator2) {
        if (animator1 == null) {
            return animator2;
        } else if (animator2 == null) {
            return animator1;
        } else {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animator1, animator2);
            return set;
        }
    }
}
