/*
 * Draws a two-thumb slider over a numeric range and handles touches on it, reporting the chosen
 * sub-range in the caller's number type. setRangeValues must run first: until it sets
 * absoluteMinValue, only the grey track is drawn, touches are ignored and the getters return null.
 * Values are kept as doubles. valueToX and xToValue map them to pixels across a track inset by the
 * thumb radius. trackTouch moves whichever thumb ACTION_DOWN picked, keeps min at or below max,
 * and calls the listener only when a value changes.
 */
package com.zalretra.audioeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * Which thumb the current gesture drags. onDraw also uses it to tint the pressed thumb.
     */
    private static final int NO_THUMB = 0, MIN_THUMB = 1, MAX_THUMB = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float lineHeight;
    /**
     * Kept only so toValue can return the caller's type, and as the "range set" flag that onDraw,
     * onTouchEvent and toValue all test.
     */
    private T absoluteMinValue;
    private double absoluteMin, absoluteMax, selectedMin, selectedMax;
    private int pressedThumb = NO_THUMB;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are given in dp and scaled by display density, so the thumb is 24 dp across and
        // the track 4 dp thick.
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
    }

    /**
     * Resets the selection to the full range and does not call the listener; only touches do.
     */
    public void setRangeValues(T min, T max) {
        absoluteMinValue = min;
        absoluteMin = min.doubleValue();
        absoluteMax = max.doubleValue();
        selectedMin = absoluteMin;
        selectedMax = absoluteMax;
        invalidate();
    }

    public T getSelectedMinValue() {
        return toValue(selectedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(selectedMax);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Rounds to the type of the range's minimum. With Integer bounds, for example, a selectedMin
     * of 333.6 becomes 334. Any other type comes back as a Double.
     */
    @SuppressWarnings("unchecked")
    private T toValue(double value) {
        if (absoluteMinValue == null)
            return null;
        Number result;
        if (absoluteMinValue instanceof Long)
            result = Math.round(value);
        else if (absoluteMinValue instanceof Integer)
            result = (int) Math.round(value);
        else
            result = value;
        return (T) result;
    }

    private float lineStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float lineWidth() {
        // The track is inset by a thumb radius at each end so a thumb centred on either end stays
        // inside the padding. The result is clamped to zero on views too narrow to hold it.
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius);
    }

    /**
     * Example: range 0 to 1000, lineStart 20 and lineWidth 200 put the value 250 at 20 + 0.25 *
     * 200 = 70. An empty range pins every value to lineStart.
     */
    private float valueToX(double value) {
        double range = absoluteMax - absoluteMin;
        return (float) (lineStart() + (range == 0 ? 0 : (value - absoluteMin) / range) * lineWidth());
    }

    private double xToValue(float x) {
        // The fraction is clamped to [0, 1], so a drag past either end stops at the bound. With
        // the numbers above, x = 300 gives a fraction of 1.4, which clamps to 1 and yields 1000.
        double fraction = lineWidth() == 0 ? 0 : (x - lineStart()) / lineWidth();
        fraction = Math.max(0, Math.min(1, fraction));
        return absoluteMin + fraction * (absoluteMax - absoluteMin);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Asks for the thumb diameter plus vertical padding; resolveSize still lets an exact or
        // smaller parent limit win.
        int height = resolveSize((int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(lineStart(), centerY - lineHeight / 2, lineStart() + lineWidth(), centerY + lineHeight / 2, paint);
        if (absoluteMinValue == null)
            return;
        // The highlighted segment runs between the two thumbs, over the grey track drawn first.
        float minX = valueToX(selectedMin), maxX = valueToX(selectedMax);
        paint.setColor(Color.rgb(0x3F, 0x51, 0xB5));
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);
        paint.setColor(pressedThumb == MIN_THUMB ? Color.rgb(0xFF, 0x40, 0x81) : Color.rgb(0x30, 0x3F, 0x9F));
        canvas.drawCircle(minX, centerY, thumbRadius, paint);
        paint.setColor(pressedThumb == MAX_THUMB ? Color.rgb(0xFF, 0x40, 0x81) : Color.rgb(0x30, 0x3F, 0x9F));
        canvas.drawCircle(maxX, centerY, thumbRadius, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || absoluteMinValue == null)
            return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float minX = valueToX(selectedMin), maxX = valueToX(selectedMax);
                float toMin = Math.abs(x - minX), toMax = Math.abs(x - maxX);
                // Picks the nearer thumb. On a tie, which happens when the thumbs overlap, a touch
                // left of them takes the min thumb and any other takes the max. Example: both
                // thumbs at x = 100, a touch at 90 takes min and one at 110 takes max.
                pressedThumb = toMin < toMax || (toMin == toMax && x < minX) ? MIN_THUMB : MAX_THUMB;
                // Stops a scrolling parent from taking over the gesture once a thumb is grabbed.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP applies the last position; CANCEL drops it and only releases the thumb.
                if (event.getActionMasked() == MotionEvent.ACTION_UP)
                    trackTouch(x);
                pressedThumb = NO_THUMB;
                setPressed(false);
                invalidate();
                return true;
        }
        // Other actions, such as extra pointers, are not consumed.
        return false;
    }

    private void trackTouch(float x) {
        double oldMin = selectedMin, oldMax = selectedMax;
        // Each thumb is clamped against the other, so min never passes max and a drag past the
        // other thumb leaves both at the same value.
        if (pressedThumb == MIN_THUMB)
            selectedMin = Math.min(xToValue(x), selectedMax);
        else if (pressedThumb == MAX_THUMB)
            selectedMax = Math.max(xToValue(x), selectedMin);
        // Returning early skips the redraw and the listener when the drag did not change either
        // value, for example while a clamped thumb is held at a bound.
        if (oldMin == selectedMin && oldMax == selectedMax)
            return;
        invalidate();
        if (listener != null)
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
    }
}
