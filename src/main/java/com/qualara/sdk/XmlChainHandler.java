/*
 * Lets SAX handlers share one parser in a chain: a parent hands the parser to a child for a nested
 * element, and the child hands it back when an end tag arrives. Only a root handler calls parse,
 * which reads the whole document and then returns the root's getResult().
 */
package com.qualara.sdk;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class XmlChainHandler<T> extends DefaultHandler {

    protected SAXParser  parser;
    protected final XmlChainHandler parent;

    /**
     * A handler built with this constructor has no parent, so forwardEndElement does nothing for
     * it.
     */
    @SuppressWarnings({"unchecked"})
    public XmlChainHandler() {this.parent = null;}

    public XmlChainHandler(XmlChainHandler parent) {
        this.parent = parent;
    }

    protected abstract T getResult();

    /**
     * Parsing is namespace-aware. The parser is stored in the field so that child handlers can
     * take it over through startWithParser.
     */
    @SuppressWarnings({"unchecked"})
    public final T parse(InputStream stream) throws SAXException, ParserConfigurationException, IOException {
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        // do not resolve external entities in server-supplied XML
        try {
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            // the parser does not support these features; keep its defaults
        }
        parser = parserFactory.newSAXParser();
        parser.parse(stream, this);
        return getResult();
    }

    /**
     * Reinstalls the parent as content, entity, error and DTD handler, then hands it the end tag
     * so the parent sees the element close.
     */
    public final void forwardEndElement(String uri, String localName, String qName) throws SAXException {
        if (parent == null) return;
        parser.getXMLReader().setContentHandler(parent);
        parser.getXMLReader().setEntityResolver(parent);
        parser.getXMLReader().setErrorHandler(parent);
        parser.getXMLReader().setDTDHandler(parent);
        parent.endElement(uri, localName, qName);
    }

    /**
     * Must run before this handler's forwardEndElement, which reads the parser stored here. The
     * opening tag is replayed into startElement because the parent has already received that
     * event.
     */
    public final void startWithParser(SAXParser parser, String uri, String localName, String qName, Attributes attributes) throws SAXException {
        this.parser = parser;
        parser.getXMLReader().setContentHandler(this);
        parser.getXMLReader().setEntityResolver(this);
        parser.getXMLReader().setErrorHandler(this);
        parser.getXMLReader().setDTDHandler(this);
        startElement(uri, localName, qName, attributes);
    }

    /**
     * By default the first end tag of any element returns control to the parent, so a child that
     * expects nested elements must override this.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        forwardEndElement(uri, localName, qName);
    }

}
