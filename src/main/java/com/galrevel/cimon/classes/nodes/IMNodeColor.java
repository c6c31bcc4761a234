/*
 * Turns hex pen and background attributes into Android color ints by prefixing "#" before
 * Color.parseColor.
 */
package com.galrevel.cimon.classes.nodes;

import android.graphics.Color;

import org.xmlpull.v1.XmlPullParser;

public class IMNodeColor extends IMNodeBase {

	private int _penColor;
	private int _backColor;
	
	public IMNodeColor() {
		super();
	}

	public int GetPenColor() {
		return _penColor;
	}
	
	public int GetBackColor() {
		return _backColor;
	}
	
	public Boolean SetPropertyFromXML(XmlPullParser parser) {
		String penColor = parser.getAttributeValue(null, "pen");
		String backColor = parser.getAttributeValue(null, "bgcolor");
		
		try {
			// An absent attribute leaves the previous color field unchanged.
			if(penColor!=null){
				// pure black pen is stored as near-black
				if(penColor.equalsIgnoreCase("000000"))
					_penColor = Color.parseColor("#010101");
				else
					_penColor = Color.parseColor("#"+penColor);
			}
			if(backColor!=null){
				_backColor = Color.parseColor("#"+backColor);
			}
		} catch (Exception e) {
			// An unparsable value returns false, though a pen color set before a bad background
			// stays stored.
			return false;
		}

		return true;
	}
}
