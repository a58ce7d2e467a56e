package com.renletix.common.xml;

/**
 * Builds XML text piece by piece.
 */
public class Util {

	public static String startTag(String name) {
		return startTag(name, true);
	}

	/**
	 * With close false the tag is left open, e.g. "<E", for attributes to follow.
	 */
	public static String startTag(String name, boolean close) {
		return "<" + name + (close ? ">" : "");
	}

	public static String endTag(String name) {
		return "</" + name + ">";
	}

	/**
	 * Gives name="value" with a leading space; the value is escaped and null is written as "".
	 */
	public static String attribute(String name, String value) {
		return " " + name + "=\"" + escape(value) + "\"";
	}

	public static String escape(String value) {
		if (value == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			case '\r': sb.append("&#xD;"); break;
			case '\n': sb.append("&#xA;"); break;
			case '\t': sb.append("&#x9;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
