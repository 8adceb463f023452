// Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre), which only the AIR runtime provides.
// An object holds a Java value (String, Number, Boolean or null) and named properties.
package com.adobe.fre;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the value and properties in plain Java fields, so no call checks the calling thread or
 * whether the object is still valid, unlike the AIR runtime, which throws FREWrongThreadException
 * or FREInvalidObjectException in those cases.
 */
public class FREObject {
	private final Object value;
	private final Map<String, FREObject> properties = new HashMap<String, FREObject>();

	protected FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(String value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(int value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(double value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	/** An object with no value of its own, for properties. */
	public static FREObject newObject() {
		return new FREObject(null);
	}

	/**
	 * The AIR runtime's FREObject has no getValue method; only this stub offers it.
	 */
	public Object getValue() {
		return value;
	}

	public String getAsString()
			throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		if (value != null && !(value instanceof String)) {
			throw new FRETypeMismatchException("not a String: " + value);
		}
		return (String) value;
	}

	public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		return asNumber().intValue();
	}

	public double getAsDouble()
			throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		return asNumber().doubleValue();
	}

	public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		if (!(value instanceof Boolean)) {
			throw new FRETypeMismatchException("not a Boolean: " + value);
		}
		return (Boolean) value;
	}

	private Number asNumber() throws FRETypeMismatchException {
		if (!(value instanceof Number)) {
			throw new FRETypeMismatchException("not a Number: " + value);
		}
		return (Number) value;
	}

	public FREObject getProperty(String name)
			throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		if (!properties.containsKey(name)) {
			throw new FREInvalidObjectException("no property " + name);
		}
		return properties.get(name);
	}

	public void setProperty(String name, FREObject property)
			throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		properties.put(name, property);
	}
}
