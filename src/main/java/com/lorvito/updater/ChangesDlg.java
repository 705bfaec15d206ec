/*
 * Builds and shows a changelog dialog from one static call, keeping no state between calls. The
 * given layout is inflated into a transparent panel Dialog sized from the activity's visible
 * frame, then the version caption and change text are filled in and the close button is wired to
 * dismiss it. A color_theme of 1 switches the text to black and the dividers to grey.
 */
package com.lorvito.updater;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lib.logger.Logger;

public class ChangesDlg 
{
	private static final String Tag = "ChangesDlg";

	/**
	 * activity supplies only the window whose visible frame sets the size, and context inflates
	 * views and resolves strings; the layout must contain version_name, change_text, close_dlg and
	 * both divider views, since each is used without a null check.
	 */
	public static void create_changes_dlg(Context context, Activity activity, int layout, int color_theme, String ver_name, String text)
	{
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = li.inflate(layout, null, false);
		
		Rect displayRectangle = new Rect();
		Window window = activity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
			
		final Dialog dlg = new Dialog(context, android.R.style.Theme_Panel);
		dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		dlg.setContentView(dialogView);
			
		int orientation = context.getResources().getConfiguration().orientation;
		Logger.i(Tag, String.valueOf(orientation), false);
		if(orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			Logger.i(Tag, "landscape", false);
			// Sizes come from the frame width alone: a 1000-pixel-wide frame gives 700x500 in
			// landscape and 900x900 in portrait.
			dlg.getWindow().setLayout((int)(displayRectangle.width() * 0.7f), (int)(displayRectangle.width() * 0.5f));
		}
		else if (orientation == Configuration.ORIENTATION_PORTRAIT) 
		{
			dlg.getWindow().setLayout((int)(displayRectangle.width() * 0.9f), (int)(displayRectangle.width() * 0.9f));
			Logger.i(Tag, "portrait", false);
		}
		
		TextView version_name = (TextView)dlg.findViewById(R.id.version_name);
		version_name.setText(context.getString(R.string.version_cap) + " " + ver_name);
		
		TextView change_text = (TextView)dlg.findViewById(R.id.change_text);
		change_text.setText(text);
		// ScrollingMovementMethod lets long change text scroll inside the TextView.
		change_text.setMovementMethod(new ScrollingMovementMethod());
		
		Button close_btn = (Button)dlg.findViewById(R.id.close_dlg);
		close_btn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				dlg.dismiss();
			}
		});
		
		final View view_devider1 = dlg.findViewById(R.id.view_devider1);
		final View view_devider2 = dlg.findViewById(R.id.view_devider2);
		
		if (color_theme == 1)
		{
			
			version_name.setTextColor(Color.BLACK);
			close_btn.setTextColor(Color.BLACK);
			change_text.setTextColor(Color.BLACK);
			view_devider1.setBackgroundColor(Color.rgb(150, 150, 150));
			view_devider2.setBackgroundColor(Color.rgb(150, 150, 150));
		}
		
		// The back key cancels the dialog, but taps outside it do not.
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}
}
