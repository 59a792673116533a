/*
 * Builds an Ad from the attributes of an ad element in a SAX stream; getResult hands back the last
 * one seen, or null if none appeared.
 */
package com.qualara.sdk;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class AdHandler extends XmlChainHandler {

	Ad ad;

	public AdHandler(XmlChainHandler parent) {
		super(parent);
	}

	@Override
	protected Object getResult() {
		return ad;
	}

	@Override
	public void startElement(String ns, String localName, String qName, Attributes attribs) throws SAXException {
		if ("ad".equals(localName)) {
			int duration;
			// duration is given in seconds, stored in milliseconds; missing or unparseable gives 0
			try {
				// Example: duration="2.5" gives (int) 2500.0 = 2500; fractions of a millisecond
				// are cut off.
				duration = (int) (1000 * Double.parseDouble(attribs.getValue("duration")));
			} catch (Throwable t) {
				duration = 0;
			}
			ad = new Ad(attribs.getValue("id"), attribs.getValue("url"), duration);
		}
	}

}
