/*
 * Watches the phone's radio through three TelephonyManager callbacks and logs what it sees. The
 * signal-strength listener caches the latest readings as strings in fields. The call-state and
 * data-connection handlers read those cached readings. They write timestamped lines to two
 * on-screen text views and append records to CS_call.txt and PS_call.txt under VelriTor on
 * external storage. Every data-connection change also posts a notification. When bug-report mode
 * is switched on from the menu, a data-connection change schedules one shell dump five minutes
 * later. The listeners are unregistered in onDestroy or when the user confirms leaving with the
 * back key.
 */
package com.velritor.helper_tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RFtrackActivity extends Activity {

	/**
	 * Obtained in onCreate before either listener is registered, and used by both handlers to
	 * query SIM and network type.
	 */
	private TelephonyManager mManager;
	private SignalStrength mSignalStrength;
	/**
	 * Kept as fields so that onDestroy and the exit dialog can unregister the same listener
	 * objects with LISTEN_NONE.
	 */
	PhoneStateListener mListener_pscs;
	PhoneStateListener mListener;
	TextView textOut;
	TextView dataTextOut;
	/**
	 * Set from the phone type; a type that is neither GSM nor CDMA leaves the default false, so
	 * the CDMA formats are used.
	 */
	boolean isGSM;
	/**
	 * These stay null until the first signal-strength callback, and String.format prints a null
	 * argument as "null".
	 */
	String cdma_rssi = null;
	String cdma_ecio = null;
	String evdo_rssi = null;
	String evdo_ecio = null;
	String gsm_rssi = null;
	String gsm_biterror = null;
	String gsm_asu = null;
	String lte_rsrq = null;
	String lte_snr = null;
	String lte_signalstrength = null;
	/**
	 * Stays 0 until a reading arrives, so the LTE line in the data view is skipped until RSRP is
	 * negative.
	 */
	int lte_rsrp = 0;
	String stateString, networkTypeString;
	/**
	 * Counts events per view; the view is cleared when the count passes 20.
	 */
	int textout_count = 0;
	int datatextout_count = 0;
	/**
	 * Set only by the call-state handler and read by bugReport for its file names; data_t serves
	 * the data view.
	 */
	Time t = new Time(Time.getCurrentTimezone());
	Time data_t = new Time(Time.getCurrentTimezone());
	int sig_init_counter;
	/**
	 * Replaced with a new Timer on each scheduling, because a cancelled Timer cannot schedule
	 * again.
	 */
	Timer reportTimer = new Timer();
	ImageView CS_fileopen;
	ImageView PS_fileopen;
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run there.
	 */
	private Handler handler = new Handler();
	TimerTask BTTimerTask;
	/**
	 * isBugreport is toggled from the menu; isBugreportRun is true while a scheduled report has
	 * not yet run.
	 */
	boolean isBugreport = false;
	boolean isBugreportRun;
	/**
	 * Last signal suffix built by the call handler; bt_signal_dt holds the last full record built
	 * by the data handler.
	 */
	String bt_signal = null;
	String bt_signal_dt = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rftrack);
		mManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		textOut = (TextView) findViewById(R.id.telmgroutput);
		dataTextOut = (TextView) findViewById(R.id.datamgroutput);
		if (mManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
			isGSM = true;
		} else if (mManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
			isGSM = false;
		}

		sig_init_counter = 0;
		// Shown in call records until the first recognised call state arrives.
		stateString = "N/A";
		// Signal_Check is registered first so the cached readings exist as early as possible,
		// though the handlers still tolerate null values.
		Signal_Check();
		CS_PS_Check();
		CS_fileopen = (ImageView) findViewById(R.id.cs_fileopen);
		PS_fileopen = (ImageView) findViewById(R.id.ps_fileopen);
		// Opens the call log in a viewer through a file Uri; setDataAndType replaces the data
		// passed to the constructor and adds the text/plain type.
		CS_fileopen.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				File root = Environment.getExternalStorageDirectory();
				File dir = new File(root.getAbsolutePath() + "/VelriTor/");
				File file = new File(dir, "CS_call.txt");
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
				intent.setDataAndType(Uri.fromFile(file), "text/plain");
				startActivity(intent);
			}

		});

		PS_fileopen.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				File root = Environment.getExternalStorageDirectory();
				File dir = new File(root.getAbsolutePath() + "/VelriTor/");
				File file = new File(dir, "PS_call.txt");
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
				intent.setDataAndType(Uri.fromFile(file), "text/plain");
				startActivity(intent);
			}

		});
		// Keeps the display on while this window is visible, so logging is watched without the
		// screen sleeping.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Uses notification id 1, so each change replaces the previous alert. Tapping it reopens this
	 * activity, and FLAG_AUTO_CANCEL removes it after the tap.
	 */
	public void notify_datachange() {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		CharSequence tickerText = "Data has changed";
		Intent notificationIntent = new Intent(this, RFtrackActivity.class);
		Notification mNotification = new Notification(R.drawable.logo_bottom, tickerText, System
				.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mNotification.setLatestEventInfo(getApplicationContext(), "Alert", "Data has changed", contentIntent);

		mNotification.defaults |= Notification.DEFAULT_LIGHTS;
		mNotification.defaults |= Notification.DEFAULT_VIBRATE;
		mNotification.defaults |= Notification.DEFAULT_SOUND;

		mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(1, mNotification);

	}

	public void Signal_Check() {
		// Each callback overwrites every cached reading, so the handlers always format the most
		// recent snapshot.
		mListener = new PhoneStateListener() {

			@Override
			public void onSignalStrengthsChanged(SignalStrength signalStrength) {
				mSignalStrength = signalStrength;
				cdma_rssi = String.valueOf(signalStrength.getCdmaDbm());
				// Ec/Io is reported in tenths of a dB; for example -85 becomes "-8.5".
				cdma_ecio = Float.toString(signalStrength.getCdmaEcio() / 10.0F);
				evdo_rssi = String.valueOf(signalStrength.getEvdoDbm());
				evdo_ecio = Float.toString(signalStrength.getEvdoEcio() / 10.0F);
				gsm_asu = String.valueOf(signalStrength.getGsmSignalStrength());
				gsm_biterror = String.valueOf(signalStrength.getGsmBitErrorRate());
				// The next lines read static fields of ReflectionUtils after dumpClass has been
				// given this snapshot, so this call must come first.
				ReflectionUtils.dumpClass(SignalStrength.class, mSignalStrength);
				lte_rsrq = ReflectionUtils.lte_rsrq;
				// Scaled by ten like Ec/Io; for example 125 becomes "12.5".
				lte_snr = Float.toString(ReflectionUtils.lte_snr / 10.0F);
				lte_signalstrength = ReflectionUtils.lte_signalstrength;
				gsm_rssi = ReflectionUtils.gsmdbm;
				// Parsed to an int so that the data handler can test it with lte_rsrp < 0.
				lte_rsrp = Integer.parseInt(ReflectionUtils.lte_rsrp);

			}
		};
		mManager.listen(mListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	/**
	 * Registers one listener for both call-state and data-connection changes. Each event appends a
	 * line to the screen and to a file under VelriTor on external storage.
	 */
	public void CS_PS_Check() {

		mListener_pscs = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// The count grows before the clear check, so the 21st event clears the view and
				// then appends its own line as the first line.
				textout_count++;
				int simState = mManager.getSimState();
				// A state not listed here leaves stateString at its previous value.
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:

					stateString = "IDLE";
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					stateString = "Connected";
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					stateString = "Accessing";
					break;
				}
				// Only the listed SIM states get a label, and SIM_STATE_NOT_READY is labelled
				// "SIM_STATE_UNKNOWN". Any other state keeps "N/A".
				String SIMstatusString = "N/A";
				switch (simState) {
				case TelephonyManager.SIM_STATE_ABSENT:
					SIMstatusString = "SIM_STATE_ABSENT";
					break;
				case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
					SIMstatusString = "SIM_STATE_NETWORK_LOCKED";
					break;
				case TelephonyManager.SIM_STATE_PIN_REQUIRED:
					SIMstatusString = "SIM_STATE_PIN_REQUIRED";
					break;
				case TelephonyManager.SIM_STATE_PUK_REQUIRED:
					SIMstatusString = "SIM_STATE_PUK_REQUIRED";
					break;
				case TelephonyManager.SIM_STATE_READY:
					SIMstatusString = "SIM_STATE_READY";
					break;
				case TelephonyManager.SIM_STATE_NOT_READY:
					SIMstatusString = "SIM_STATE_UNKNOWN";
					break;
				}
				t.setToNow();
				if (textout_count > 20) {
					textOut.setText("");
					textout_count = 0;
				}
				// Time.month counts from 0, hence +1. Fields are not padded; for example 5 March
				// 9:04:07 gives "\n3:5:9:4:7 - CallState: IDLE".
				String timestamp = String.format("\n%s:%s:%s:%s:%s - CallState: %s", (t.month+1), t.monthDay, t.hour,
						t.minute, t.second, stateString);
				textOut.append(String
						.format("\n%s:%s:%s:%s:%s - CallState: %s", (t.month+1), t.monthDay, t.hour, t.minute, t.second, stateString));
				// The else-if on !isGSM behaves as a plain else.
				if (isGSM) {
					textOut.append(String.format(" - RSSI:%s : ASU:%s", gsm_rssi, gsm_asu));
					bt_signal = String.format(" - RSSI:%s : ASU:%s", gsm_rssi, gsm_asu);
				} else if (!isGSM) {
					textOut.append(String.format(" - RSSI:%s : EC/IO: %s", cdma_rssi, cdma_ecio));
					bt_signal = String.format(" - RSSI:%s : EC/IO: %s", cdma_rssi, cdma_ecio);
				}

				try {
					File root = Environment.getExternalStorageDirectory();
					// If storage is not writable, the event reaches the screen only and nothing is
					// written to the file.
					if (root.canWrite()) {
						File dir = new File(root.getAbsolutePath() + "/VelriTor/");
						dir.mkdirs();
						File file = new File(dir, "CS_call.txt");
						// Opened in append mode, so records accumulate across events and sessions
						// until the clear menu item deletes the file.
						FileWriter filewriter = new FileWriter(file, true);
						BufferedWriter out = new BufferedWriter(filewriter);
						out.append(timestamp);
						out.append(" | " + bt_signal);
						//Save call state to log file
						//sim state record
						if (simState != TelephonyManager.SIM_STATE_READY) {
							out.append(SIMstatusString);
						}
						out.close();
					}
				} catch (IOException e) {
					Log.e("ERROR:---", "Could not write file to SDCard" + e.getMessage());
				}
			}

			@Override
			public void onDataConnectionStateChanged(int state) {
				datatextout_count++;
				// Network type and SIM state are read when the event arrives; the state argument
				// itself is not used below.
				int networkType = mManager.getNetworkType();
				int simState = mManager.getSimState();
				// A notification is posted on every data-connection change, whatever the new state
				// is.
				notify_datachange();
				networkTypeString = "N/A";
				// This local shadows the field t, so file records use the current time while
				// bugReport keeps the last call-state time.
				Time t = new Time();
				t.setToNow();
				switch (networkType) {
				case TelephonyManager.NETWORK_TYPE_GPRS:

					networkTypeString = "GPRS";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					networkTypeString = "EDGE";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					networkTypeString = "UMTS";
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					networkTypeString = "CDMA";
					break;
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					networkTypeString = "UNKNOWN";
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					networkTypeString = "HSDPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					networkTypeString = "HSPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					networkTypeString = "HSUPA";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					networkTypeString = "EVDO_0";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					networkTypeString = "EVDO_A";
					break;
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					networkTypeString = "1xRTT";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					networkTypeString = "LTE";
					break;
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					networkTypeString = "eHRPD";
					break;
				case TelephonyManager.NETWORK_TYPE_IDEN:
					networkTypeString = "iDen";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					networkTypeString = "EVDO_B";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					networkTypeString = "HSPA+";
					break;
				// Any unlisted type falls to "Not Data Type".
				default:
					networkTypeString = "Not Data Type";
					break;
				}
				String SIMstatusString = "N/A";
				switch (simState) {
				case TelephonyManager.SIM_STATE_ABSENT:
					SIMstatusString = "SIM_STATE_ABSENT";
					break;
				case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
					SIMstatusString = "SIM_STATE_NETWORK_LOCKED";
					break;
				case TelephonyManager.SIM_STATE_PIN_REQUIRED:
					SIMstatusString = "SIM_STATE_PIN_REQUIRED";
					break;
				case TelephonyManager.SIM_STATE_PUK_REQUIRED:
					SIMstatusString = "SIM_STATE_PUK_REQUIRED";
					break;
				case TelephonyManager.SIM_STATE_READY:
					SIMstatusString = "SIM_STATE_READY";
					break;
				case TelephonyManager.SIM_STATE_NOT_READY:
					SIMstatusString = "SIM_STATE_UNKNOWN";
					break;
				}
				Log.w("isBugreport", "isBugreport=" + isBugreport);
				Log.w("isBugreportRun1", "isBugreportRun1=" + isBugreportRun);
				// Schedules at most one pending report. The flag is cleared only after the report
				// runs, so changes within the next five minutes do not reschedule it.
				if (isBugreport == true && isBugreportRun == false) {
					Log.w("isBugreportRun2", "isBugreportRun2=" + isBugreportRun);

					isBugreportRun = true;
					bugReportTimer();
				}
				data_t.setToNow();
				if (datatextout_count > 20) {
					dataTextOut.setText("");
					datatextout_count = 0;
				}
				// Non-LTE types always get a line. LTE gets one only with a negative RSRP, so LTE
				// before the first reading shows nothing.
				if (networkTypeString.equals("LTE") == false) {
					dataTextOut.append(String.format("\n%s:%s:%s:%s:%s - Data Type: %s", (data_t.month+1), data_t.monthDay,
							data_t.hour, data_t.minute, data_t.second, networkTypeString));
				}
				if (networkTypeString.equals("LTE") && (lte_rsrp < 0)) {
					dataTextOut.append(String.format("\n%s:%s:%s:%s:%s - Data Type: %s",(data_t.month+1), data_t.monthDay,
							data_t.hour, data_t.minute, data_t.second, networkTypeString));
					dataTextOut.append(String.format(" - RSRP:%s RSRQ:%s SNR:%s", lte_rsrp, lte_rsrq, lte_snr));
				}
				// These suffixes extend the line just appended above rather than starting a new
				// one.
				if (networkTypeString.equals("EVDO_0") || networkTypeString.equals("EVDO_A") || networkTypeString.equals("eHRPD")) {
					dataTextOut.append(String.format(" - RSSI(EVDO): %s : EC/IO(EVDO): %s", evdo_rssi, evdo_ecio));
				}
				if (networkTypeString.equals("1xRTT")) {
					dataTextOut.append(String.format("- RSSI(CMDA): %s : EC/IO(CDMA): %s", cdma_rssi, cdma_ecio));
				}
				if (networkTypeString.equals("HSPA") || networkTypeString.equals("HSPA+") || networkTypeString.equals("UMTS")) {
					dataTextOut.append(String.format(" - RSSI: %s : ASU:%s", gsm_rssi, gsm_asu));
				}
				// Always carries the LTE metrics, and is written to the file only when the type is
				// LTE.
				String timestamp = String.format("\n%s:%s:%s:%s:%s - Data Type: %s - RSRP:%s RSRQ:%s SNR:%s",(t.month+1), t.monthDay, t.hour,
						t.minute, t.second, networkTypeString, lte_rsrp, lte_rsrq, lte_snr);
				if (isGSM) {
					// Uses "-" between month and day, for example "\n3-5:9:4:7". The values follow
					// isGSM rather than the network type just read.
					bt_signal_dt = String.format("\n%s-%s:%s:%s:%s - Data Type: %s - RSSI: %s: : ASU:%s", t.month+1, t.monthDay, t.hour,
							t.minute, t.second, networkTypeString, gsm_rssi, gsm_asu);

				} else if (!isGSM) {
					bt_signal_dt = String.format("\n%s-%s:%s:%s:%s - Data Type: %s - RSSI(EVDO): %s : EC/IO(EVDO): %s", t.month+1, t.monthDay,
							t.hour, t.minute, t.second, networkTypeString, evdo_rssi, evdo_ecio);

				}
				try {
					File root = Environment.getExternalStorageDirectory();
					if (root.canWrite()) {
						File dir = new File(root.getAbsolutePath() + "/VelriTor/");
						dir.mkdirs();
						File file = new File(dir, "PS_call.txt");
						FileWriter filewriter = new FileWriter(file, true);
						BufferedWriter out = new BufferedWriter(filewriter);

						// Only LTE, EVDO_0, EVDO_A, eHRPD, HSPA, HSPA+ and UMTS produce a record.
						// Other types add at most the SIM label.
						if (networkTypeString.equals("LTE") == true) {
							out.append(timestamp);
						}
						
						/* Service State record for each type*/
						if (networkTypeString.equals("EVDO_0") || networkTypeString.equals("EVDO_A") || networkTypeString.equals("eHRPD")) {
							out.append(bt_signal_dt);
						}
						if (networkTypeString.equals("HSPA") || networkTypeString.equals("HSPA+") || networkTypeString.equals("UMTS")) {
							out.append(bt_signal_dt);
						}
						//Save data state to log file
						//sim state record
						if (simState != TelephonyManager.SIM_STATE_READY) {
							out.append(SIMstatusString);
						}
						out.close();
					}
				} catch (IOException e) {
					Log.e("ERROR:---", "Could not write file to SDCard" + e.getMessage());
				}
			}
		};
		// One listener receives both event kinds through the OR of the two flags.
		mManager.listen(mListener_pscs, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
				| PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Exactly one of the two toggle items is visible, and it matches the current isBugreport
		// value.
		MenuItem bugreporton = menu.findItem(R.id.bugreporton);
		MenuItem bugreportoff = menu.findItem(R.id.bugreportoff);
		if (isBugreport) {
			bugreporton.setVisible(false);
			bugreportoff.setVisible(true);
		} else {
			bugreporton.setVisible(true);
			bugreportoff.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.fileclear:
			try {
				File filecs = new File(Environment.getExternalStorageDirectory() + "/VelriTor/CS_call.txt");
				File fileps = new File(Environment.getExternalStorageDirectory() + "/VelriTor/PS_call.txt");
				// File.delete returns false for a missing file rather than throwing. The next
				// append recreates the file.
				filecs.delete();
				fileps.delete();
			} catch (Exception e) {
			}
			return true;
		case R.id.help:
			Intent helpIntent = new Intent(this, HelpActivity.class);
			startActivity(helpIntent);
			return true;
		case R.id.bugreporton:
			isBugreport = true;
			Log.w("isBugreport", "isBugreport=" + isBugreport);
			return true;
		case R.id.bugreportoff:
			isBugreport = false;
			Log.w("isBugreport", "isBugreport=" + isBugreport);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void bugReport() {
		// The field t is only set by the call-state handler, so this stamp holds the time of the
		// last call-state change, not the current time. For example, 5 March 14:07:09 gives
		// "35140709", with no separators. %H pads single-digit hours with a zero.
		String ts = String.format("%s%s%s", (t.month+1), t.monthDay, t.format("%H%M%S"));
		File dir = new File(Environment.getExternalStorageDirectory() + "/VelriTor/");
		// mkdir creates only the last level, which is enough because external storage itself
		// exists.
		if (!dir.isDirectory()) {
			dir.mkdir();
		}
		Process p = null;
		try {
			// The first three commands each write one dump, and the fourth joins them into one
			// _bugreport.txt file. The commands run in order because one shell reads them line by
			// line.
			String[] cmds = new String[] {
					"dumpstate > /sdcard/VelriTor/" + ts + "_dumpstate.txt",
					"dumpsys > /sdcard/VelriTor/" + ts + "_dumpsys.txt",
					"logcat -d -v time -b radio -b main -b system > /sdcard/VelriTor/" + ts + "_logcat.txt",
					"cat /sdcard/VelriTor/" + ts + "_dumpstate.txt /sdcard/VelriTor/" + ts
							+ "_dumpsys.txt /sdcard/VelriTor/" + ts + "_logcat.txt > /sdcard/VelriTor/" + ts
							+ "_bugreport.txt" };
			// A single shell reads commands from its standard input, and closing the stream ends
			// its input. The method does not wait for the process to finish.
			p = Runtime.getRuntime().exec("/system/bin/sh -");
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			for (String tmpCmd : cmds) {
				os.writeBytes(tmpCmd + "\n");
			}
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new Timer is created for each report, which then runs once, 300000 ms after scheduling, and
	 * is cancelled when it fires.
	 */
	public void bugReportTimer() {
		// Cancelling first discards any task still pending on the old timer before the new one is
		// made.
		reportTimer.cancel();
		reportTimer = new Timer();
		BTTimerTask = new TimerTask() {

			@Override
			public void run() {
				// Cancelling from inside the task lets the timer thread end after this one run.
				reportTimer.cancel();
				// Posted to the handler so bugReport runs on the main thread. Clearing
				// isBugreportRun afterwards lets the next data change schedule another report.
				handler.post(new Runnable() {
					public void run() {
						bugReport();
						isBugreportRun = false;
					}
				});
			}
		};
		//With approx 300 seconds timer delay (5 minutes).
		reportTimer.schedule(BTTimerTask, 300000);
	}

	@Override
	protected void onDestroy() {
		// Both listeners must be unregistered, or the telephony service keeps calling into this
		// destroyed activity.
		mManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
		mManager.listen(mListener_pscs, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back only leaves through the dialog. Choosing No leaves the
		// activity and its listeners running.
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("EXIT TO MENU")
				.setMessage("ARE YOU SURE YOU EXIT?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {				
						//stop listening
						mManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
						mManager.listen(mListener_pscs, PhoneStateListener.LISTEN_NONE);
						Intent intent = new Intent(getApplicationContext(), MainActivity.class);
						// CLEAR_TOP with the EXIT extra returns to an existing MainActivity and
						// lets it see that the user chose to exit.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("EXIT", true);
						//Kills current activity
						finish();
						//Calls start to main activity
						startActivity(intent);
					}
				}).setNegativeButton("No", null).show();
	}

}
