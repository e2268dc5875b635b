package com.rennezo.pocketreceiver;

import android.app.Activity;

// Placeholder until its own issue lands.
public class DatecsDeviceList extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";
}
