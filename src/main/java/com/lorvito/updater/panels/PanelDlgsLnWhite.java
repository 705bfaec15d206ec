/*
 * A linear layout that paints its own near-white rounded background with a gray border.
 */
package com.lorvito.updater.panels;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PanelDlgsLnWhite extends LinearLayout {
	
	public PanelDlgsLnWhite(Context context) {
		super(context);
	}

	public PanelDlgsLnWhite(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	protected void dispatchDraw(Canvas canvas) {
		
		Paint innerPaint = new Paint();
		Paint borderPaint = new Paint();
    	RectF drawRect = new RectF();
    	
    	drawRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());

    	innerPaint.setARGB(255, 250, 250, 250);
    	borderPaint.setARGB(255, 150, 150, 150);
    	borderPaint.setAntiAlias(true);
    	borderPaint.setStyle(Paint.Style.STROKE);
    	borderPaint.setStrokeWidth(3);
 
    	// Fill and then stroke the same rectangle with 10-pixel corner radii, both before
    	// super.dispatchDraw, so the child views are drawn on top of the panel.
    	canvas.drawRoundRect(drawRect, 10, 10, innerPaint);
    	canvas.drawRoundRect(drawRect, 10, 10, borderPaint);
    	
    	super.dispatchDraw(canvas);    	
	}
}
