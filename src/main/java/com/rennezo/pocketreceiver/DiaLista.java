package com.rennezo.pocketreceiver;

import android.app.Activity;

// Placeholder until its own issue lands.
public class DiaLista extends Activity {
}
