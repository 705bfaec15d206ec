/*
 * Draws a filled rounded rectangle and a stroked rounded outline behind a LinearLayout's children,
 * using ARGB components and a stroke width taken from XML attributes. The attribute constructor
 * stores those values in fields, and each dispatchDraw pass builds its paints from them before the
 * children are drawn.
 */
package com.lib.panels;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lib.customtools.R;

public class PanelDlgsLn extends LinearLayout {

	private int inner_alpha, inner_r, inner_g, inner_b;
	private int border_alpha, border_r, border_g, border_b;
	private float border_stroke_width;

	
	/**
	 * Leaves every colour component and the width at 0, so both layers draw fully transparent.
	 */
	public PanelDlgsLn(Context context) {
		super(context);
	}

	public PanelDlgsLn(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only attributes actually set in XML are visited, so any component not given keeps its
		// field default of 0; with no inner_alpha the fill is transparent.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PanelDlgsLn);
	    final int N = a.getIndexCount();
	    for (int i = 0; i < N; ++i)
	    {
	        int attr = a.getIndex(i);
	        if (attr==R.styleable.PanelDlgsLn_inner_alpha)
	        {
	        	inner_alpha = a.getInteger(attr, 0xFF);	 
	        } else if (attr==R.styleable.PanelDlgsLn_inner_r)
	        {
	        	inner_r = a.getInteger(attr, 0);
	        	
	        } else if (attr==R.styleable.PanelDlgsLn_inner_g)
	        {
	        	inner_g = a.getInteger(attr, 0);
	        	
	        } else if (attr==R.styleable.PanelDlgsLn_inner_b)
	        {
	        	inner_b = a.getInteger(attr, 0);
	        	
	        } else if (attr==R.styleable.PanelDlgsLn_border_alpha)
	        {
	        	border_alpha = a.getInteger(attr, 0);
	        	
	        } else if (attr==R.styleable.PanelDlgsLn_border_r)
	        {
	        	border_r = a.getInteger(attr, 0);
	        	
	        } else if (attr==R.styleable.PanelDlgsLn_border_g)
	        {
	        	border_g = a.getInteger(attr, 0);
	        	
	        } else if (attr==R.styleable.PanelDlgsLn_border_b)
	        {
	        	border_b = a.getInteger(attr, 0);
	        	
	        } else if (attr==R.styleable.PanelDlgsLn_border_stroke_width)
	        {
	        	// The stroke width is read as a whole number and widened to float for
	        	// setStrokeWidth.
	        	border_stroke_width = a.getInteger(attr, 0);
	        }
	    }
	    a.recycle();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		Paint innerPaint = new Paint();
		Paint borderPaint = new Paint();
		RectF rect = new RectF();
		// The stroke is centred on the rectangle's edge, so half of it lies outside the view's
		// bounds.
		rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
		
		innerPaint.setARGB(inner_alpha, inner_r, inner_g, inner_b);
		borderPaint.setARGB(border_alpha, border_r, border_g, border_b);

		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(border_stroke_width);
		
		// Corners have radius 10 on both axes; the fill is drawn first so the outline is painted
		// over it.
		canvas.drawRoundRect(rect, 10, 10, innerPaint); 
		canvas.drawRoundRect(rect, 10, 10, borderPaint); 
		// Called last so the children draw on top of this background.
		super.dispatchDraw(canvas);

	}

	
}
