/*
 * Walks the launch path. Clicking the menu button must start the RF track screen. Building that
 * screen from the captured intent must register its phone state listener with the telephony
 * service, and the first call state line must appear at once.
 */
package com.velritor.helper_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher menu opens the RF track screen, which starts listening. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void buttonOpensRfTrackScreen() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.rftrack).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(RFtrackActivity.class.getName(), started.getComponent().getClassName());

		// The screen is built from the intent the click produced, so it starts the way a real
		// launch would.
		RFtrackActivity track = Robolectric.buildActivity(RFtrackActivity.class, started).setup().get();
		TelephonyManager manager = (TelephonyManager) track.getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow holds the listener registered last, which must be the screen's own.
		assertSame(track.mListener_pscs, shadowOf(manager).getListener());
		// Registering for call state reports the current state at once.
		assertTrue(track.textOut.getText().toString().contains("CallState: IDLE"));
		// Cancelling the screen's timer keeps it from running after the test ends.
		track.reportTimer.cancel();
	}

}
