/*
 * Draws an ImageView's bitmap as a circle that fills the smaller view dimension, scaled like
 * center-crop. An optional stroke ring takes its width and color from XML attributes, and the
 * color is white when none is given. Drawables that are not bitmaps, and zero-size views or
 * bitmaps, fall back to ImageView's normal drawing.
 */
package cn.obtenex.mc.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.obtenex.mc.R;

/**
 * 圆形头像：把位图按中心裁剪成圆形绘制，可带边框（border_width / border_color）。
 */
public class CircleImageView extends ImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    /**
     * Border width in pixels. At 0 no ring is drawn and the picture fills the full radius.
     */
    private int borderWidth = 0;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int borderColor = Color.WHITE;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
            borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
            borderColor = a.getColor(R.styleable.CircleImageView_border_color, borderColor);
            a.recycle();
        }
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        Bitmap bitmap = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        int w = getWidth(), h = getHeight();
        if (bitmap == null || w == 0 || h == 0 || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // 按中心裁剪缩放
        float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        // The scale is the larger of the two ratios, so the bitmap covers both dimensions. For
        // example, a 200x100 bitmap in a 100x100 view gets max(0.5, 1) = 1. It stays 200x100 and
        // is shifted by (100 - 200) / 2 = -50 in x to centre it.
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
        float radius = Math.min(w, h) / 2f;
        // The picture circle is reduced by the full border width, while the ring path sits half a
        // border in from the edge, so its stroke covers radius - borderWidth to radius. For
        // example, radius 50 and border 4 give a picture radius of 46 and a ring path at 48 that
        // covers 46 to 50.
        canvas.drawCircle(w / 2f, h / 2f, radius - borderWidth, bitmapPaint);
        if (borderWidth > 0) {
            canvas.drawCircle(w / 2f, h / 2f, radius - borderWidth / 2f, borderPaint);
        }
    }
}
