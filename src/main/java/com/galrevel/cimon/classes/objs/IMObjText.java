package com.galrevel.cimon.classes.objs;

import android.util.Log;

import com.galrevel.cimon.classes.nodes.IMNodeColor;
import com.galrevel.cimon.classes.nodes.IMNodeFont;
import com.galrevel.cimon.interfaces.IMUsingColorInterface;
import com.galrevel.cimon.interfaces.IMUsingScaleInterface;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds plain text styling read from XML: a color and a font. SetPropertyFromXML parses the base
 * part and then the PROPERTY element, keeping the last valid COLOR and FONT. CalculateScale
 * rescales the font in place after the base class.
 */
public class IMObjText extends IMObjBase implements IMUsingColorInterface, IMUsingScaleInterface {
	@Override
	public IMNodeColor GetObjectColor() { return _textColor; }
	public IMNodeFont GetTextFont() { return _textFont; }
	
	private IMNodeColor _textColor;
	private IMNodeFont _textFont;
	public IMObjText() {
		_textColor = null;
		_textFont = null;
	}
	/**
	 * Reads until the PROPERTY end tag or the end of the document. Tags outside PROPERTY or with
	 * other names are skipped.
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
							_textColor = newNode;
						}
					}
					else if(inTag && nodeTag.equalsIgnoreCase("FONT")) {
						IMNodeFont newNode = new IMNodeFont();
						if(newNode.SetPropertyFromXML(xmlParser)) { _textFont = newNode; }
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
			Log.e("ObjText::SetPropertyFromXML",e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("ObjText::SetPropertyFromXML",e.getMessage());
			e.printStackTrace();
		}
	}
	@Override
	public void SetObjectColor(IMNodeColor newColor) {
		_textColor = newColor;
	}
	@Override
	public void CalculateScale(float scale) {
		super.CalculateScale(scale);
		_textFont.ReCalculateScale(scale);
	}
}
