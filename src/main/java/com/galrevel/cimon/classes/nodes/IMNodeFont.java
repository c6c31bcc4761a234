/*
 * Builds font settings from XML attributes, scaling the point size by the page manager's width
 * ratio and turning the bold and italic flags into booleans; ReCalculateScale can rescale the size
 * later.
 */
package com.galrevel.cimon.classes.nodes;

import com.galrevel.cimon.singleton.IMPageManager;

import org.xmlpull.v1.XmlPullParser;

public class IMNodeFont extends IMNodeBase {
	private int _fontSize;
	private int _fontUnder;
	private Boolean _fontBold;
	private Boolean _fontItalic;
	private String _fontAlign;
	private String _fontVAlign;
	private String _fontString;
	
	public IMNodeFont() {
		super();
	}

	public int GetFontSize() {
		return _fontSize;
	}
	
	public int GetFontUnder() {
		return _fontUnder;
	}
	
	public Boolean GetFontBold() {
		return _fontBold;
	}
	
	public Boolean GetFontItalic() {
		return _fontItalic;
	}
	
	public String GetFontAlign() {
		return _fontAlign;
	}
	
	public String GetFontVAlign() {
		return _fontVAlign;
	}
	
	public String GetFontString() {
		return _fontString;
	}
	
	/**
	 * Truncates on each call, so repeated rescaling loses precision; e.g. 15 at 0.5 becomes 7, and
	 * the result is floored at 1.
	 */
	public void ReCalculateScale(float ratio) {
		_fontSize = (int)(_fontSize * ratio);
		
		if(_fontSize<1) _fontSize=1;
	}
	
	public Boolean SetPropertyFromXML(XmlPullParser parser) {
		String fsize = parser.getAttributeValue(null, "size");
		String fbold = parser.getAttributeValue(null, "bold");
		String fitalic = parser.getAttributeValue(null, "italic");
		String funder = parser.getAttributeValue(null, "under");
		String faglign = parser.getAttributeValue(null, "align");
		String favlign = parser.getAttributeValue(null, "valign");
		String fvalue = parser.getAttributeValue(null, "value");
		
		// Default size when the size attribute is absent.
		int fSize=10;
		
		try {
			float ratio = IMPageManager.GetInstance().GetScaleRatioForWidth();
			
			if(fsize!=null){
				fSize = Integer.parseInt(fsize);
			}
			
			// E.g. size 12 at ratio 0.5 gives 6, while ratio 0.05 gives 0, which is raised to 1
			// below.
			_fontSize = (int)(fSize * ratio);
			
			if(_fontSize<1) _fontSize=1;
			
			if(funder!=null)
				_fontUnder = Integer.parseInt(funder);
			else
				_fontUnder=0;
			
			if(fbold!=null){
				// Only the value 1 means true; any other number means false.
				if(Integer.parseInt(fbold) == 1)
					_fontBold = true;
				else
					_fontBold = false;
			}else{
				_fontBold = false;
			}
			
			if(fitalic!=null){
				if(Integer.parseInt(fitalic) == 1)
					_fontItalic = true;
				else
					_fontItalic = false;
			}else{
				_fontItalic = false;
			}		
			
			// Align, vertical align and text keep their earlier values when their attributes are
			// absent.
			if(faglign!=null){
				_fontAlign = faglign;
			}

			if(favlign!=null){
				_fontVAlign = favlign;
			}
			
			if(fvalue!=null){
				_fontString = fvalue;
			}
			
			return true;			
		} catch (Exception e) {
			// A non-numeric attribute returns false, possibly after some fields were already
			// updated.
			return false;
		}
	}
}
