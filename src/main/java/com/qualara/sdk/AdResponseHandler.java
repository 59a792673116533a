/*
 * Builds an AdResponse from SAX events: the adresponse element creates it and sets url and direct,
 * ad and content elements are handed to child handlers, and at each matching end tag the child's
 * parsed item is appended to the response. getResult returns that response, which stays null if no
 * adresponse element was seen.
 */
package com.qualara.sdk;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class AdResponseHandler extends XmlChainHandler {

	private final AdHandler adHandler = new AdHandler(this);
	private final ContentItemHandler contentHandler = new ContentItemHandler(this);

	private AdResponse response;

	public AdResponseHandler() {
		super();
	}

	@Override
	protected Object getResult() {
		return response;
	}

	@Override
	public void startElement(String ns, String localName, String qName, Attributes attribs) throws SAXException {
		if ("adresponse".equals(localName)) {
			// A second adresponse element replaces the response, discarding the ads collected so
			// far.
			response = new AdResponse(attribs.getValue("requestId"));
			String url = attribs.getValue("session-url");
			if (url!=null) {
				response.direct = false;
			} else {
				// no session url: fall back to the plain "url" attribute
				response.direct = true;
				url = attribs.getValue("url");
			}
			// When neither attribute is present, url stays null while direct is still true.
			if (url!=null) {
				response.url = url;
			}
		} else if ("ad".equals(localName)) {
			adHandler.startWithParser(parser,ns,localName,qName,attribs);
		} else if ("content".equals(localName)) {
			contentHandler.startWithParser(parser, ns, localName, qName, attribs);
		}
	}

	@Override
	public void endElement(String ns, String localName, String qName) throws SAXException {
		// Ads and content items that arrive before any adresponse element are dropped.
		if ("ad".equals(localName)) {
			if (response!=null) {
				response.addAd(adHandler.ad);
			}
		}
		else if ("content".equals(localName)) {
			// section for content
			if (response!=null) {
				response.addAd(contentHandler.content);
			}
		}
	}

}
