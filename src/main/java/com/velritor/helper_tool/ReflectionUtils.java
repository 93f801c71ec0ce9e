/*
 * Calls every public, non-static, no-argument method whose name starts with "get" on the given
 * object and logs each result, or the exception when the call fails. Five of those results, picked
 * by exact method name, are copied into static fields, so callers read the figures after a dump
 * has run.
 */
package com.velritor.helper_tool;

import android.util.Log;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reads an object through the public no-argument getters of a class, logs each value and keeps
 * the LTE and GSM figures that RFtrackActivity reads.
 */
public class ReflectionUtils {

	/**
	 * These fields keep the last value seen and stay at their defaults until a dump meets the
	 * matching getter.
	 */
	public static String lte_rsrp;
	public static String lte_rsrq;
	public static int lte_snr;
	public static String lte_signalstrength;
	public static String gsmdbm;

	public static void dumpClass(Class<?> c, Object o) {
		for (Method m : c.getMethods()) {
			String name = m.getName();
			// Getters with parameters and static getters are skipped, because invoke is called
			// with the target object and no arguments.
			if (!name.startsWith("get") || m.getParameterTypes().length != 0 || Modifier.isStatic(m.getModifiers())) {
				continue;
			}
			Object value;
			try {
				value = m.invoke(o);
			} catch (Exception e) {
				// A failed getter is only logged, so its field keeps its earlier value.
				Log.w("ReflectionUtils", name + " failed: " + e);
				continue;
			}
			Log.d("ReflectionUtils", name + "=" + value);
			if (name.equals("getLteRsrp")) {
				lte_rsrp = String.valueOf(value);
			} else if (name.equals("getLteRsrq")) {
				lte_rsrq = String.valueOf(value);
			} else if (name.equals("getLteRssnr")) {
				lte_snr = (Integer) value;
			} else if (name.equals("getLteSignalStrength")) {
				lte_signalstrength = String.valueOf(value);
			} else if (name.equals("getGsmDbm")) {
				gsmdbm = String.valueOf(value);
			}
		}
	}

}
