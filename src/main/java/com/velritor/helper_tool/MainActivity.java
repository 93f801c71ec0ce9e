package com.velritor.helper_tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * The launcher menu: its button opens the RF track screen, whose back dialog returns here.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// RFtrackActivity's exit dialog returns here with FLAG_ACTIVITY_CLEAR_TOP, reusing this
		// screen.
		findViewById(R.id.rftrack).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, RFtrackActivity.class));
			}

		});
	}

}
