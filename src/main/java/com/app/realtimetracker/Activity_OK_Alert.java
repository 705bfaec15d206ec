package com.app.realtimetracker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the "message_text" extra with an OK button; started by the services to report a result.
 */
public class Activity_OK_Alert extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_message_ok);
		TextView message = (TextView) findViewById(R.id.textview_message);
		// Without the message_text extra the text is null, and the view stays empty.
		message.setText(getIntent().getStringExtra("message_text"));
		Button ok = (Button) findViewById(R.id.btn_alert_close);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// OK only closes this screen; no result is returned.
				finish();
			}
		});
	}
}
