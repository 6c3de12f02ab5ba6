/*
 * Places up to seven circular image buttons around a ring inside a relative layout. The caller
 * sets the bitmap list and a shared click listener, then enables drawing. The first onDraw runs
 * drawButtons, which builds the buttons once and positions them by margins. Later lists add
 * nothing, because drawn stays set.
 */
package lanvivel.commons.clovenetwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import unnamed.CloveHelper;

public class CircularView extends RelativeLayout
{
    ArrayList<Bitmap> objectsList;
    int noOfImages;
    boolean drawn;
    OnClickListener addButtonClickListener;
    Context context;
    public CircularView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
    }
    public CircularView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    /**
     * RelativeLayout skips onDraw by default until setWillNotDraw(false) is called, so nothing is
     * built before the caller enables drawing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /*
         * code to draw object on circle circulary
         */
        drawButtons();
    }
    private void drawButtons() {
        int centerX=0,centerY=0,x,y;
        int h = this.getHeight();
        int w = this.getWidth();
        // A 600 px wide view gives r = 250; pos is treated as radians and advances a ninth of a
        // turn per slot.
        int r = (int) ((w/2)-50);
        double pos = 180;
        double step = Math.PI * 2/9;

        if (!drawn) {
            drawn = true;
            // Slot 0 only advances the angle and is never added, so slot i shows bitmap i-1; with
            // three images, slots 1 to 3 are filled and slot 4 breaks.
            for (int i =0; i<8; i++) {
                x = (int) (centerX + r * Math.cos(pos)+(w/2));
                y = (int) (centerY + r * Math.sin(pos)+(h/2));
                pos=pos+step;

                if(i>noOfImages) {
                    break;
                }
                Button eachIcon=new Button(context);
                eachIcon.setTextColor(Color.WHITE);

                if(i!= 0) {
                    eachIcon.setBackground(new BitmapDrawable(CloveHelper.toCircleBitmap(objectsList.get(i-1))));
                }

                eachIcon.setClickable(true);
                eachIcon.setOnClickListener(addButtonClickListener);
                RelativeLayout.LayoutParams eachIconParam=(LayoutParams) eachIcon.getLayoutParams();
                if(eachIconParam==null)
                    eachIconParam = new RelativeLayout.LayoutParams(CloveHelper.dpToPx(context, 40),CloveHelper.dpToPx(context, 40));
                // Subtracting half the 40 dp size centres each button on (x, y) instead of placing
                // its corner there.
                eachIconParam.leftMargin=x-CloveHelper.dpToPx(context, 40)/2;
                eachIconParam.topMargin=y-CloveHelper.dpToPx(context, 40)/2;

                if(i!= 0) {
                    addView(eachIcon, eachIconParam);
                }
            }
        }

    }

    public void setNoOfImages(int numberOfImages){
        this.noOfImages=numberOfImages;
    }
    public void setObjectsList(ArrayList<Bitmap> array){
        this.objectsList=array;
        // Overrides any earlier setNoOfImages value with the list size.
        noOfImages=array.size();
    }

    public void setAddButtonClickListner(OnClickListener listener){
        this.addButtonClickListener=listener;
    }
}
