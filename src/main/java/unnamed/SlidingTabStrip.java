/*
 * Draws a selection underline beneath a row of child tab views and slides it between tabs as
 * paging progresses. Callers set the selected index and fractional offset through
 * setPositionAndOffset, and set the colors either with a custom TabColorizer or through the
 * built-in SlidingTabStripColors. Each setter calls invalidate so onDraw repaints. onDraw
 * interpolates the underline's edges, blends its color toward the next tab, and then draws a
 * border along the bottom edge.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import lanvivel.commons.slidingtab.SlidingTabLayout;

public class SlidingTabStrip extends LinearLayout {

    /**
     * Keeps the RGB of srcColor and swaps in newAlpha. The byte is widened to int, so 38 gives
     * alpha 38 out of 255, about 15% opacity.
     */
    private static int withAlpha(int srcColor, byte newAlpha) {
        return Color.argb(newAlpha, Color.red(srcColor), Color.green(srcColor),
                Color.blue(srcColor));
    }
    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint;

    private final SlidingTabStripColors defaultColorizer;
    /**
     * When this is non-null it supplies the indicator colors in place of defaultColorizer.
     */
    private SlidingTabLayout.TabColorizer customTabColorizer;
    private int selectedPosition;
    /**
     * The fraction of the way from selectedPosition toward the next tab. At 0 the underline sits
     * exactly under selectedPosition.
     */
    private float positionOffset;

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout is a ViewGroup, which skips onDraw by default. Clearing this flag lets the
        // underline be painted.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        final int themeForegroundColor = outValue.data;
        final int defaultBottomBorderColor = withAlpha(themeForegroundColor,
                (byte) 38);

        defaultColorizer = new SlidingTabStripColors();
        defaultColorizer.setIndicatorColors(0xFF33b5e5);

        bottomBorderThickness = (int) (0 * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(defaultBottomBorderColor);

        // Three density-independent pixels, truncated by the cast: density 1.5 gives 4.5, which is
        // stored as 4.
        selectedIndicatorThickness = (int) (3 * density);
        selectedIndicatorPaint = new Paint();
    }

    public void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        // The varargs array is stored as given, without a copy. It must hold at least one color.
        defaultColorizer.setIndicatorColors(colors);
        invalidate();
    }

    public void setPositionAndOffset(int position, float positionOffset) {
        selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final SlidingTabLayout.TabColorizer customTabColorizer = this.customTabColorizer;
        final SlidingTabStripColors defaultColorizer = this.defaultColorizer;

        // Thick colored underline below the current selection
        if (childCount > 0) {
            // Whenever there are children, selectedPosition must be a valid child index.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = (customTabColorizer != null?customTabColorizer:defaultColorizer).getIndicatorColor(selectedPosition);

            // Sliding applies only while the offset is positive and a following tab exists. On the
            // last tab the underline stays under it.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = (customTabColorizer != null?customTabColorizer:defaultColorizer).getIndicatorColor(selectedPosition+1);
                if (color != nextColor) {
                    // The next tab's color gets weight offset. For example, offset 0.25 with a red
                    // channel of 200 next and 40 current gives 200*0.25 + 40*0.75 = 80.
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // Both edges move linearly. For example, current left 0, next left 100 and offset
                // 0.3 give 30.
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);

            // Fills the bottom selectedIndicatorThickness pixels between the computed edges.
            canvas.drawRect(left, height - selectedIndicatorThickness, right,
                    height, selectedIndicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
    }

    /**
     * Mixes each channel as ratio of color1 plus 1 - ratio of color2 and truncates the result. The
     * output is fully opaque, so any input alpha is dropped.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    static class SlidingTabStripColors implements SlidingTabLayout.TabColorizer {

        private int[] indicatorColors;

        private SlidingTabStripColors() {
        }

        @Override
        public final int getIndicatorColor(int position) {
            // Colors repeat by position: with three colors, position 4 uses index 1. An empty
            // array makes the modulo throw ArithmeticException.
            return indicatorColors[position % indicatorColors.length];
        }

        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }
    }
}
