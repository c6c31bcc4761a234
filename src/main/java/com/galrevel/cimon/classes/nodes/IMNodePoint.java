/*
 * Reads a point's x and y from XML and scales them by the page manager's width and height ratios
 * into an Android Point.
 */
package com.galrevel.cimon.classes.nodes;

import android.graphics.Point;

import com.galrevel.cimon.singleton.IMPageManager;

import org.xmlpull.v1.XmlPullParser;

public class IMNodePoint extends IMNodeBase {
	private Point _ptLocation;
	
	public IMNodePoint() {
		super();
	}

	public Point GetPoint() {
		return _ptLocation;
	}
	
	/**
	 * Needs a prior successful parse, since the point starts null; a single ratio scales both
	 * axes.
	 */
	public void ReCalculateScale(float ratio){
		_ptLocation = new Point((int)(_ptLocation.x * ratio), (int)(_ptLocation.y * ratio));
	}
	
	public Boolean SetPropertyFromXML(XmlPullParser parser) {
		String x = parser.getAttributeValue(null, "x");
		String y = parser.getAttributeValue(null, "y");
		
		IMPageManager pagemanager = IMPageManager.GetInstance();
		
		float ratioW = pagemanager.GetScaleRatioForWidth();
		float ratioH = pagemanager.GetScaleRatioForHeight();
		
		try {
	        int xx = Integer.parseInt(x);
	        int yy = Integer.parseInt(y);
	        
	        // Compound assignment truncates back to int; e.g. x 200 at ratio 1.5 gives 300.
	        xx *= ratioW;
	        yy *= ratioH;
	        
	        _ptLocation = new Point(xx, yy);
	        
	        return true;
		} catch (Exception e) {
			return false;
		}
	}
	
}
