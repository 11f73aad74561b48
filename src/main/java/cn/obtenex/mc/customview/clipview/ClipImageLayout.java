/*
 * Avatar cropping view: a pannable, pinch-zoomable image under a fixed square frame, whose
 * contents clip() returns as a new bitmap. The constructor converts the side padding from dp to
 * pixels and passes the same value to both children. Each child derives the frame from frameRect
 * using its own size, and because both match the parent they agree on where the frame sits.
 * ClipZoomImageView keeps one Matrix: initMatrix resets it, onScale and onTouchEvent change it,
 * fixBounds clamps it to the frame, and clip inverts it to map the frame back into bitmap pixels.
 */
package cn.obtenex.mc.customview.clipview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 头像裁剪：可拖动、缩放的图片（mZoomImageView）上盖一个正方形框，clip() 取框内的部分。
 */
public class ClipImageLayout extends RelativeLayout {

    /** 正方形框左右两边的留白（dp） */
    private static final int FRAME_PADDING_DP = 20;

    public ClipZoomImageView mZoomImageView;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FRAME_PADDING_DP,
                getResources().getDisplayMetrics());
        mZoomImageView = new ClipZoomImageView(context, padding);
        // Added before the border view, so the overlay is drawn on top of the image.
        addView(mZoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(new BorderView(context, padding), new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    /** 裁剪框内的图片 */
    public Bitmap clip() {
        return mZoomImageView.clip();
    }

    /** 视图中正方形框的位置 */
    static RectF frameRect(View v, int padding) {
        int w = v.getWidth(), h = v.getHeight();
        // The square side is the smaller dimension minus the padding on both sides, clamped at 0
        // for tiny views. For example, 1080x1920 with 60 px padding gives side 960, with left 60
        // and top 480.
        float side = Math.max(0, Math.min(w, h) - 2 * padding);
        return new RectF((w - side) / 2f, (h - side) / 2f, (w + side) / 2f, (h + side) / 2f);
    }

    /** 框外半透明遮罩和白色边框 */
    private static class BorderView extends View {
        private final int padding;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        BorderView(Context context, int padding) {
            super(context);
            this.padding = padding;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            RectF f = frameRect(this, padding);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xAA000000);
            // Four rectangles shade the areas above, below, left and right of the frame, leaving
            // the frame itself unshaded.
            canvas.drawRect(0, 0, getWidth(), f.top, paint);
            canvas.drawRect(0, f.bottom, getWidth(), getHeight(), paint);
            canvas.drawRect(0, f.top, f.left, f.bottom, paint);
            canvas.drawRect(f.right, f.top, getWidth(), f.bottom, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(2);
            canvas.drawRect(f, paint);
        }
    }

    /** 单指拖动、双指缩放的图片，图片始终盖住正方形框 */
    public static class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {
        private final Matrix matrix = new Matrix();
        private final ScaleGestureDetector scaleDetector;
        private final int padding;
        /**
         * Set when a new drawable arrives or the layout changes, so the next initMatrix call
         * refits the image. initMatrix clears it once the fit is done.
         */
        private boolean needInit = true;
        /**
         * Zoom limits. minScale is the smallest scale at which the image still covers the frame,
         * and maxScale is four times the starting scale. initMatrix recomputes both.
         */
        private float minScale = 1f, maxScale = 4f;
        private float lastX, lastY;
        private int lastPointers;

        public ClipZoomImageView(Context context, int padding) {
            super(context);
            this.padding = padding;
            setScaleType(ScaleType.MATRIX);
            scaleDetector = new ScaleGestureDetector(context, this);
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            super.setImageDrawable(drawable);
            needInit = true;
            // May return early if the view has not been laid out yet. onLayout then retries,
            // because needInit is still true.
            initMatrix();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (changed) {
                needInit = true;
            }
            initMatrix();
        }

        private void initMatrix() {
            Drawable d = getDrawable();
            if (!needInit || d == null || getWidth() == 0 || getHeight() == 0
                    || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
                return;
            }
            int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
            RectF f = frameRect(this, padding);
            // minScale takes the larger frame-to-image ratio, so the image covers the frame. The
            // start scale fits the image inside the view but never drops below minScale. For
            // example, a 2000x1000 drawable in a 1080x1920 view with a 960 frame gives minScale =
            // max(0.48, 0.96) = 0.96 and fit = min(0.54, 1.92) = 0.54. The start scale is
            // therefore 0.96 and maxScale is 3.84.
            minScale = Math.max(f.width() / dw, f.height() / dh);
            float scale = Math.max(minScale, Math.min((float) getWidth() / dw, (float) getHeight() / dh));
            maxScale = scale * 4;
            matrix.setScale(scale, scale);
            // Centres the scaled image in the view, which also centres it over the frame, because
            // frameRect is centred too.
            matrix.postTranslate((getWidth() - dw * scale) / 2f, (getHeight() - dh * scale) / 2f);
            setImageMatrix(matrix);
            needInit = false;
        }

        private float currentScale() {
            float[] v = new float[9];
            matrix.getValues(v);
            // Every scaling uses equal x and y factors, so MSCALE_X alone gives the current zoom.
            return v[Matrix.MSCALE_X];
        }

        /** 平移使图片不露出框 */
        private void fixBounds() {
            Drawable d = getDrawable();
            if (d == null) {
                return;
            }
            // Maps the drawable's intrinsic bounds through the matrix to get the image's on-screen
            // rectangle.
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(r);
            RectF f = frameRect(this, padding);
            float dx = 0, dy = 0;
            // Shifts only when an image edge has moved inside the frame. Because the scale stays
            // at or above minScale, the image is at least as large as the frame, so at most one
            // side per axis can be inside it.
            if (r.left > f.left) {
                dx = f.left - r.left;
            } else if (r.right < f.right) {
                dx = f.right - r.right;
            }
            if (r.top > f.top) {
                dy = f.top - r.top;
            } else if (r.bottom < f.bottom) {
                dy = f.bottom - r.bottom;
            }
            matrix.postTranslate(dx, dy);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (getDrawable() == null) {
                return true;
            }
            float scale = currentScale();
            float factor = detector.getScaleFactor();
            // Clamps the resulting scale to the range minScale to maxScale, then recomputes the
            // factor to apply. For example, at scale 3.5 with maxScale 4 and a gesture factor of
            // 1.5, the target is 4, so the applied factor is 4 / 3.5 ≈ 1.14.
            float target = Math.max(minScale, Math.min(maxScale, scale * factor));
            factor = target / scale;
            // Zooming around the focal point can expose the frame edge, so fixBounds runs before
            // the matrix is applied.
            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            fixBounds();
            setImageMatrix(matrix);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The scale detector sees every event first. The drag handling below still runs during
            // a pinch, using the centroid of all pointers.
            scaleDetector.onTouchEvent(event);
            int count = event.getPointerCount();
            float x = 0, y = 0;
            for (int i = 0; i < count; i++) {
                x += event.getX(i);
                y += event.getY(i);
            }
            x /= count;
            y /= count;
            // Adding or lifting a finger makes the centroid jump. Re-seeding the last position
            // here turns that jump into zero movement instead of a sudden pan.
            if (count != lastPointers) {
                lastX = x;
                lastY = y;
                lastPointers = count;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (getDrawable() != null) {
                        matrix.postTranslate(x - lastX, y - lastY);
                        fixBounds();
                        setImageMatrix(matrix);
                    }
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Reset to 0 so the first event of the next touch always re-seeds lastX and
                    // lastY.
                    lastPointers = 0;
                    break;
            }
            // Returns true to keep receiving the rest of the gesture.
            return true;
        }

        /** 框内部分；视图尚未布局时取图片中间的正方形 */
        public Bitmap clip() {
            Drawable d = getDrawable();
            if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
                return null;
            }
            Bitmap bm = ((BitmapDrawable) d).getBitmap();
            int bw = bm.getWidth(), bh = bm.getHeight();
            RectF r;
            // Before layout the frame is unknown, so the centred square of side min(bw, bh) is
            // used instead. For example, a 120x80 bitmap gives x from 20 to 100 and y from 0 to
            // 80.
            if (getWidth() == 0 || getHeight() == 0) {
                int side = Math.min(bw, bh);
                r = new RectF((bw - side) / 2f, (bh - side) / 2f, (bw + side) / 2f, (bh + side) / 2f);
            } else {
                // Makes sure the matrix matches the current drawable and size before it is
                // inverted.
                initMatrix();
                Matrix inverse = new Matrix();
                // The inverse maps the on-screen frame back into drawable coordinates.
                matrix.invert(inverse);
                r = frameRect(this, padding);
                inverse.mapRect(r);
                // 图片与 drawable 尺寸不同时（密度缩放）换算到位图坐标
                r.left *= (float) bw / d.getIntrinsicWidth();
                r.right *= (float) bw / d.getIntrinsicWidth();
                r.top *= (float) bh / d.getIntrinsicHeight();
                r.bottom *= (float) bh / d.getIntrinsicHeight();
            }
            // Rounds and clamps the rectangle so createBitmap always gets an in-range, non-empty
            // region: start at least 0, width and height at least 1 and no more than what remains.
            // The extra min on the start coordinates still yields a 1-pixel region when the frame
            // lies past the bitmap's edge.
            int left = Math.max(0, Math.round(r.left)), top = Math.max(0, Math.round(r.top));
            int width = Math.max(1, Math.min(bw - left, Math.round(r.width())));
            int height = Math.max(1, Math.min(bh - top, Math.round(r.height())));
            return Bitmap.createBitmap(bm, Math.min(left, bw - 1), Math.min(top, bh - 1), width, height);
        }
    }
}
