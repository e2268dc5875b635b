package com.rennezo.pocketreceiver;

import android.app.Activity;

// Placeholder until its own issue lands.
public class InfoReceb extends Activity {
}
