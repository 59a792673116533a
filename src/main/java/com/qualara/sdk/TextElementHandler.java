package com.qualara.sdk;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Collects the character data of one element. getResult returns what has been accumulated.
 */
public final class TextElementHandler
    extends XmlChainHandler {

    public final StringBuilder text = new StringBuilder();

    //---

    @Override
    public final Object getResult() { return text.toString(); }

    //---
    
    public TextElementHandler(XmlChainHandler parent) {
        super(parent);
    }

    //---

    @Override
    public final void characters(char[] ch, int start, int length)
        throws SAXException {
        // SAX may deliver one text node in several pieces, so each piece is appended, not
        // assigned.
        text.append(ch, start, length);
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) 
        throws SAXException {

        // in case of elements that mix text/subelements,
        // these elements belonged to the child handler.
        // so, if there was leading value (whitespace), skip it.
        text.setLength(0);
    }

}
