/*
 * Drives the RF track screen as the phone would. Signal, call and data events are fed through the
 * telephony shadow, or straight into the screen's listener. Each test then checks the text views,
 * the CS_call.txt and PS_call.txt logs under the VelriTor folder, the posted notification, menu
 * clicks and dialogs.
 */
package com.velritor.helper_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The RF track screen's jobs, driven through its registered listeners and its menu. */
@RunWith(RobolectricTestRunner.class)
public class RFtrackActivityTest {

	private RFtrackActivity activity;
	private ShadowTelephonyManager telephony;
	private File dir;

	@Before
	public void setUp() {
		// Each test gets a fresh screen whose listeners are already registered.
		activity = Robolectric.buildActivity(RFtrackActivity.class).setup().get();
		telephony = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		// A ready SIM keeps the SIM state out of the call log, until a test changes it.
		telephony.setSimState(TelephonyManager.SIM_STATE_READY);
		dir = new File(Environment.getExternalStorageDirectory(), "VelriTor");
	}

	/**
	 * The screen's report timer is cancelled after each test so no task outlives it.
	 */
	@After
	public void tearDown() {
		activity.reportTimer.cancel();
	}

	/** CDMA -80 dBm, EC/IO -95; EVDO -70 dBm, EC/IO -65; GSM -85 dBm, bit error 3; LTE RSRP -100, RSRQ -10, SNR 2.5. */
	private void signalUpdate() {
		// The shadow passes this strength to the registered listener. The expected texts divide
		// the CDMA and EVDO EC/IO and the LTE SNR by ten, so -95 becomes -9.5 and 25 becomes 2.5.
		telephony.setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(-80, -95, -70, -65, 5),
				new CellSignalStrengthGsm(-85, 3, 0), new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(),
				new CellSignalStrengthLte(-60, -100, -10, 25, 5, 0), new CellSignalStrengthNr()));
	}

	private void dataChange(int networkType) {
		// The network type must be set before the callback, since the screen reads it while
		// handling the change.
		telephony.setNetworkType(networkType);
		activity.mListener_pscs.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED);
	}

	private String read(String name) throws IOException {
		File file = new File(dir, name);
		// A missing log reads as empty, so a test can compare before anything has been written.
		return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
	}

	@Test
	public void signalUpdateFillsTheFiguresOfCallAndDataLines() {
		signalUpdate();
		telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// The ASU of 14 follows from the GSM -85 dBm: (-85 + 113) / 2 = 14.
		assertTrue(activity.textOut.getText().toString().endsWith("CallState: Connected - RSSI:-85 : ASU:14"));
		dataChange(TelephonyManager.NETWORK_TYPE_LTE);
		assertTrue(activity.dataTextOut.getText().toString().endsWith("Data Type: LTE - RSRP:-100 RSRQ:-10 SNR:2.5"));
	}

	@Test
	public void callStateLogsGsmOrCdmaLineAndSimStateWhenNotReady() throws IOException {
		signalUpdate();
		telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// In the log, the state and the figures are split by " | ", unlike the view.
		assertTrue(read("CS_call.txt").endsWith("CallState: Connected |  - RSSI:-85 : ASU:14"));

		// With isGSM false the CDMA figures are used: -80 dBm and EC/IO -95 shown as -9.5. A SIM
		// that is not ready adds its state name only to the log line.
		activity.isGSM = false;
		telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		telephony.setCallState(TelephonyManager.CALL_STATE_RINGING);
		String line = " - RSSI:-80 : EC/IO: -9.5";
		assertTrue(activity.textOut.getText().toString().endsWith("CallState: Accessing" + line));
		assertTrue(read("CS_call.txt").endsWith("CallState: Accessing | " + line + "SIM_STATE_ABSENT"));
	}

	@Test
	public void dataStateShowsLteOnlyAfterNegativeRsrpAndLogsSignalTypes() throws IOException {
		dataChange(TelephonyManager.NETWORK_TYPE_LTE);
		// Before any signal update, an LTE change shows nothing in the data view.
		assertEquals("", activity.dataTextOut.getText().toString());

		String before = read("PS_call.txt");
		dataChange(TelephonyManager.NETWORK_TYPE_EDGE);
		assertTrue(activity.dataTextOut.getText().toString().endsWith("Data Type: EDGE"));
		// An EDGE change shows its type but leaves the PS log untouched.
		assertEquals(before, read("PS_call.txt"));

		signalUpdate();
		dataChange(TelephonyManager.NETWORK_TYPE_LTE);
		assertTrue(activity.dataTextOut.getText().toString().endsWith("Data Type: LTE - RSRP:-100 RSRQ:-10 SNR:2.5"));
		assertTrue(read("PS_call.txt").endsWith("Data Type: LTE - RSRP:-100 RSRQ:-10 SNR:2.5"));
		// 15 is the platform value of NETWORK_TYPE_HSPAP, shown as HSPA+ with the GSM figures.
		dataChange(15);
		assertTrue(activity.dataTextOut.getText().toString().endsWith("Data Type: HSPA+ - RSSI: -85 : ASU:14"));
		// The log line has a colon after the dBm value that the view line does not.
		assertTrue(read("PS_call.txt").endsWith("Data Type: HSPA+ - RSSI: -85: : ASU:14"));
		activity.isGSM = false;
		// With isGSM false, EVDO_A uses the EVDO figures: -70 dBm and EC/IO -65 shown as -6.5.
		dataChange(TelephonyManager.NETWORK_TYPE_EVDO_A);
		String line = "Data Type: EVDO_A - RSSI(EVDO): -70 : EC/IO(EVDO): -6.5";
		assertTrue(activity.dataTextOut.getText().toString().endsWith(line));
		assertTrue(read("PS_call.txt").endsWith(line));
	}

	@Test
	public void callViewIsClearedAfterTwentyEvents() {
		// The IDLE reported at registration is the first event.
		for (int i = 1; i < 20; i++) {
			// The states alternate, so no two events in a row are the same. With the one at
			// registration, this makes twenty.
			telephony.setCallState(i % 2 == 0 ? TelephonyManager.CALL_STATE_IDLE : TelephonyManager.CALL_STATE_OFFHOOK);
		}
		// Splitting on "CallState" gives one more piece than there are matches, even when the text
		// starts with it.
		assertEquals(20, activity.textOut.getText().toString().split("CallState").length - 1);
		telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// The twenty-first event clears the view, leaving only its own line.
		assertEquals(1, activity.textOut.getText().toString().split("CallState").length - 1);
	}

	@Test
	public void dataChangePostsAlertThatReopensTheScreen() {
		dataChange(TelephonyManager.NETWORK_TYPE_EDGE);
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The data change should have posted exactly this first notification.
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Alert", shadowOf(notification).getContentTitle().toString());
		assertEquals("Data has changed", shadowOf(notification).getContentText().toString());
		// The notification's tap intent must point back to the RF track screen.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(RFtrackActivity.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void tappingAnImageOpensItsLog() {
		// Each image opens its log in a viewer as plain text.
		activity.CS_fileopen.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("text/plain", intent.getType());
		assertEquals(new File(dir, "CS_call.txt").getPath(), intent.getData().getPath());
		activity.PS_fileopen.performClick();
		assertEquals(new File(dir, "PS_call.txt").getPath(), shadowOf(activity).getNextStartedActivity().getData().getPath());
	}

	@Test
	public void fileclearDeletesBothLogs() throws IOException {
		// Only the PS log is created here. The CS log already exists from the IDLE state logged at
		// registration.
		new FileWriter(new File(dir, "PS_call.txt")).close();
		assertTrue(new File(dir, "CS_call.txt").exists());
		shadowOf(activity).clickMenuItem(R.id.fileclear);
		assertFalse(new File(dir, "CS_call.txt").exists());
		assertFalse(new File(dir, "PS_call.txt").exists());
	}

	@Test
	public void helpOpensHelpActivityWithItsText() {
		shadowOf(activity).clickMenuItem(R.id.help);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		assertEquals(help.getString(R.string.help_text), ((TextView) help.findViewById(R.id.help_text)).getText().toString());
	}

	@Test
	public void armedBugReportRunsOnceAfterTheNextDataChange() {
		// Before arming, the menu offers only "on". After arming, it offers only "off".
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.bugreporton).isVisible());
		assertFalse(menu.findItem(R.id.bugreportoff).isVisible());

		shadowOf(activity).clickMenuItem(R.id.bugreporton);
		activity.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.bugreporton).isVisible());
		assertTrue(menu.findItem(R.id.bugreportoff).isVisible());

		dataChange(TelephonyManager.NETWORK_TYPE_EDGE);
		// The first data change after arming schedules a task. A second change must keep that same
		// task, so the report runs once.
		TimerTask scheduled = activity.BTTimerTask;
		assertNotNull(scheduled);
		dataChange(TelephonyManager.NETWORK_TYPE_EDGE);
		assertSame(scheduled, activity.BTTimerTask);

		// bugReport makes VelriTor again before its shell (a phone's alone) is started.
		for (File file : dir.listFiles()) {
			file.delete();
		}
		dir.delete();
		scheduled.run();
		// Running the main looper lets work that the task posted finish before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dir.isDirectory());
		// After the run, the flag is cleared, so the report is no longer armed.
		assertFalse(activity.isBugreportRun);
	}

	@Test
	public void backAsksBeforeReturningToTheMenu() {
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("EXIT TO MENU", shadowOf(dialog).getTitle().toString());
		// Declining the dialog leaves the screen running.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting finishes the screen and starts the menu with CLEAR_TOP.
		assertTrue(activity.isFinishing());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Once the screen is closed, later call and signal events change nothing, so its listeners
		// are gone.
		telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		signalUpdate();
		assertFalse(activity.textOut.getText().toString().contains("Connected"));
		assertNull(activity.cdma_rssi);
	}

	@Test
	public void screenDestroyedWithoutTheDialogStopsListening() {
		// Destroying a second screen without the dialog must unregister only its own listener. The
		// first screen still gets the call state.
		RFtrackActivity gone = Robolectric.buildActivity(RFtrackActivity.class).setup().destroy().get();
		telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertFalse(gone.textOut.getText().toString().contains("Connected"));
		assertTrue(activity.textOut.getText().toString().contains("Connected"));
	}

}
