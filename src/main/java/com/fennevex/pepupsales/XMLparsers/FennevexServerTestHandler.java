/*
 * Collects a SAX parse into two results: each row element becomes a ContentValues of its
 * attributes, and the text of the status element becomes a ResponseStatus. Subclasses read getRows
 * and getStatus after the parse to build their beans.
 */
package com.fennevex.pepupsales.XMLparsers;

import android.content.ContentValues;

import com.fennevex.pepupsales.dao.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a server answer, &lt;response&gt;&lt;status&gt;code&lt;/status&gt;&lt;row .../&gt;*&lt;/response&gt;:
 * its status and each row's attributes. The handlers of the single answers build on it.
 */
public class FennevexServerTestHandler extends DefaultHandler {

	private final StringBuilder text = new StringBuilder();
	private final List<ContentValues> rows = new ArrayList<ContentValues>();
	private ResponseStatus status;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// The buffer is reset at each start tag, so at the status end tag it holds only the text
		// that came after the last element started.
		text.setLength(0);
		if (name(localName, qName).equals("row")) {
			ContentValues row = new ContentValues();
			for (int i = 0; i < attributes.getLength(); i++) {
				// Attribute names use the same rule as element names: the qualified name, or the
				// local name when the qualified name is empty.
				row.put(name(attributes.getLocalName(i), attributes.getQName(i)), attributes.getValue(i));
			}
			rows.add(row);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (name(localName, qName).equals("status")) {
			status = new ResponseStatus();
			status.setStatusCodeFennevex(text.toString().trim());
			// The trimmed text must be an integer, or parseInt throws NumberFormatException and
			// the parse stops. For example, " 200 " gives 200.
			status.setStatusCode(Integer.parseInt(status.getStatusCodeFennevex()));
		}
	}

	/**
	 * Falls back to localName when qName is null or empty, because a namespace-aware parser may
	 * report only the local name.
	 */
	private static String name(String localName, String qName) {
		return qName == null || qName.length() == 0 ? localName : qName;
	}

	/** Null when the answer had no status. */
	public ResponseStatus getStatus() {
		return status;
	}

	public List<ContentValues> getRows() {
		return rows;
	}
}
