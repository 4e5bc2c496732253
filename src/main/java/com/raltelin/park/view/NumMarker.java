/*
 * Draws a bitmap icon centred in the view with the digit 9 painted over it in a fixed colour.
 * Measurement sets a square minimum from one dimension resource, and drawing uses the icon loaded
 * once in the constructor.
 */
package com.raltelin.park.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.raltelin.park.R;

public class NumMarker extends View {

    private Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Both sizes come from the same dimension, so the minimum footprint is square.
     */
    private int markerWidth = getResources().getDimensionPixelSize(R.dimen.marker_radius);
    private int markerHeight = getResources().getDimensionPixelSize(R.dimen.marker_radius);

    private int mColor = getResources().getColor(R.color.white_color);

    private Bitmap mIcon;

    public NumMarker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Drawable drawable = getResources().getDrawable(R.drawable.free_park_num_icon);
        if (drawable != null) {
            // The resource must be a bitmap drawable for this cast; if mIcon stays null, onDraw
            // skips the icon and draws only the text.
            mIcon = ((BitmapDrawable)drawable).getBitmap();
        }
    }

    public NumMarker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumMarker(Context context) {
        this(context,null);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;

        //Measure Width
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Only an exact size is honoured, and never below the marker: exact 30 px with a 48 px
        // marker gives 48. At-most and unspecified modes ignore the offered size and use the
        // marker size.
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be at least as big as the marker
            if (widthSize < markerWidth) {
                width = markerWidth;
            } else {
                width = widthSize;
            }
        } else {
            width = markerWidth;
        }
        // Re-wrapping as EXACTLY makes the superclass record this size unchanged.
        width = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

        //Measure Height
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be at least as big as the marker
            if (heightSize < markerHeight) {
                height = markerHeight;
            } else {
                height = heightSize;
            }
        } else {
            height = markerHeight;
        }
        height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        //Call this method once you  found out the height and width
        super.onMeasure(width, height);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIcon != null) {
            // Integer division centres the icon and drops any half pixel: a 101 px view with a 50
            // px icon gives left 25.
            float left = (getWidth() - mIcon.getWidth()) / 2;
            float top = (getHeight() - mIcon.getHeight()) / 2;
            canvas.drawBitmap(mIcon, left, top, iconPaint);
        }
        // Text size is in pixels, so 52 is not scaled by screen density.
        textPaint.setTextSize(52);
        textPaint.setColor(mColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // With centre alignment x is the middle of the glyph, but y is its baseline, so the digit
        // sits above the vertical centre.
        canvas.drawText("9",getWidth()/2,getHeight()/2,textPaint);

    }


}
