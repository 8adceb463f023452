// Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre), which only the AIR runtime provides.
// setActivity and takeStatusEvents are the host's part: the runtime hands a context its Activity
// and receives the status events that the context dispatches.
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext {
	private Activity activity;
	private final List<String[]> statusEvents = new ArrayList<String[]>();

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** "type.name", such as "drawable.icon", gives that resource's id in the app. */
	public int getResourceId(String name) {
		int dot = name.indexOf('.');
		return activity.getResources().getIdentifier(name.substring(dot + 1), name.substring(0, dot),
				activity.getPackageName());
	}

	public void dispatchStatusEventAsync(String code, String level) {
		synchronized (statusEvents) {
			statusEvents.add(new String[] { code, level });
		}
	}

	/** The events dispatched since the last call, in order, each {code, level}. */
	public List<String[]> takeStatusEvents() {
		synchronized (statusEvents) {
			List<String[]> events = new ArrayList<String[]>(statusEvents);
			statusEvents.clear();
			return events;
		}
	}
}
