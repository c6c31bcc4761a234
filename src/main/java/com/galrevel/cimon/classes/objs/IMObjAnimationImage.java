package com.galrevel.cimon.classes.objs;

import android.util.Log;

import com.galrevel.cimon.classes.nodes.IMNodeFile;
import com.galrevel.cimon.classes.nodes.IMNodeSize;
import com.galrevel.cimon.classes.nodes.IMNodeTag;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// 오브젝트 애니메이션 클래스
public class IMObjAnimationImage extends IMObjBase {
	
	private Vector<IMNodeFile> _aniFiles = new Vector<IMNodeFile>(); // 이미지 노드 객체
	private IMNodeTag 		   _aniTag   = null; 						 // 태그 객체
	private IMNodeSize 		   _aniSize  = null; 						 // 사이즈 객체

	// 생성자 - 생성자
	public IMObjAnimationImage() { }

	// 외부 접근자 - 이미지 파일 객체 갯수 반환
	public int GetImageFileCnt() { return _aniFiles.size(); }
	
	// 외부 접근자 - 이미지 파일 객체 반환 (범위 밖이면 null)
	public IMNodeFile GetImageFileAtIndex(int nIdx) {
		// Any failure from elementAt, including a negative or out-of-range index, returns null
		// instead of throwing.
		try {
			return _aniFiles.elementAt(nIdx);
		} catch (Exception e) {			
			return null;
		}
	}
	
	// 외부 접근자 - 태그객체 반환
	public IMNodeTag GetTag() { return _aniTag; }

	// 외부 접근자 - 이미지 애니메이션 간격
	public int GetAnimationInterval() {
		if(_aniSize != null)
			return _aniSize.GetSizeInterval();
		
		// Without a parsed SIZE node the interval falls back to 1000.
		return 1000;
	}

	// 외부 접근자 - 이미지 애니메이션 갯수
	public int GetAnimationCnt() {
		if(_aniSize != null)
			return _aniSize.GetSizeLength();

		// -1 means no SIZE node was parsed, which keeps it apart from a real count of zero.
		return -1;
	}

	
	/**
	 * Reads child nodes up to the closing PROPERTY tag. FILE nodes accumulate in document order,
	 * while a later TAG or SIZE replaces an earlier one. A node whose own parse fails is dropped.
	 */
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
	
						if(strTag.equalsIgnoreCase("PROPERTY"))
							bSwitch = true;
						else if(bSwitch && strTag.equalsIgnoreCase("FILE")) {
							IMNodeFile oNode = new IMNodeFile();
							if(oNode.SetPropertyFromXML(oParser))
								_aniFiles.add(oNode);
						} else if(bSwitch && strTag.equalsIgnoreCase("TAG")) {
							IMNodeTag oNode = new IMNodeTag();
							if(oNode.SetPropertyFromXML(oParser))
								_aniTag = oNode;
						} else if(bSwitch && strTag.equalsIgnoreCase("SIZE")) {
							IMNodeSize oNode = new IMNodeSize();
							if(oNode.SetPropertyFromXML(oParser, true))
								_aniSize = oNode;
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
			// Errors are only logged, and anything parsed before the failure stays set.
			Log.e("DEV_FILE_READ", String.format("%sAt(%s)", e.getMessage(), "ObjAnimationImage::SetPropertyFromXML"));
			e.printStackTrace();
		}
		catch(IOException e) {
			Log.e("DEV_FILE_READ", String.format("%sAt(%s)", e.getMessage(), "ObjAnimationImage::SetPropertyFromXML"));
			e.printStackTrace();
		}
	}

}
