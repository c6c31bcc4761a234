/*
 * Holds a straight line read from XML: a color, an optional size that sets its thickness, and a
 * start and an end point. SetPropertyFromXML lets the base class read its part first. It then
 * moves the same parser through the PROPERTY element and hands each COLOR, SIZE and POINT child to
 * a new node that parses itself. Drawing code reads those nodes through the getters, and
 * CalculateScale rescales the points and size in place after the base class has scaled its own
 * state.
 */
package com.galrevel.cimon.classes.objs;

import android.util.Log;

import com.galrevel.cimon.classes.nodes.IMNodeColor;
import com.galrevel.cimon.classes.nodes.IMNodePoint;
import com.galrevel.cimon.classes.nodes.IMNodeSize;
import com.galrevel.cimon.interfaces.IMUsingColorInterface;
import com.galrevel.cimon.interfaces.IMUsingScaleInterface;
import com.galrevel.cimon.interfaces.IMUsingThicknessInterface;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IMObjLine extends IMObjBase implements IMUsingColorInterface, IMUsingThicknessInterface, IMUsingScaleInterface {
	@Override
	public IMNodeColor GetObjectColor() { return _lineColor; }
	@Override
	public int GetThickness() { return (null != _lineSize) ? _lineSize.GetSizeThickness() : 1; }
	public IMNodePoint GetStartPoint() { return _startPoint; }
	public IMNodePoint GetEndPoint() { return _endPoint; }
	public IMNodeSize GetLineSize() { return _lineSize; }
	
	private IMNodeColor _lineColor;
	private IMNodeSize _lineSize;
	private IMNodePoint _startPoint;
	private IMNodePoint _endPoint;
	public IMObjLine() {
		_lineColor = null;
		_lineSize = null;
		_startPoint = null;
		_endPoint = null;
	}
	
	/**
	 * Reads events until the end tag of PROPERTY or the end of the document. Child tags count only
	 * after a PROPERTY start tag and are matched case-insensitively; any other tag is skipped. A
	 * child that fails to parse leaves the field at its earlier value, and a later valid duplicate
	 * replaces an earlier one.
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
							_lineColor = newNode;
						}
					}
					else if(inTag && nodeTag.equalsIgnoreCase("SIZE")) {
						IMNodeSize newNode = new IMNodeSize();
						if(newNode.SetPropertyFromXML(xmlParser, true)) {
							_lineSize = newNode;
						}
					}
					else if(inTag && nodeTag.equalsIgnoreCase("POINT")) {
						IMNodePoint newNode = new IMNodePoint();
						if(newNode.SetPropertyFromXML(xmlParser)) {
							// The first valid POINT becomes the start and every later one goes to
							// the end, so with three points the third replaces the second as the
							// end.
							if(null != _startPoint) {
								_endPoint = newNode;
							}
							else {
								_startPoint = newNode;
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					nodeTag = xmlParser.getName();
					// Stopping here leaves the parser on the PROPERTY end tag for whoever called
					// this.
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
			Log.e("ObjLine::SetPropertyFromXML",e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("ObjLine::SetPropertyFromXML",e.getMessage());
			e.printStackTrace();
		}
	}
	
	@Override
	public void SetObjectColor(IMNodeColor newColor) {
		_lineColor = newColor;
	}
	@Override
	public void CalculateScale(float scale) {
		super.CalculateScale(scale);
		// Start, end and size are scaled in place, so start and end must be set by now.
		_startPoint.ReCalculateScale(scale);
		_endPoint.ReCalculateScale(scale);
		if(null != _lineSize)
			_lineSize.ReCalculateScale(scale);
	}
}
