/*
 * Reads stroke thickness, length and interval from XML; length and thickness scale by the width
 * ratio, interval is taken unscaled, and bad values fall back to defaults, so parsing reports
 * success rather than failing on them.
 */
package com.galrevel.cimon.classes.nodes;

import com.galrevel.cimon.singleton.IMPageManager;

import org.xmlpull.v1.XmlPullParser;

public class IMNodeSize extends IMNodeBase {

	private int _sizeThickness;
	private int _sizeLength;
	private int _sizeInterval;
	
	public IMNodeSize() {
		super();
	}

	public int GetSizeLength() {
		return _sizeLength;
	}
	
	public int GetSizeThickness() {
		return _sizeThickness;
	}
	
	public int GetSizeInterval() {
		return _sizeInterval;
	}
	
	/**
	 * Interval is left unscaled here too.
	 */
	public void ReCalculateScale(float ratio) {
		_sizeLength = (int)(_sizeLength * ratio);
		_sizeThickness = (int)(_sizeThickness * ratio);
		
		if(_sizeLength<1) _sizeLength=1;
		if(_sizeThickness<1) _sizeThickness=1;
	}
	
	public Boolean SetPropertyFromXML(XmlPullParser parser, Boolean ishorz) {
		String thickness = parser.getAttributeValue(null, "thickness");
		String length = parser.getAttributeValue(null, "length");
		String interval = parser.getAttributeValue(null, "interval");
		
		IMPageManager pagemanager = IMPageManager.GetInstance();
		
		float ratio = pagemanager.GetScaleRatioForWidth();
		
		// length and thickness are only taken over when ishorz is set
		try {
	        // A missing or non-numeric length reaches the catch even when ishorz is false, giving
	        // 1.
	        int parsedLength = Integer.parseInt(length);
	        
	        // E.g. length 40 at ratio 0.75 gives 30.
	        if(ishorz==true)
	        	_sizeLength = (int)(parsedLength * ratio);
	        
	        // Without ishorz the old value is kept, and a still-zero default becomes 1.
	        if(_sizeLength<1) _sizeLength=1;
		} catch (Exception e) {
			_sizeLength=1;
		}
		
		try {
	        int parsedThickness = Integer.parseInt(thickness);
	        
	        if(ishorz==true)
	        	_sizeThickness = (int)(parsedThickness * ratio);
	        
	        if(_sizeThickness<1) _sizeThickness=1;
		} catch (Exception e) {
			_sizeThickness=1;
		}
		
		try {
			_sizeInterval = Integer.parseInt(interval);
		} catch (Exception e) {
			// Interval defaults to 10 when it is missing or non-numeric.
			_sizeInterval=10;
		}
		
		return true;
	}
	
}
