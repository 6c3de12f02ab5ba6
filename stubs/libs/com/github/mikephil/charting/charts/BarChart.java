/*
 * Stand-in for MPAndroidChart's BarChart (not served, JitPack only): a view that keeps its bar data and draws it
 * plainly: the bars in their colors (growing in when animated), the y axis with its labels and grid lines, the x
 * labels, the value texts, the data set's label as legend, and the description. At most the set number of bars is
 * shown, from the x the view was moved to. A tap on a bar is reported to the listener. It neither zooms nor
 * scrolls by touch.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class BarChart extends View {

    private static final int Y_LABELS = 5;

    private final XAxis xAxis = new XAxis();
    /**
     * The right axis only keeps its settings and is never drawn, while MPAndroidChart draws an
     * enabled right axis, which it is by default.
     */
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private OnChartValueSelectedListener listener;
    /**
     * The grid background is drawn unless turned off, whereas MPAndroidChart leaves it off by
     * default.
     */
    private boolean fitBars, drawGridBackground = true, drawBorders;
    private float visibleXRangeMaximum = Float.MAX_VALUE, viewX = -Float.MAX_VALUE;
    /** How far the bars have grown, 0 to 1, while animated. */
    private float phaseY = 1f;
    private final RectF content = new RectF();

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void setFitBars(boolean fitBars) {
        this.fitBars = fitBars;
    }

    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
        invalidate();
    }

    /** Shows the bars from x on, as far as there are bars to fill the view. */
    public void moveViewToX(float x) {
        viewX = x;
        invalidate();
    }

    public void setDrawGridBackground(boolean draw) {
        drawGridBackground = draw;
    }

    public void setDrawBorders(boolean draw) {
        drawBorders = draw;
    }

    /** The y axis always spans all bars, so there is nothing to scale automatically. */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
    }

    /** The chart takes no pinch or drag, so it never scales. */
    public void setScaleEnabled(boolean enabled) {
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** Grows the bars from the bottom over the duration. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** The first and last x shown. */
    private float[] visibleRange(BarDataSet set) {
        float min = set.getEntryForIndex(0).getX(), max = min;
        for (int i = 1; i < set.getEntryCount(); i++) {
            min = Math.min(min, set.getEntryForIndex(i).getX());
            max = Math.max(max, set.getEntryForIndex(i).getX());
        }
        // Without fit bars this stub still widens each end by half a unit, while MPAndroidChart
        // then spans only the smallest to the largest x.
        float half = fitBars ? data.getBarWidth() / 2 : 0.5f;
        min -= half;
        max += half;
        float range = Math.min(max - min, visibleXRangeMaximum);
        float from = Math.max(min, Math.min(viewX, max - range));
        return new float[]{from, from + range};
    }

    /** The bar's rectangle on the screen, from zero to its height grown so far. */
    private RectF barRect(BarEntry entry, float[] xs, float yMin, float yMax) {
        float xScale = content.width() / (xs[1] - xs[0] == 0 ? 1 : xs[1] - xs[0]);
        float yScale = content.height() / (yMax - yMin == 0 ? 1 : yMax - yMin);
        float half = data.getBarWidth() / 2;
        float base = content.bottom - (Math.max(0, yMin) - yMin) * yScale;
        float top = content.bottom - (entry.getY() * phaseY - yMin) * yScale;
        return new RectF(content.left + (entry.getX() - half - xs[0]) * xScale, Math.min(top, base),
                content.left + (entry.getX() + half - xs[0]) * xScale, Math.max(top, base));
    }

    /** The y range: from zero (or the smallest bar) to the tallest bar, rounded up to whole label steps. */
    private float[] yRange(BarDataSet set) {
        float min = 0, max = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            min = Math.min(min, set.getEntryForIndex(i).getY());
            max = Math.max(max, set.getEntryForIndex(i).getY());
        }
        if (!axisLeft.isStartAtZero() && set.getEntryCount() > 0) {
            min = set.getEntryForIndex(0).getY();
            for (int i = 1; i < set.getEntryCount(); i++) {
                min = Math.min(min, set.getEntryForIndex(i).getY());
            }
        }
        float step = Math.max((max - min) / Y_LABELS, axisLeft.getMinimumStep());
        if (step <= 0) {
            step = 1;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(step)));
        step = (float) (Math.ceil(step / magnitude) * magnitude);
        return new float[]{(float) (Math.floor(min / step) * step), (float) (Math.ceil(max / step) * step), step};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textSize = 10 * getResources().getDisplayMetrics().density;
        paint.setTextSize(textSize);
        content.set(getPaddingLeft() + textSize * 4, getPaddingTop() + textSize * 2,
                getWidth() - getPaddingRight() - textSize, getHeight() - getPaddingBottom() - textSize * 3);
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(content, paint);
        }
        if (data == null || data.getDataSet().getEntryCount() == 0) {
            paint.setColor(0xFF000000);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        BarDataSet set = data.getDataSet();
        float[] xs = visibleRange(set);
        float[] ys = yRange(set);
        float yScale = content.height() / (ys[1] - ys[0] == 0 ? 1 : ys[1] - ys[0]);

        paint.setTextAlign(Paint.Align.RIGHT);
        for (float v = ys[0]; axisLeft.isEnabled() && v <= ys[1] + ys[2] / 2; v += ys[2]) {
            float y = content.bottom - (v - ys[0]) * yScale;
            if (axisLeft.isDrawGridLinesEnabled()) {
                paint.setColor(0xFFE0E0E0);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            paint.setColor(axisLeft.getTextColor());
            canvas.drawText(String.valueOf(Math.round(v)), content.left - textSize / 2, y + textSize / 3, paint);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            paint.setColor(axisLeft.getAxisLineColor());
            paint.setStrokeWidth(axisLeft.getAxisLineWidth());
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }

        canvas.save();
        canvas.clipRect(content.left, getPaddingTop(), content.right, getHeight());
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        float labelY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? content.bottom + textSize * 1.5f
                : content.top - textSize / 2;
        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry entry = set.getEntryForIndex(i);
            if (entry.getX() < xs[0] || entry.getX() > xs[1]) {
                continue;
            }
            RectF bar = barRect(entry, xs, ys[0], ys[1]);
            paint.setColor(set.getColor(i));
            canvas.drawRect(bar, paint);
            if (set.isDrawValuesEnabled()) {
                paint.setColor(set.getValueTextColor());
                canvas.drawText(String.valueOf(Math.round(entry.getY())), bar.centerX(), bar.top - textSize / 3, paint);
            }
            // Only labels are drawn for the x axis; MPAndroidChart also draws vertical grid lines
            // when they are enabled, as they are by default.
            if (xAxis.isEnabled()) {
                paint.setColor(xAxis.getTextColor());
                canvas.drawText(xAxis.getLabel(entry.getX()), bar.centerX(), labelY, paint);
            }
        }
        canvas.restore();
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(xAxis.getAxisLineColor());
            paint.setStrokeWidth(xAxis.getAxisLineWidth());
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? content.bottom : content.top;
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFF000000);
            canvas.drawRect(content, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        float footY = getHeight() - getPaddingBottom() - textSize / 2;
        if (legend.isEnabled() && set.getLabel() != null) {
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(set.getColor(0));
            canvas.drawRect(content.left, footY - textSize * 0.8f, content.left + textSize * 0.8f, footY, paint);
            paint.setColor(legend.getTextColor());
            canvas.drawText(set.getLabel(), content.left + textSize * 1.2f, footY, paint);
        }
        if (description.isEnabled() && description.getText() != null) {
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(description.getTextColor());
            canvas.drawText(description.getText(), content.right, footY, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP || listener == null || data == null
                || data.getDataSet().getEntryCount() == 0) {
            return listener != null;
        }
        BarDataSet set = data.getDataSet();
        float[] xs = visibleRange(set);
        float[] ys = yRange(set);
        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry entry = set.getEntryForIndex(i);
            RectF bar = barRect(entry, xs, ys[0], ys[1]);
            if (entry.getX() >= xs[0] && entry.getX() <= xs[1] && event.getX() >= bar.left && event.getX() <= bar.right) {
                listener.onValueSelected(entry, new Highlight(entry.getX(), entry.getY(), 0));
                return true;
            }
        }
        listener.onNothingSelected();
        return true;
    }
}
