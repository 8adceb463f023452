package com.zalvavex.payment.utils;

/**
 * One HTML element: toString gives &lt;tag&gt;contents&lt;/tag&gt;, contents in the order added.
 */
public class HtmlMaker {
	private final String tag;
	private final StringBuilder contents = new StringBuilder();

	public HtmlMaker(String tag) {
		this.tag = tag;
	}

	public void addContent(String text) {
		contents.append(text);
	}

	public void addHtml(HtmlMaker child) {
		contents.append(child.toString());
	}

	@Override
	public String toString() {
		return "<" + tag + ">" + contents + "</" + tag + ">";
	}
}
