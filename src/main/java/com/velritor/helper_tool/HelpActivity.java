package com.velritor.helper_tool;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the help text of strings.xml.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The menu test checks this layout shows the help_text string.
		setContentView(R.layout.help);
	}

}
