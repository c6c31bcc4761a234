package com.galrevel.cimon.classes.objs;

import android.util.Log;

import com.galrevel.cimon.classes.nodes.IMNodeColor;
import com.galrevel.cimon.classes.nodes.IMNodeFont;
import com.galrevel.cimon.classes.nodes.IMNodeTag;
import com.galrevel.cimon.interfaces.IMUsingColorInterface;
import com.galrevel.cimon.interfaces.IMUsingScaleInterface;
import com.galrevel.cimon.singleton.IMTagManager;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds text bound to a tag, with a color and a font read from XML. SetPropertyFromXML parses the
 * base part and then the PROPERTY element. A valid TAG child is given this object as owner and
 * registered with the IMTagManager singleton. COLOR and FONT children fill the color and font.
 * CalculateScale rescales only the font, after the base class.
 */
public class IMObjTagText extends IMObjBase implements IMUsingColorInterface, IMUsingScaleInterface {
	@Override
	public IMNodeColor GetObjectColor() { return _tagColor; }
	public IMNodeTag GetTagText() { return _tagText; }
	public IMNodeFont GetTagTextFont() { return _tagFont; }
	
	private IMNodeTag _tagText;
	private IMNodeColor _tagColor;
	private IMNodeFont _tagFont;
	public IMObjTagText() {
		_tagText = null;
		_tagColor = null;
		_tagFont = null;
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
					// A PROPERTY start tag opens child matching; TAG, COLOR and FONT are compared
					// case-insensitively.
					if(nodeTag.equalsIgnoreCase("PROPERTY")) {
						inTag = true;
					}
					else if(inTag && nodeTag.equalsIgnoreCase("TAG")) {
						IMNodeTag newNode = new IMNodeTag();
						// The owner is set and the node is registered only after its own parse
						// succeeds. Each valid TAG registers its node, so a second TAG registers
						// another node while _tagText keeps only the latest.
						if(newNode.SetPropertyFromXML(xmlParser)) {
							newNode.SetOwnObject(this);
							_tagText = newNode;
							IMTagManager.GetInstance().RegistTag(newNode);
						}
					}
					else if(inTag && nodeTag.equalsIgnoreCase("COLOR")) {
						IMNodeColor newNode = new IMNodeColor();
						if(newNode.SetPropertyFromXML(xmlParser)) {
							_tagColor = newNode;
						}
					}
					else if(inTag && nodeTag.equalsIgnoreCase("FONT")) {
						// A font that fails to parse leaves the earlier font, or null.
						IMNodeFont newNode = new IMNodeFont();
						if(newNode.SetPropertyFromXML(xmlParser)) { _tagFont = newNode; }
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
			Log.e("ObjTagText::SetPropertyFromXML",e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("ObjTagText::SetPropertyFromXML",e.getMessage());
			e.printStackTrace();
		}
	}
	
	@Override
	public void SetObjectColor(IMNodeColor newColor) {
		_tagColor = newColor;
	}
	@Override
	public void CalculateScale(float scale) {
		// Scaling needs a parsed FONT, because the font is dereferenced without a null check.
		super.CalculateScale(scale);
		_tagFont.ReCalculateScale(scale);
	}
}
