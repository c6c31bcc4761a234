/*
 * Holds a rectangle's color and optional size read from XML, on top of whatever IMObjBase reads
 * through the super calls. SetPropertyFromXML first lets the base class parse and then scans the
 * PROPERTY element for COLOR and SIZE, keeping the last valid one of each. Thickness comes from
 * the size, and CalculateScale rescales the size in place after the base class.
 */
package com.galrevel.cimon.classes.objs;

import android.util.Log;

import com.galrevel.cimon.classes.nodes.IMNodeColor;
import com.galrevel.cimon.classes.nodes.IMNodeSize;
import com.galrevel.cimon.interfaces.IMUsingColorInterface;
import com.galrevel.cimon.interfaces.IMUsingScaleInterface;
import com.galrevel.cimon.interfaces.IMUsingThicknessInterface;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IMObjRect extends IMObjBase implements IMUsingColorInterface, IMUsingThicknessInterface, IMUsingScaleInterface {
	@Override
	public IMNodeColor GetObjectColor() { return _rectColor; }
	/**
	 * A rectangle with no parsed SIZE reports a thickness of 1.
	 */
	@Override
	public int GetThickness() { return (null != _rectSize) ? _rectSize.GetSizeThickness() : 1; }
	public IMNodeSize GetRectSize() { return _rectSize; }
	
	private IMNodeColor _rectColor;
	private IMNodeSize _rectSize;
	public IMObjRect() {
		_rectColor = null;
		_rectSize = null;
	}
	
	/**
	 * The scan ends at the PROPERTY end tag or the end of the document. Tag names are compared
	 * case-insensitively, and tags outside PROPERTY or not named COLOR or SIZE are passed over.
	 */
	@Override
	public void SetPropertyFromXML(XmlPullParser xmlParser) {
		super.SetPropertyFromXML(xmlParser);
		int eventType = 0;
		Boolean inTag = false;
		Boolean enabled = true;
		try {
			while(enabled) {
				eventType =  xmlParser.next();
				switch(eventType) {
				case XmlPullParser.END_DOCUMENT:
					enabled = false;
					break;
				case XmlPullParser.START_TAG:
					String nodeTag = xmlParser.getName();
					if(nodeTag.equalsIgnoreCase("PROPERTY")) {
						inTag = true;
					}
					else if(inTag && nodeTag.equalsIgnoreCase("COLOR")) {
						IMNodeColor newNode = new IMNodeColor();
						if(newNode.SetPropertyFromXML(xmlParser)) {
							_rectColor = newNode;
						}
					}
					else if(inTag && nodeTag.equalsIgnoreCase("SIZE")) {
						IMNodeSize newNode = new IMNodeSize();
						if(newNode.SetPropertyFromXML(xmlParser, true)) {
							_rectSize = newNode;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					nodeTag = xmlParser.getName();
					if(nodeTag.equalsIgnoreCase("PROPERTY")) {
						enabled = false;
						inTag = false;
					}
					break;
				default:
					break;
				}
			}
		} catch (XmlPullParserException e) {
			Log.e("ObjRect::SetPropertyFromXML",e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("ObjRect::SetPropertyFromXML",e.getMessage());
			e.printStackTrace();
		}
	}
	
	@Override
	public void SetObjectColor(IMNodeColor newColor) {
		_rectColor = newColor;
	}
	/**
	 * Only the size is scaled here; the color has nothing to scale.
	 */
	@Override
	public void CalculateScale(float scale) {
		super.CalculateScale(scale);
		// The size, when set, is scaled in place.
		if(null != _rectSize)
			_rectSize.ReCalculateScale(scale);
	}
}
