/*
 * Stand-in for the AdMarvel SDK: reads an ad response's XML and gives its root element.
 */
package com.admarvel.android.ads;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;

public class AdMarvelXMLReader {

    private final AdMarvelXMLElement parsedXMLData = new AdMarvelXMLElement();

    /**
     * Only the root element's attributes are kept in this stub; the SDK's reader also parses child
     * elements.
     */
    public AdMarvelXMLReader(String xml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        NamedNodeMap attributes = root.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            parsedXMLData.getAttributes().put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
    }

    public AdMarvelXMLElement getParsedXMLData() {
        return parsedXMLData;
    }
}
