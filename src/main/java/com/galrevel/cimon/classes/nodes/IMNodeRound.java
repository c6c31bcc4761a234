/*
 * Reads corner radii from XML, scaling x by the width ratio and y by the height ratio, with 10 as
 * the fallback for any radius below 1.
 */
package com.galrevel.cimon.classes.nodes;

import com.galrevel.cimon.singleton.IMPageManager;

import org.xmlpull.v1.XmlPullParser;

public class IMNodeRound extends IMNodeBase {

	private int _radiusX;
	private int _radiusY;
	
	public IMNodeRound() {
		super();
	}

	public int GetRadiusX() {
		return _radiusX;
	}
	
	public int GetRadiusY() {
		return _radiusY;
	}
	
	public void ReCalculateScale(float ratio) {
		_radiusX = (int)(_radiusX * ratio);
		_radiusY = (int)(_radiusY * ratio);
		
		// Falls back to 10 rather than 1, matching the parser's rule.
		if(_radiusX<1) _radiusX=10;
		if(_radiusY<1) _radiusY=10;
	}
	
	public Boolean SetPropertyFromXML(XmlPullParser parser) {
		String radiusX = parser.getAttributeValue(null, "x");
		String radiusY = parser.getAttributeValue(null, "y");
		
		IMPageManager pagemanager = IMPageManager.GetInstance();
		
		float ratioW = pagemanager.GetScaleRatioForWidth();
		float ratioH = pagemanager.GetScaleRatioForHeight();
		
		try {
	        _radiusX = Integer.parseInt(radiusX);
	        _radiusY = Integer.parseInt(radiusY);
	        
	        _radiusX *= ratioW;
	        _radiusY *= ratioH;
	        
	        // E.g. x 1 at ratio 0.5 truncates to 0 and becomes 10.
	        if(_radiusX<1) _radiusX=10;
			if(_radiusY<1) _radiusY=10;
		} catch (Exception e) {
			// Missing or non-numeric radii also give 10, and success is still reported.
			_radiusX=10;
			_radiusY=10;
		}

		return true;
	}
	
}
