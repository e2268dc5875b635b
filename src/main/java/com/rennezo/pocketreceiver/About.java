package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The about screen: the app's version and what it is for.
 */
public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		setTitle(R.string.about_title);
		TextView txt = (TextView) findViewById(R.id.about_version);
		txt.setText(getString(R.string.app_name) + " " + new MyTools(this).getAppVersionName());
	}
}
