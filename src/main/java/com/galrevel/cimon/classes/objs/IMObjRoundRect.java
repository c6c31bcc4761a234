/*
 * Holds a rounded rectangle's color, optional size and corner rounding read from XML.
 * SetPropertyFromXML parses the base part, then the PROPERTY element, keeping the last valid
 * COLOR, SIZE and ROUND. Drawing code reads them through the getters. CalculateScale is overridden
 * from IMObjBase; this class does not declare IMUsingScaleInterface. It rescales the size if
 * present and always rescales the rounding.
 */
package com.galrevel.cimon.classes.objs;

import android.util.Log;

import com.galrevel.cimon.classes.nodes.IMNodeColor;
import com.galrevel.cimon.classes.nodes.IMNodeRound;
import com.galrevel.cimon.classes.nodes.IMNodeSize;
import com.galrevel.cimon.interfaces.IMUsingColorInterface;
import com.galrevel.cimon.interfaces.IMUsingThicknessInterface;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IMObjRoundRect extends IMObjBase implements IMUsingColorInterface, IMUsingThicknessInterface {
	@Override
	public IMNodeColor GetObjectColor() { return _rectColor; }
	/**
	 * Thickness is 1 when no SIZE was parsed.
	 */
	@Override
	public int GetThickness() { return (null != _rectSize) ? _rectSize.GetSizeThickness() : 1; }
	public IMNodeSize GetRectSize() { return _rectSize; }
	/**
	 * Null until a ROUND child parses successfully.
	 */
	public IMNodeRound GetObjectRound() { return _rectRound; }
	
	private IMNodeColor _rectColor;
	private IMNodeSize _rectSize;
	private IMNodeRound _rectRound;
	public IMObjRoundRect() {
		_rectColor = null;
		_rectSize = null;
		_rectRound = null;
	}
	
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
					// Child tags are matched only after this PROPERTY start tag has been seen.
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
					else if(inTag && nodeTag.equalsIgnoreCase("ROUND")) {
						IMNodeRound newNode = new IMNodeRound();
						if(newNode.SetPropertyFromXML(xmlParser)) {
							_rectRound = newNode;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					nodeTag = xmlParser.getName();
					// The PROPERTY end tag ends the scan and leaves the parser on that tag.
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
	@Override
	public void CalculateScale(float scale) {
		super.CalculateScale(scale);
		// Size and round are both scaled in place; round must be set by now.
		if(null != _rectSize)
			_rectSize.ReCalculateScale(scale);
		_rectRound.ReCalculateScale(scale);
	}
}
