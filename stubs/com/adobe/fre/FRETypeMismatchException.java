// Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre), which only the AIR runtime provides.
package com.adobe.fre;

public class FRETypeMismatchException extends Exception {
	public FRETypeMismatchException(String message) {
		super(message);
	}
}
