package com.raltaren.core.activity;

import android.os.Bundle;

import com.raltaren.core.business.BuGlobals;

/**
 * The launcher: loads the bundled configuration and runs the start flow, which shows the splash layout and goes on
 * to the covers, lock or landing screen.
 */
public class AcSplash extends AppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BuGlobals.getInstance(this).globalsDefines(this);
		BuGlobals.getInstance(this).executeAppStartAsyncTask(this);
	}
}
