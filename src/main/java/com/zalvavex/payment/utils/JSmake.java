package com.zalvavex.payment.utils;

/**
 * Lines of JavaScript: toString gives them, one a line, in a script element.
 */
public class JSmake {
	private final StringBuilder lines = new StringBuilder();

	public void addJS(String line) {
		lines.append(line).append('\n');
	}

	@Override
	public String toString() {
		return "<script type=\"text/javascript\">\n" + lines + "</script>";
	}
}
