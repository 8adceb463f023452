/*
 * Calls the device and app functions of NativeExtension through the AIR host and checks the JSON
 * text each returns against values the Robolectric environment supplies, such as the device id,
 * MAC address and signing certificate. Other checks read side effects instead: a launcher
 * broadcast, log lines, the killed background package and a status event sent from an alert
 * dialog. Strings come back quoted and absent values as null.
 */
package com.dalrolio.uid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import air.HaydayForAd.AirHost;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.adobe.fre.FREContext;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The uid functions, called by name on NativeExtension's context as the AIR host calls them. */
@RunWith(RobolectricTestRunner.class)
public class NativeExtensionTest {
	private final AirHost host = new AirHost();

	private FREContext context() throws Exception {
		return host.context(NativeExtension.class.getName());
	}

	private String call(String function, String args) throws Exception {
		return host.call(NativeExtension.class.getName(), function, args);
	}

	private Object system(String name) {
		return RuntimeEnvironment.getApplication().getSystemService(name);
	}

	@Test
	public void generateUUIDGivesANewIdEachCall() throws Exception {
		String first = call("generateUUID", "[]");
		// Parsing the unquoted text as a UUID checks its format; a second call must give a
		// different value.
		UUID.fromString(first.replace("\"", ""));
		assertNotEquals(first, call("generateUUID", "[]"));
	}

	@Test
	public void getValueReadsWhatSetValueKept() throws Exception {
		call("setValue", "['player', 'farmer']");
		assertEquals("\"farmer\"", call("getValue", "['player']"));
		// A key never set reads as null, not as an empty string.
		assertEquals("null", call("getValue", "['never_set']"));
	}

	@Test
	public void getTelephonyIdGivesTheDeviceId() throws Exception {
		assertEquals("\"358240051111110\"", call("getTelephonyId", "[]"));
	}

	@Test
	public void isWifiEnabledFollowsTheWifiState() throws Exception {
		// Wifi reads as on by default here; turning the WifiManager off flips the result to false.
		assertEquals("true", call("isWifiEnabled", "[]"));
		((WifiManager) system(Context.WIFI_SERVICE)).setWifiEnabled(false);
		assertEquals("false", call("isWifiEnabled", "[]"));
	}

	@Test
	public void getWifiIdGivesTheMacAddress() throws Exception {
		assertEquals("\"3c:5a:b4:12:34:56\"", call("getWifiId", "[]"));
	}

	@Test
	public void getSignCodeGivesHashAndCharsOfTheFirstCertificate() throws Exception {
		// Two parts are joined by a dot: a hash, then the characters of the first signing
		// certificate.
		assertEquals("\"a2986324.3082016a30820113a003020102020450a1b2c3\"", call("getSignCode", "[]"));
	}

	@Test
	public void createShortCutAsksTheLauncher() throws Exception {
		call("createShortCut", "[]");
		// The shortcut is asked for by broadcast, carrying a name, an icon resource and a launch
		// Intent aimed at the context's Activity class.
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("Hay Day", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals("air.HaydayForAd:drawable/icon", icon.resourceName);
		Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(context().getActivity().getClass().getName(), launch.getComponent().getClassName());
	}

	@Test
	public void writeLogLogsATextOrTheJoinedArray() throws Exception {
		call("writeLog", "['harvest']");
		// An array argument is logged with a comma after every element, so ['coins', '250'] gives
		// "coins,250,"; a plain string is logged as it is, both under tag debug.
		call("writeLog", "[['coins', '250']]");
		assertEquals("harvest", ShadowLog.getLogsForTag("debug").get(0).msg);
		assertEquals("coins,250,", ShadowLog.getLogsForTag("debug").get(1).msg);
	}

	@Test
	public void killOtherAppKillsTheOtherPackage() throws Exception {
		call("killOtherApp", "[]");
		// The shadow ActivityManager records the background package killed, which must be
		// AirHost.OTHER_APP.
		assertEquals(AirHost.OTHER_APP, shadowOf((ActivityManager) system(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
	}

	@Test
	public void showAlertDialogReportsTheButtonPressed() throws Exception {
		// Arguments are the title, positive label, negative label and the code for the status
		// event; pressing the negative button sends {save, NEGATIVE}.
		call("showAlertDialog", "['Save?', 'Yes', 'No', 'save']");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Save?", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The click's event is read only after idling the main looper, where the handler runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new String[] { "save", "NEGATIVE" }, context().takeStatusEvents().get(0));
	}

	@Test
	public void getMetaDataGivesAStringOrANonZeroInteger() throws Exception {
		// A string value comes back as it is, an integer such as 1024 as its decimal text, and an
		// unknown key as null.
		assertEquals("\"farm_cn\"", call("getMetaData", "['channel']"));
		assertEquals("\"1024\"", call("getMetaData", "['game_id']"));
		assertEquals("null", call("getMetaData", "['missing_key']"));
	}
}
