/*
 * Stores a page's "new" attribute as raw text, which is null when the attribute is absent.
 */
package com.galrevel.cimon.classes.nodes;

import org.xmlpull.v1.XmlPullParser;

public class IMNodePage extends IMNodeBase {

	private String _pageNew;
	
	public IMNodePage() {
		super();
	}

	public String GetPageNew() {
		return _pageNew;
	}
	
	public Boolean SetPropertyFromXML(XmlPullParser parser) {
		String pagenew = parser.getAttributeValue(null, "new");
		
		try {
			// No parsing happens, so this reports success.
			_pageNew = pagenew;
	        return true;
		} catch (Exception e) {
			return false;
		}
	}
	
}
