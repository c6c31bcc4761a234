/*
 * Reads a circle shape from project XML: the base class takes position and size from the tag's
 * attributes, then the loop picks COLOR and SIZE child nodes out of the PROPERTY block. The SIZE
 * node supplies the stroke width and is rescaled with the base geometry.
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

// 오브젝트 원 클래스
public class IMObjCircle extends IMObjBase
						 implements IMUsingColorInterface, IMUsingThicknessInterface, IMUsingScaleInterface {

	private IMNodeColor _circleColor = null; 	// 컬러 객체
	private IMNodeSize  _circleSize  = null; 	// 사이즈 객체

	// 외부 접근자 - 컬러 객체 반환
	public IMNodeColor GetObjectColor() { return _circleColor; }

	// 외부 접근자 - 원 사이즈 객체 반환
	public IMNodeSize GetCircleSize() { return _circleSize; }

	// 생성자 - 생성자
	public IMObjCircle() {  }
	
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
						
						// Tags count only once a PROPERTY start tag has set bSwitch, so earlier
						// tags are skipped.
						if(strTag.equalsIgnoreCase("PROPERTY"))
							bSwitch = true;
						else if(bSwitch && strTag.equalsIgnoreCase("COLOR")) {
							IMNodeColor oColor = new IMNodeColor();
							// Stored only when the node parses successfully; a later valid COLOR
							// replaces an earlier one.
							if(oColor.SetPropertyFromXML(oParser))
								_circleColor = oColor;
						} else if(bSwitch && strTag.equalsIgnoreCase("SIZE")) {
							IMNodeSize oSize = new IMNodeSize();
							if(oSize.SetPropertyFromXML(oParser, true))
								_circleSize = oSize;
						}
	
						break;
	
					case XmlPullParser.END_TAG:
						String strTag2 = oParser.getName();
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
			// On error the loop ends and the nodes read so far are kept.
			Log.e("ObjCircle::SetPropertyFromXML", e.getMessage());
			e.printStackTrace();
		}
		catch(IOException e) {
			Log.e("ObjCircle::SetPropertyFromXML", e.getMessage());
			e.printStackTrace();
		}
	}
	

	@Override
	public void SetObjectColor(IMNodeColor oColor) {
		// Replaces the parsed COLOR node, or is itself replaced if parsing runs afterwards.
		_circleColor = oColor;
	}

	@Override
	public int GetThickness() {
		if(_circleSize != null)
			return _circleSize.GetSizeThickness();

		// Default stroke width of 1 when no SIZE node exists.
		return 1;
	}
	
	
	/**
	 * _circleSize from SetPropertyFromXML is scaled when there is one.
	 */
	@Override
	public void CalculateScale(float fScale) {
		// Needs a prior SetPropertyFromXML, since the base location is null until then; at fScale
		// 2 a location (30, 40) becomes (60, 80).
		super.CalculateScale(fScale);
		if(_circleSize != null)
			_circleSize.ReCalculateScale(fScale);
	}

}
