/*
 * Reads this shape's settings from project XML: base position and size come from the current tag's
 * attributes, and the loop stores ARC, COLOR and SIZE child nodes found inside the PROPERTY block.
 * Parsing has to come before CalculateScale, whose base step reads the location and size set here.
 */
package com.galrevel.cimon.classes.objs;

import android.util.Log;

import com.galrevel.cimon.classes.nodes.IMNodeArc;
import com.galrevel.cimon.classes.nodes.IMNodeColor;
import com.galrevel.cimon.classes.nodes.IMNodeSize;
import com.galrevel.cimon.interfaces.IMUsingColorInterface;
import com.galrevel.cimon.interfaces.IMUsingScaleInterface;
import com.galrevel.cimon.interfaces.IMUsingThicknessInterface;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// 오브젝트 부채꼴 클래스
public class IMObjFan extends IMObjBase
					  implements IMUsingColorInterface, IMUsingThicknessInterface, IMUsingScaleInterface {

	private IMNodeColor _arcColor = null; // 컬러 객체
	private IMNodeSize  _arcSize  = null; // 사이즈 객체
	private IMNodeArc   _nodeArc  = null; // 호 객체

	// 외부 접근자 - 컬러 객체 반환
	public IMNodeColor GetObjectColor() { return _arcColor; }

	// 외부 접근자 - 라인 사이즈 객체 반환
	public IMNodeSize GetLineSize() { return _arcSize; }

	// 외부 접근자 - 호 객체 반환
	public IMNodeArc GetNodeArc() { return _nodeArc; }

	// 생성자 - 생성자
	public IMObjFan() {  }

	@Override
	public void SetPropertyFromXML(XmlPullParser oParser) {
		// 기본 프라퍼티 설정
		super.SetPropertyFromXML(oParser);

		// 상태 플래그 선언
		Boolean bSwitch  = false;
		Boolean bProceed = true;
		
		try {
			// 프라퍼티 설정 - PROPERTY 종료 태그 또는 문서 끝까지
			while(bProceed) {
				int nEvent = oParser.next();

				switch(nEvent) {
					case XmlPullParser.START_TAG:
						String strTag = oParser.getName();
	
						// bSwitch turns on at the PROPERTY start tag; child tags seen before it
						// are ignored.
						if(strTag.equalsIgnoreCase("PROPERTY"))
							bSwitch = true;
						else if(bSwitch && strTag.equalsIgnoreCase("ARC")) {
							IMNodeArc oNode = new IMNodeArc();
							if(oNode.SetPropertyFromXML(oParser))
								_nodeArc = oNode;
						} else if(bSwitch && strTag.equalsIgnoreCase("COLOR")) {
							IMNodeColor oColor = new IMNodeColor();
							if(oColor.SetPropertyFromXML(oParser))
								_arcColor = oColor;
						} else if(bSwitch && strTag.equalsIgnoreCase("SIZE")) {
							IMNodeSize oSize = new IMNodeSize();
							// SIZE is kept only if its parse succeeds; a failed one leaves any
							// earlier node in place.
							if(oSize.SetPropertyFromXML(oParser, true))
								_arcSize = oSize;
						}
	
						break;
	
					case XmlPullParser.END_TAG:
						String strTag2 = oParser.getName();
						// The PROPERTY end tag ends the loop, as does the end of the document.
						if(strTag2.equalsIgnoreCase("PROPERTY")) {
							bSwitch = false;
							bProceed = false;
						}
	
						break;
	
					case XmlPullParser.END_DOCUMENT:
						bProceed = false;
						break;
				}
			}


		} catch (XmlPullParserException e) {
			// Errors end the loop early, and nodes already stored are not cleared.
			Log.e("ObjFan::SetPropertyFromXML", e.getMessage());
			e.printStackTrace();
		}
		catch(IOException e) {
			Log.e("ObjFan::SetPropertyFromXML", e.getMessage());
			e.printStackTrace();
		}
	}
	

	@Override
	public void SetObjectColor(IMNodeColor oColor) {
		// Writes the same field that COLOR parsing fills, so the later of the two wins.
		_arcColor = oColor;
	}

	@Override
	public int GetThickness() {
		if(_arcSize != null)
			return _arcSize.GetSizeThickness();

		// Width 1 is used when no SIZE node was parsed.
		return 1;
	}

	/**
	 * A parsed SIZE node is scaled after the base geometry.
	 */
	@Override
	public void CalculateScale(float fScale) {
		// Size (200, 80) at fScale 0.75 becomes (150, 60); location scales the same way, and the
		// calc size is reset to the new whole size.
		super.CalculateScale(fScale);
		if(_arcSize != null)
			_arcSize.ReCalculateScale(fScale);
	}

}
