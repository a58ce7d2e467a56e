package com.renletix.common.xml.objectmodel;

import com.renletix.common.xml.Util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An XML element: its name split into prefix and local name, its attributes, its child elements
 * in document order and its text.
 */
public class Node {

	private String _prefix = "";
	private String _name = null;
	private Hashtable _attributes = null;
	private Vector _children = null;
	private StringBuffer _text = null;

	/**
	 * A qualified name such as "WG:F" gives prefix "WG" and name "F"; without a colon the
	 * prefix is "".
	 */
	public Node(String qualifiedName) {
		int colon = qualifiedName.indexOf(':');
		if (colon >= 0) {
			_prefix = qualifiedName.substring(0, colon);
			_name = qualifiedName.substring(colon + 1);
		} else {
			_name = qualifiedName;
		}
	}

	public String getName() {
		return _name;
	}

	public String getPrefix() {
		return _prefix;
	}

	private String getQualifiedName() {
		return _prefix.length() > 0 ? _prefix + ":" + _name : _name;
	}

	/**
	 * Returns null when the attribute is absent.
	 */
	public String getAttribute(String name) {
		return _attributes == null ? null : (String) _attributes.get(name);
	}

	/**
	 * Null when the element has no attributes.
	 */
	public Hashtable getAttributes() {
		return _attributes;
	}

	public void setAttribute(String name, String value) {
		if (_attributes == null) {
			_attributes = new Hashtable();
		}
		_attributes.put(name, value);
	}

	/**
	 * Child elements only; null when there are none.
	 */
	public Vector getChildren() {
		return _children;
	}

	public void appendChild(Node child) {
		if (_children == null) {
			_children = new Vector();
		}
		_children.addElement(child);
	}

	/**
	 * Descendants whose qualified name equals the given one, ignoring case. Never null.
	 */
	public Vector getChildrenByName(String qualifiedName) {
		Vector found = new Vector();
		collect(qualifiedName, found);
		return found;
	}

	private void collect(String qualifiedName, Vector found) {
		if (_children != null) {
			Enumeration en = _children.elements();
			while (en.hasMoreElements()) {
				Node child = (Node) en.nextElement();
				if (child.getQualifiedName().equalsIgnoreCase(qualifiedName)) {
					found.addElement(child);
				}
				child.collect(qualifiedName, found);
			}
		}
	}

	public String getText() {
		return _text == null ? "" : _text.toString();
	}

	public void appendText(String text) {
		if (_text == null) {
			_text = new StringBuffer();
		}
		_text.append(text);
	}

	/**
	 * The element and everything below it as XML.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(Util.startTag(getQualifiedName(), false));
		if (_attributes != null) {
			Enumeration en = _attributes.keys();
			while (en.hasMoreElements()) {
				String name = (String) en.nextElement();
				sb.append(Util.attribute(name, (String) _attributes.get(name)));
			}
		}
		if (_children == null && _text == null) {
			return sb.append("/>").toString();
		}
		sb.append(">").append(Util.escape(getText()));
		if (_children != null) {
			Enumeration en = _children.elements();
			while (en.hasMoreElements()) {
				sb.append(en.nextElement().toString());
			}
		}
		return sb.append(Util.endTag(getQualifiedName())).toString();
	}
}
