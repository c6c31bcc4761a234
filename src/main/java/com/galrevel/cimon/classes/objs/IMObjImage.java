/*
 * Reads an image object from project XML: the base class sets position and size from the tag's
 * attributes, then the loop stores the FILE child node found inside the PROPERTY block. With no
 * override of CalculateScale, only the base geometry is rescaled.
 */
package com.galrevel.cimon.classes.objs;

import android.util.Log;

import com.galrevel.cimon.classes.nodes.IMNodeFile;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// 오브젝트 이미지 클래스
public class IMObjImage extends IMObjBase {

	private IMNodeFile _imageFile = null; // 이미지 파일 객체

	// 외부 접근자 - 이미지 파일 객체 반환
	public IMNodeFile GetImageFile() { return _imageFile; }

	// 생성자 - 생성자
	public IMObjImage() {  }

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
	
						// FILE counts only after a PROPERTY start tag; if several parse
						// successfully, the last one is kept.
						if(strTag.equalsIgnoreCase("PROPERTY"))
							bSwitch = true;
						else if(bSwitch && strTag.equalsIgnoreCase("FILE")) {
							IMNodeFile oNode = new IMNodeFile();
							if(oNode.SetPropertyFromXML(oParser))
								_imageFile = oNode;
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
			// An error ends the loop, keeping any FILE node already read.
			Log.e("ObjImage::SetPropertyFromXML", e.getMessage());
			e.printStackTrace();
		}
		catch(IOException e) {
			Log.e("ObjImage::SetPropertyFromXML", e.getMessage());
			e.printStackTrace();
		}
	}
}
