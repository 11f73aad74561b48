/*
 * A SeekBar that, after its normal drawing, paints the progress as a whole percentage at the
 * matching spot along the track, kept inside the view's width. Text size and color live in one
 * Paint that the setters change, and each setter invalidates so the next draw uses it.
 */
package cn.obtenex.mc.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 在滑块上方以 "NN%" 显示进度的 SeekBar。
 */
public class NumberSeekBar extends SeekBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();

    public NumberSeekBar(Context context) {
        this(context, null);
    }

    public NumberSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        // The default of 15 is multiplied by scaledDensity, so it behaves as 15 sp.
        textPaint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** 文字大小（sp） */
    public void setTextSize(int size) {
        textPaint.setTextSize(size * getResources().getDisplayMetrics().scaledDensity);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setMyPadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int max = getMax();
        // The multiply happens in long before dividing, so large progress values can't overflow,
        // and integer division floors: progress 2 of max 3 shows 66%. A max of 0 shows 0%.
        int percent = max > 0 ? (int) (getProgress() * 100L / max) : 0;
        String text = percent + "%";
        int trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float x = getPaddingLeft() + trackWidth * (max > 0 ? (float) getProgress() / max : 0f);
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        float half = bounds.width() / 2f;
        // The center is clamped to the range from half to width minus half so the text isn't cut
        // at either edge. Width 300 with text 40 wide keeps x within 20..280.
        x = Math.max(half, Math.min(getWidth() - half, x));
        // The baseline is the vertical middle plus half the text height, which roughly centers the
        // digits vertically in the view.
        float y = getHeight() / 2f + bounds.height() / 2f;
        canvas.drawText(text, x, y, textPaint);
    }
}
