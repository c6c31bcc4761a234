/*
 * Launches the server list and then the logo screen, then finishes itself at once. It also offers
 * a check for mounted external storage.
 */
package com.galrevel.cimon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.WindowManager;

import com.galrevel.cimon.R;

/**
 * 시작 액티비티.
 */
public class IMCimonActivity extends Activity {
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Because the list is started first, the logo screen sits above it in the back stack.
		startActivity(new Intent(getApplicationContext(), IMServerListActivity.class));
		startActivity(new Intent(getApplicationContext(), IMLogoActivity.class));
		finish();
	}

	public boolean isExternalStorageAvailable() {
		boolean state = false;

		String extStorageState = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(extStorageState))
			state = true;
		
		return state;
	}
}
