/*
 * Holds a polygon's vertices, color and optional size read from XML. SetPropertyFromXML runs the
 * base class parse and then reads the PROPERTY element of the same parser. Valid POINT children
 * are appended in order, and the last valid COLOR and SIZE are kept. Drawing code reads the
 * vertices by index through GetPointCnt and GetPoint. CalculateScale rescales each vertex and the
 * size in place after the base class.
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
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IMObjPolygon extends IMObjBase implements IMUsingColorInterface, IMUsingThicknessInterface, IMUsingScaleInterface {
	@Override
	public IMNodeColor GetObjectColor() { return _lineColor; }
	@Override
	public int GetThickness() { return (null != _lineSize) ? _lineSize.GetSizeThickness() : 1; }
	public IMNodeSize GetPolygonSize() { return _lineSize; }
	/**
	 * Returns 0 for a polygon with no valid POINT.
	 */
	public int GetPointCnt() {
		return _points.size();
	}
	/**
	 * Vertex order is the order of the POINT tags; an out-of-range index throws from Vector.get.
	 */
	public IMNodePoint GetPoint(int nIndex) {
		return _points.get(nIndex);
	}
	
	/**
	 * Never null; the list only grows while parsing.
	 */
	private Vector<IMNodePoint> _points;
	private IMNodeColor _lineColor;
	private IMNodeSize _lineSize;
	public IMObjPolygon() {
		_points = new Vector<IMNodePoint>();
		_lineColor = null;
		_lineSize = null;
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
					// Only a PROPERTY start tag switches on child matching, so POINT, COLOR or
					// SIZE tags before it are ignored.
					if(nodeTag.equalsIgnoreCase("PROPERTY")) {
						inTag = true;
					}
					else if(inTag && nodeTag.equalsIgnoreCase("POINT")) {
						IMNodePoint newNode = new IMNodePoint();
						if(newNode.SetPropertyFromXML(xmlParser)) { _points.add(newNode); }
					}
					else if(inTag && nodeTag.equalsIgnoreCase("COLOR")) {
						IMNodeColor newNode = new IMNodeColor();
						if(newNode.SetPropertyFromXML(xmlParser)) { _lineColor = newNode; }
					}
					else if(inTag && nodeTag.equalsIgnoreCase("SIZE")) {
						IMNodeSize newNode = new IMNodeSize();
						if(newNode.SetPropertyFromXML(xmlParser, true)) { _lineSize = newNode; }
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
			Log.e("ObjPolygon::SetPropertyFromXML",e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("ObjPolygon::SetPropertyFromXML",e.getMessage());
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
		// Scaling happens in place; a missing size stays missing.
		for(IMNodePoint item : _points) {
			item.ReCalculateScale(scale);
		}
		if(null != _lineSize)
			_lineSize.ReCalculateScale(scale);
	}
}
