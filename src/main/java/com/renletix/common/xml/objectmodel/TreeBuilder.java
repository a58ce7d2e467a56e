package com.renletix.common.xml.objectmodel;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.Reader;
import java.util.Stack;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads an XML document into a tree of Nodes and returns its root element. Prefixes are kept as
 * written and need no namespace declaration. Malformed input throws.
 */
public class TreeBuilder {

	public Node createTree(Reader in) throws Exception {
		return createTree(in, false);
	}

	/**
	 * With preserveWhitespace false, text made only of whitespace is dropped.
	 */
	public Node createTree(Reader in, final boolean preserveWhitespace) throws Exception {
		final Stack path = new Stack();
		final Node[] root = new Node[1];

		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(false);
		factory.newSAXParser().parse(new InputSource(in), new DefaultHandler() {
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				Node node = new Node(qName);
				for (int i = 0; i < attributes.getLength(); i++) {
					node.setAttribute(attributes.getQName(i), attributes.getValue(i));
				}
				if (path.isEmpty()) {
					root[0] = node;
				} else {
					((Node) path.peek()).appendChild(node);
				}
				path.push(node);
			}

			public void endElement(String uri, String localName, String qName) {
				path.pop();
			}

			public void characters(char[] ch, int start, int length) {
				String text = new String(ch, start, length);
				if (!path.isEmpty() && (preserveWhitespace || text.trim().length() > 0)) {
					((Node) path.peek()).appendText(text);
				}
			}
		});
		return root[0];
	}
}
