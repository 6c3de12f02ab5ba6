/*
 * Draws a pulsing ripple centered on another view. startRipple adds rippleCount child circle views
 * and runs scale and alpha animators on them, and stopRipple ends the animation and removes the
 * circles. Both methods share the paint, the center point and the circle list with the inner
 * circle view, whose onDraw reads them while animating is true. Sizes, timing and style come from
 * XML attributes that initAttributes reads, and only the two constructors taking an AttributeSet
 * call it. startRipple expects the root view to contain a view with id ripple_container and the
 * target view.
 */
package com.lanvivel.android.clovenet.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import com.renvaria.android.covenet.R;

import java.util.ArrayList;

import unnamed.RippleStyleables;

public class RippleBackground extends RelativeLayout {

    private int rippleColor;
    private float strokeWidth;
    private float rippleRadius;
    private int duration;
    private int style;

    private Paint paint;
    private AnimatorSet animatorSet;
    private int rippleCount;
    private float scale;
    private int delay;

    private ArrayList<Animator> animators;
    /**
     * Guard flag for startRipple and stopRipple; it also tells each circle whether to draw.
     */
    private boolean animating=false;
    private ArrayList<RippleCircle> circles = new ArrayList<>();
    /**
     * Reused buffers for getLocationInWindow results, so startRipple allocates no position arrays.
     */
    private int[] containerLocation = new int[2];
    private int[] viewLocation = new int[2];

    /**
     * Center of the target view in this layout's coordinates; package-private so RippleCircle can
     * draw at it.
     */
    float centerX;
    float centerY;

    public RippleBackground(Context context){
        super(context);
    }

    public RippleBackground(Context context,AttributeSet attrs){
        super(context,attrs);
        initAttributes(context, attrs);
    }

    public RippleBackground(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {

        // Layout previews skip attribute reading, which leaves every field at its Java default.
        if (!isInEditMode()) {
            if (attrs == null) {
                throw new IllegalArgumentException("Attributes should be provided to this view,");
            }else{
                // Attributes are read by position in the styleable array, each with a resource or
                // literal fallback.
                TypedArray typedArray = context.obtainStyledAttributes(attrs, RippleStyleables.Styleable.RippleBackground);
                rippleColor = typedArray.getColor(0, getResources()
                        .getColor(R.color.rippelColor));

                strokeWidth = typedArray.getDimension(1, getResources()
                        .getDimension(R.dimen.rippleStrokeWidth));

                rippleRadius = typedArray.getDimension(2,getResources()
                        .getDimension(R.dimen.rippleRadius));
                duration = typedArray.getInt(3,400);

                rippleCount = typedArray.getInt(4,1);
                scale = typedArray.getFloat(5,1.2f);
                style = typedArray.getInt(6,0);
                typedArray.recycle();

                // Spreads circle start times evenly over one cycle: duration 400 and rippleCount 4
                // give delay 100, so the circles start at 0, 100, 200 and 300 ms.
                delay = duration / rippleCount;
            }
        }
    }

    public void startRipple(int color,int layout_resId){
        if(!isRippling()) {
            View view = getRootView().findViewById(layout_resId);
            view.getLocationInWindow(viewLocation);
            getRootView().findViewById(R.id.ripple_container).getLocationInWindow(containerLocation);
            // Center of the target view, relative to the ripple container
            centerX = viewLocation[0] - containerLocation[0] + view.getWidth() / 2;
            centerY = viewLocation[1] - containerLocation[1] + view.getHeight() / 2;


            paint = new Paint();
            paint.setAntiAlias(true);


            // Style 0 fills the circle, and zeroing strokeWidth keeps the drawn radius from being
            // shrunk by a stroke that is never painted.
            if (style == 0) {
                strokeWidth = 0;
                paint.setStyle(Paint.Style.FILL);
            } else {
                paint.setStyle(Paint.Style.STROKE);
            }


            paint.setColor(color);

            animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateInterpolator());

            animators = new ArrayList<>();

            // Each circle gets three infinitely repeating animators (X scale, Y scale, and a fade
            // from half to zero alpha) that share one start delay, so the circles pulse out one
            // after another.
            for (int i = 0; i < rippleCount; i++) {
                RippleCircle rippleCircle = new RippleCircle(getContext());
                addView(rippleCircle);
                circles.add(rippleCircle);
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleCircle, "ScaleX", 1.0f, scale);
                scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                scaleXAnimator.setStartDelay(i * delay);
                scaleXAnimator.setDuration(duration);
                animators.add(scaleXAnimator);

                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleCircle, "ScaleY", 1.0f, scale);
                scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                scaleYAnimator.setStartDelay(i * delay);
                scaleYAnimator.setDuration(duration);
                animators.add(scaleYAnimator);

                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleCircle, "Alpha", 0.5f, 0f);
                alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                alphaAnimator.setStartDelay(i * delay);
                alphaAnimator.setDuration(duration);
                animators.add(alphaAnimator);
            }

            // Circles were created invisible and are shown only once every animator is queued in
            // the set.
            animatorSet.playTogether(animators);
            for (RippleCircle rippleCircle : circles) {
                rippleCircle.setVisibility(VISIBLE);
            }
            animatorSet.start();
            animating=true;
        }
    }

    public void stopRipple(){
        if(isRippling()){
            animatorSet.end();
            // View removal is posted to the current thread's looper, so it runs after stopRipple
            // returns. Because animating is cleared at once, the circles stop drawing before they
            // are removed.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    for (RippleCircle rippleCircle : circles) {
                        removeView(rippleCircle);
                    }
                    circles.clear();
                }
            });

            animating=false;
        }
    }

    public boolean isRippling(){
        return animating;
    }

    /**
     * Child view for one ripple. Its own size stays fixed while the animators set its scale and
     * alpha, and it paints with the parent's shared paint and center.
     */
    class RippleCircle extends View{
        public RippleCircle(Context context){
            super(context);
            this.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {

            if(isRippling()){

                // Radius is half the smaller side minus strokeWidth: a 200 by 300 view with stroke
                // 4 draws radius 96.
                int radius = Math.min(getWidth(),getHeight())/2;
                canvas.drawCircle(centerX,centerY,radius - strokeWidth,paint);
            }else{
                super.onDraw(canvas);
            }
        }
    }
}
