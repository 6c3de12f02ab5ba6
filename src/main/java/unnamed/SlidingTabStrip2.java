/*
 * Paints a sliding underline under the selected child tab view, the same drawing as
 * SlidingTabStrip but typed to SlidingTabLayout2.TabColorizer. setPositionAndOffset,
 * setSelectedIndicatorColors and setCustomTabColorizer store their state and call invalidate.
 * onDraw then reads that state to place and color the underline and draws a bottom border. The
 * colors come from the custom colorizer when one is set, otherwise from the inner
 * SlidingTabStrip2Colors.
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

import lanvivel.commons.slidingtab.SlidingTabLayout2;

public class SlidingTabStrip2 extends LinearLayout {

    /**
     * Replaces only the alpha of srcColor. The byte 38 widens to int 38, roughly 15% of full
     * opacity, for the border color.
     */
    private static int withAlpha(int srcColor, byte newAlpha) {
        return Color.argb(newAlpha, Color.red(srcColor), Color.green(srcColor),
                Color.blue(srcColor));
    }
    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint;

    private final SlidingTabStrip2Colors defaultColorizer;
    /**
     * Takes precedence over defaultColorizer whenever it is non-null. setSelectedIndicatorColors
     * clears it.
     */
    private SlidingTabLayout2.TabColorizer customTabColorizer;
    private int selectedPosition;
    /**
     * Ranges from 0 toward 1 as the view moves toward the next tab. A value of 0 means no sliding.
     */
    private float positionOffset;

    public SlidingTabStrip2(Context context) {
        this(context, null);
    }

    SlidingTabStrip2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, a ViewGroup such as LinearLayout would not call onDraw, and no underline
        // would appear.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        final int themeForegroundColor = outValue.data;
        final int defaultBottomBorderColor = withAlpha(themeForegroundColor,
                (byte) 38);

        defaultColorizer = new SlidingTabStrip2Colors();
        defaultColorizer.setIndicatorColors(0xFF33b5e5);

        bottomBorderThickness = (int) (0 * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(defaultBottomBorderColor);

        // At density 2.0 this gives 6 pixels. Fractional results are truncated by the cast.
        selectedIndicatorThickness = (int) (3 * density);
        selectedIndicatorPaint = new Paint();
    }

    public void setCustomTabColorizer(SlidingTabLayout2.TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        // Stores the caller's array by reference. An empty array would make getIndicatorColor
        // divide by zero.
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
        final SlidingTabLayout2.TabColorizer customTabColorizer = this.customTabColorizer;
        final SlidingTabStrip2Colors defaultColorizer = this.defaultColorizer;

        // Thick colored underline below the current selection
        if (childCount > 0) {
            // Assumes selectedPosition indexes an existing child while childCount is above zero.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = (customTabColorizer != null?customTabColorizer:defaultColorizer).getIndicatorColor(selectedPosition);

            // The underline blends and slides only when there is a next child and the offset is
            // above zero. Otherwise it sits under the selected tab in that tab's color.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = (customTabColorizer != null?customTabColorizer:defaultColorizer).getIndicatorColor(selectedPosition+1);
                if (color != nextColor) {
                    // The weight on nextColor equals positionOffset. For example, at offset 0.5,
                    // green channels 0 and 100 blend to 50.
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // Linear interpolation of each edge. For example, current right 120, next right
                // 240 and offset 0.75 give 0.75*240 + 0.25*120 = 210.
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);

            // The rectangle spans the last selectedIndicatorThickness rows of the view's height.
            canvas.drawRect(left, height - selectedIndicatorThickness, right,
                    height, selectedIndicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
    }

    /**
     * Each RGB channel is ratio of color1 plus the rest of color2, cast down to int. Color.rgb
     * makes the result opaque whatever alpha the inputs had.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    static class SlidingTabStrip2Colors implements SlidingTabLayout2.TabColorizer {

        private int[] indicatorColors;

        private SlidingTabStrip2Colors() {
        }

        @Override
        public final int getIndicatorColor(int position) {
            // Wraps positions past the end of the array. For example, two colors and position 3
            // give index 1.
            return indicatorColors[position % indicatorColors.length];
        }

        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }
    }
}
