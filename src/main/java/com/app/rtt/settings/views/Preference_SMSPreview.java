package com.app.rtt.settings.views;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.realtimetracker.R;

/**
 * A preference row that shows an SMS text with its length and message count; the texts are kept as
 * plain fields until the row is bound.
 */
public class Preference_SMSPreview extends Preference {

	private TextView sms_length, sms_count, sms_text;
	/**
	 * These hold the texts until onBindView copies them into the views, so a setter only takes
	 * effect on the next bind.
	 */
	private String sms_length_text, sms_count_text, sms_message_text;
	
    public Preference_SMSPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        //this method is called when views should be created
        //here you can load a layout that will be used by preference view
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.smspreview, null);
        // onBindView looks these up again in the view it is given, which the list may have
        // created for another instance.
        sms_length = (TextView) layout.findViewById(R.id.sms_length);
        sms_count = (TextView) layout.findViewById(R.id.sms_count);
        sms_text = (TextView) layout.findViewById(R.id.sms_message);
        return layout;
    }
    
    public void setLengthText(String text)
    {
    	sms_length_text = text;
    }

    public String getLengthText()
    {
    	return sms_length_text;
    }
    
    public void setCountText(String text)
    {
    	sms_count_text = text;
    }
    
    public String getCountText()
    {
    	return sms_count_text;
    }
    
    public void setMessageText(String text)
    {
    	sms_message_text = text;
    }
    
    public String getMessageText()
    {
    	return sms_message_text;
    }
    
    @Override
    public void onBindView(View view) {
        //this method is used to bind view to your views loaded in
        //onCreateView(view parent)

        super.onBindView(view);
        sms_length = (TextView) view.findViewById(R.id.sms_length);
        sms_count = (TextView) view.findViewById(R.id.sms_count);
        sms_text = (TextView) view.findViewById(R.id.sms_message);
        // set message, count and length texts
        sms_text.setText(sms_message_text);
        sms_count.setText(sms_count_text);
        sms_length.setText(sms_length_text);
    }
}
