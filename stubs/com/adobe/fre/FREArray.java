// Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre), which only the AIR runtime provides.
package com.adobe.fre;

import java.util.ArrayList;
import java.util.List;

public class FREArray extends FREObject {
	private final List<FREObject> elements = new ArrayList<FREObject>();

	protected FREArray(int length) {
		super(null);
		for (int i = 0; i < length; i++) {
			elements.add(null);
		}
	}

	/**
	 * Nothing here checks the calling thread, unlike AIR, which throws FREWrongThreadException off
	 * its thread.
	 */
	public static FREArray newArray(int numElements) throws FREWrongThreadException {
		return new FREArray(numElements);
	}

	public long getLength() throws FREInvalidObjectException, FREWrongThreadException {
		return elements.size();
	}

	public FREObject getObjectAt(long index) throws FREInvalidObjectException, FREWrongThreadException {
		return elements.get((int) index);
	}

	public void setObjectAt(long index, FREObject value)
			throws FREInvalidObjectException, FRETypeMismatchException, FREWrongThreadException {
		while (elements.size() <= index) {
			elements.add(null);
		}
		elements.set((int) index, value);
	}
}
