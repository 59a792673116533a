/*
 * Parses a content element's id, url, title and duration attributes into a Content object, which
 * the parent handler reads from the content field at the end tag.
 */
package com.qualara.sdk;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class ContentItemHandler extends XmlChainHandler {
	
	Content content;
	
	public ContentItemHandler(XmlChainHandler parent){
		super(parent);
	}

	@Override
	protected Object getResult() {
		return content;
	}
	
	@Override
	public void startElement(String ns, String localName, String qName, Attributes attribs) throws SAXException {
		if("content".equals(localName)){
			String id = attribs.getValue("id");
			String url = attribs.getValue("url");
			String title = attribs.getValue("title");
			
			int duration = 0;
			
			try
			{
			  // duration is given in seconds, stored in milliseconds
			  duration = (int)(1000*Double.parseDouble(attribs.getValue("duration")));
			}
			catch (Throwable t)
			{
			  duration = 0;
			}
			
			content = new Content(id,url,title,duration);
		}
	}

}
