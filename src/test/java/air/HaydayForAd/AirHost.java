/*
 * Runs the extensions under Robolectric from a script, one action per line: call a context
 * function, tap a shown text, or call a WebView's JavaScript interface. Contexts are created on
 * first use against one host Activity built by startHost. After each action, settle waits for
 * threads the action started and drains the main looper. report then prints logs, events, dialogs,
 * opened or closed activities, screen texts and broadcasts. The fields kept between lines let
 * report print only what changed.
 */
package air.HaydayForAd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The example: plays the AIR runtime's part (and the device's) under Robolectric. Run as
 * mvn -q test -Dtest=AirHost -Dcalls=example/db.calls
 *
 * Each line of the calls file is one of
 *   EXTENSION_CLASS FUNCTION JSON_ARRAY_OF_ARGUMENTS   calls that function of the extension's context
 *   tap TEXT                                           clicks the dialog button, button or list row showing TEXT
 *   js INTERFACE METHOD [ARG]                          calls the front WebView's JavaScript interface as a page would
 * Blank lines and lines starting with # are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHost {
	/**
	 * Package of a second app that startHost installs and lists as a cached process beside the
	 * host.
	 */
	public static final String OTHER_APP = "com.example.otherapp";

	/**
	 * Keyed by extension class name, so each extension has one context for the whole run.
	 */
	private final Map<String, FREContext> contexts = new HashMap<String, FREContext>();
	/**
	 * Each context's function table, read once at creation; call looks functions up here by name.
	 */
	private final Map<FREContext, Map<String, FREFunction>> functions = new HashMap<FREContext, Map<String, FREFunction>>();
	private Activity activity;
	/**
	 * The latest activity the extension code started, or null; tap, js and report act on it.
	 */
	private ActivityController<? extends Activity> front;
	/**
	 * The dialog last printed, so each dialog prints once and tap knows which buttons to try.
	 */
	private AlertDialog shownDialog;
	/**
	 * The content root last described; report describes the screen again only when this changes.
	 */
	private View shownContent;

	@Test
	public void run() throws Exception {
		// Without -Dcalls the test returns early and passes.
		String calls = System.getProperty("calls");
		if (calls == null || calls.isEmpty()) {
			System.out.println("no calls file: give -Dcalls=FILE");
			return;
		}
		BufferedReader reader = new BufferedReader(new FileReader(calls));
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			// A failing line is printed, and the script goes on with the next one.
			try {
				perform(line);
			} catch (Exception e) {
				System.out.println("  host error: " + e);
			}
		}
		reader.close();
	}

	/** Plays the device: grants the manifest's permissions and gives what Robolectric lacks. */
	public static Activity startHost() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		// Grants every permission the manifest requests, so permission checks in the extensions
		// pass.
		String[] permissions = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);

		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Values the shadowed telephony and Wi-Fi services return to GetTelephonyIdFun,
		// Payelex.setPhone and GetWifiIdFun.
		shadowOf(tm).setDeviceId("358240051111110");
		shadowOf(tm).setLine1Number("13800138000");
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("3c:5a:b4:12:34:56");
		shadowOf(wm).setConnectionInfo(wifi);
		// Gives the host package a signature for code that reads it.
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("3082016a30820113a003020102020450a1b2c3") };

		PackageInfo other = new PackageInfo();
		other.packageName = OTHER_APP;
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = OTHER_APP;
		// Installs the other app, then lists it as cached behind the foreground host, so package
		// and process queries see two apps.
		shadowOf(pm).installPackage(other);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		processes.add(new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1,
				new String[] { app.getPackageName() }));
		processes.get(0).importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		processes.add(new ActivityManager.RunningAppProcessInfo(OTHER_APP, 2, new String[] { OTHER_APP }));
		processes.get(1).importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(processes);

		// setup takes the activity through create, start and resume.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void perform(String line) throws Exception {
		// The limit of three keeps the JSON arguments whole; for example "Ext fn [1, 2]" gives
		// Ext, fn and "[1, 2]".
		String[] parts = line.split("\\s+", 3);
		// Snapshot of live threads, so settle waits only for threads this action starts.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		String result = null;
		if (parts[0].equals("tap")) {
			// Skips "tap" and its separator; a bare "tap" throws here, and run prints that as a
			// host error.
			tap(line.substring(4).trim());
		} else if (parts[0].equals("js")) {
			// Splits into four parts: js, the interface, the method, and at most one argument,
			// which keeps its spaces.
			javascript(line.split("\\s+", 4));
		} else {
			// A line with no arguments part calls with an empty array; a line of one word throws,
			// which run reports.
			result = call(parts[0], parts[1], parts.length > 2 ? parts[2] : "[]");
		}
		// Settling first lets the printed result and report include what background threads, such
		// as Payelex.init's, did.
		settle(before);
		if (result != null) {
			System.out.println("  = " + result);
		}
		report();
	}

	/** Calls a function of the extension's context with the JSON arguments; the result as the host prints it. */
	public String call(String extensionClass, String function, String jsonArgs) throws Exception {
		FREContext context = context(extensionClass);
		// An unknown function name gives null from the map, and the NullPointerException here is
		// reported by run.
		return show(functions.get(context).get(function).call(context, arguments(new JSONArray(jsonArgs))));
	}

	/**
	 * The extension's context: the first time, the device is started, the extension created (initialize,
	 * createContext) as the runtime does, and the context given the host's Activity.
	 */
	public FREContext context(String className) throws Exception {
		FREContext context = contexts.get(className);
		if (context == null) {
			if (activity == null) {
				activity = startHost();
			}
			// The extension needs a no-argument constructor, and initialize runs before
			// createContext as the runtime orders them.
			FREExtension extension = (FREExtension) Class.forName(className).getDeclaredConstructor().newInstance();
			extension.initialize();
			context = extension.createContext("");
			// Set before any function runs, because the functions call getActivity.
			context.setActivity(activity);
			// Read once, so functions added to the context later are not seen.
			functions.put(context, context.getFunctions());
			contexts.put(className, context);
		}
		return context;
	}

	/** Waits for the threads the action started, and runs what they posted to the main thread. */
	private static void settle(Set<Thread> before) throws InterruptedException {
		// One 20-second deadline covers the whole wait, not each thread.
		long deadline = System.currentTimeMillis() + 20000;
		boolean waited = true;
		// Loops because posted work can start threads, and threads can post work. It stops when a
		// pass finds no new live thread or the deadline passes.
		while (waited && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			waited = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				// Skips daemon threads and threads from the snapshot; only new live threads are
				// joined.
				if (!before.contains(thread) && !thread.isDaemon() && thread.isAlive() && thread != Thread.currentThread()) {
					// Joins for the time left, at least 1 ms, because join(0) would wait forever.
					thread.join(Math.max(1, deadline - System.currentTimeMillis()));
					waited = true;
				}
			}
		}
		// A last drain runs whatever the final threads posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Prints the log, each context's status events, a dialog that showed, and what the front Activity shows. */
	private void report() throws Exception {
		printLog();
		for (FREContext context : contexts.values()) {
			// takeStatusEvents empties each context's queue, so each event prints once.
			for (String[] event : context.takeStatusEvents()) {
				System.out.println("  event " + event[0] + " " + event[1]);
			}
		}
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog stays the same across reports, so comparing it with shownDialog prints
		// each dialog once.
		if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
			shownDialog = dialog;
			System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " ["
					+ dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] ["
					+ dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
		}
		// A finished front activity is torn down, then report runs again to print what that
		// caused.
		if (front != null && front.get().isFinishing()) {
			System.out.println("  closed: " + front.get().getClass().getSimpleName());
			front.pause().stop().destroy();
			front = null;
			// A fresh snapshot, so only threads started by the teardown are waited for.
			settle(new HashSet<Thread>(Thread.getAllStackTraces().keySet()));
			report();
			return;
		}
		// Each call pops one started intent, so one activity opens per report and any later intent
		// waits for the next report.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (started != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
			front = Robolectric.buildActivity(type, started).setup();
			shadowOf(Looper.getMainLooper()).idle();
			printLog();
		}
		if (front != null) {
			ViewGroup content = (ViewGroup) front.get().findViewById(android.R.id.content);
			// Compares by identity, so a screen is described once until its root child is
			// replaced.
			if (content.getChildAt(0) != shownContent) {
				shownContent = content.getChildAt(0);
				System.out.println("  shows " + front.get().getClass().getSimpleName() + ":");
				describe(content, "    ");
			}
		}
		for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			System.out.println("  broadcast " + broadcast.getAction() + " " + broadcast.getExtras());
		}
		// Cleared so each broadcast is printed by one report only.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
	}

	private static void printLog() {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.tag.equals("debug") || item.tag.equals("payelex")) {
				System.out.println("  log " + item.msg);
			}
		}
		// Clearing stops lines from repeating in later reports; lines under other tags are dropped
		// too.
		ShadowLog.clear();
	}

	/** Prints the texts a view shows: its text views, list rows and web page. */
	private static void describe(View view, String indent) {
		// Hidden and gone views are left out together with their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView) {
			// The page is shown as the last HTML passed to loadData.
			System.out.println(indent + "page: " + shadowOf((WebView) view).getLastLoadData().data);
		} else if (view instanceof AdapterView) {
			ViewGroup list = (ViewGroup) view;
			for (int i = 0; i < list.getChildCount(); i++) {
				// Only rows laid out as children are listed, one line each.
				String row = texts(list.getChildAt(i));
				if (!row.isEmpty()) {
					System.out.println(indent + "row: " + row);
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), indent);
			}
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + (view instanceof Button ? "button: " : "text: ") + ((TextView) view).getText());
		}
	}

	/**
	 * Joins the texts found in the view; for example, a row with "Card" and "Visa" gives "Card |
	 * Visa". Empty texts are skipped, so no separator is doubled.
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = texts(((ViewGroup) view).getChildAt(i));
				if (!text.isEmpty()) {
					all.append(all.length() > 0 ? " | " : "").append(text);
				}
			}
		}
		return all.toString();
	}

	/** Clicks the dialog button, button or list row showing the text. */
	private void tap(String text) {
		// When a dialog is open its buttons are tried first, and they must match exactly.
		if (shownDialog != null && shownDialog.isShowing()) {
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
				Button button = shownDialog.getButton(which);
				if (button != null && text.contentEquals(button.getText())) {
					button.performClick();
					return;
				}
			}
		}
		// Starting at the decor view reaches every view in the window.
		if (front == null || !click(front.get().getWindow().getDecorView(), text)) {
			System.out.println("  nothing shows " + text);
		}
	}

	private static boolean click(View view, String text) {
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getChildCount(); i++) {
				// Rows match when they contain the text, so "Card" finds "Card | Visa", and the
				// first matching row wins.
				if (texts(list.getChildAt(i)).contains(text)) {
					// The child index counts from the first visible row, so adding
					// getFirstVisiblePosition gives the adapter position.
					int position = list.getFirstVisiblePosition() + i;
					return list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (click(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		} else if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			// Buttons are TextViews too and match on exact text; performClick is false without a
			// listener, and the search then goes on.
			return view.performClick();
		}
		return false;
	}

	/** Calls a method of the front WebView's JavaScript interface, as the page's script would. */
	private void javascript(String[] parts) throws Exception {
		WebView webView = front == null ? null : find(front.get().getWindow().getDecorView(), WebView.class);
		Object bridge = webView == null ? null : shadowOf(webView).getJavascriptInterface(parts[1]);
		if (bridge == null) {
			System.out.println("  no interface " + parts[1]);
			return;
		}
		for (Method method : bridge.getClass().getDeclaredMethods()) {
			// Matches by name and by the count of arguments, which is 0 or 1 because of the
			// four-part split.
			if (method.getName().equals(parts[2]) && method.getParameterCount() == parts.length - 3) {
				// A method without @JavascriptInterface is refused, as a page could not call it.
				if (!method.isAnnotationPresent(JavascriptInterface.class)) {
					System.out.println("  the page can't call " + parts[2] + ": no @JavascriptInterface");
					return;
				}
				// Needed when the bridge class or method isn't public.
				method.setAccessible(true);
				// The argument goes in as a String, so a method taking another parameter type
				// makes invoke throw.
				method.invoke(bridge, (Object[]) Arrays.copyOfRange(parts, 3, parts.length));
				return;
			}
		}
		System.out.println("  no method " + parts[2]);
	}

	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** JSON to FREObjects: string, number, boolean; array to FREArray; object to its properties. */
	public static FREObject[] arguments(JSONArray json) throws Exception {
		FREObject[] args = new FREObject[json.length()];
		for (int i = 0; i < args.length; i++) {
			// A JSON null arrives as JSONObject.NULL and becomes a null string in toFRE.
			args[i] = toFRE(json.get(i));
		}
		return args;
	}

	public static FREObject toFRE(Object value) throws Exception {
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			FREArray fre = FREArray.newArray(array.length());
			for (int i = 0; i < array.length(); i++) {
				fre.setObjectAt(i, toFRE(array.get(i)));
			}
			return fre;
		}
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			FREObject fre = FREObject.newObject();
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				fre.setProperty(key, toFRE(object.get(key)));
			}
			return fre;
		}
		if (value instanceof Boolean) {
			return FREObject.newObject((Boolean) value);
		}
		if (value instanceof Integer || value instanceof Long) {
			// Whole numbers become int; a long beyond the int range wraps, for example 4294967297
			// becomes 1.
			return FREObject.newObject(((Number) value).intValue());
		}
		if (value instanceof Number) {
			// Other numbers, such as 1.5, become doubles.
			return FREObject.newObject(((Number) value).doubleValue());
		}
		// Strings and any other value go in by their text; JSON null becomes a null string.
		return FREObject.newObject(value == JSONObject.NULL ? null : value.toString());
	}

	public static String show(FREObject result) throws Exception {
		if (result == null) {
			return "null";
		}
		if (result instanceof FREArray) {
			FREArray array = (FREArray) result;
			StringBuilder text = new StringBuilder("[");
			for (long i = 0; i < array.getLength(); i++) {
				// Elements are shown one by one in the same way, so the array of 1 and "a" prints
				// as [1, "a"].
				text.append(i > 0 ? ", " : "").append(show(array.getObjectAt(i)));
			}
			return text.append("]").toString();
		}
		Object value = result.getValue();
		// Strings are quoted, so "5" and 5 can be told apart in the output.
		return value instanceof String ? "\"" + value + "\"" : String.valueOf(value);
	}
}
