package com.galrevel.cimon.classes.objs;

import android.graphics.Point;
import android.util.Log;

import com.galrevel.cimon.classes.IMObjectLayer;
import com.galrevel.cimon.classes.ctls.IMCtlBase;
import com.galrevel.cimon.classes.ctls.IMCtlBlink;
import com.galrevel.cimon.classes.ctls.IMCtlColor;
import com.galrevel.cimon.classes.ctls.IMCtlHSize;
import com.galrevel.cimon.classes.ctls.IMCtlTouch;
import com.galrevel.cimon.classes.ctls.IMCtlVSize;
import com.galrevel.cimon.classes.ctls.IMCtlVisible;
import com.galrevel.cimon.classes.nodes.IMNodeColor;
import com.galrevel.cimon.interfaces.IMUsingScaleInterface;
import com.galrevel.cimon.singleton.IMPageManager;
import com.galrevel.cimon.singleton.IMProjectManager;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// 오브젝트 베이스 클래스
public class IMObjBase implements IMUsingScaleInterface {

	private IMObjectLayer 	  _ownLayer   = null;									   // 자신을 소유하는 레이어 객체
	
	private int    			  _nType      = IMProjectManager.ObjectType.OBJECT_NONE.value(); // 객체 타입 (ObjectType)
	private String 			  _strName    = null;								       // 객체 네임
	private Point  			  _ptLocation = null;									   // 객체 위치
	private Point  			  _ptWholeSize = null;									   // 객체 전체 사이즈
	private Point  			  _ptCalcSize = null;									   // 객체 계산 사이즈
	
	private IMNodeColor _baseColor = null;											   // 컬러 객체
	private Vector<IMCtlBase> _objCtls   = new Vector<IMCtlBase>();					   // 컨트롤 객체 리스트
	private int 			  _nDisplay  = IMProjectManager.ObjectType.OBJECT_NONE.value(); // 객체 타입 (ObjectType)

	// 외부 접근자 - 객체 타입 반환
	public int GetType() {	return _nType; }

	// 외부 접근자 - 객체 이름 반환
	public String GetName() {	return _strName; }

	// 외부 접근자 - 객체 위치 반환
	public Point GetLocation() {	return _ptLocation; }

	// 외부 접근자 - 객체 전체 사이즈 반환
	public Point GetWholeSize() {	return _ptWholeSize; }
	
	// 외부 접근자 - 객체 계산 사이즈 반환
	public Point GetCalcSize() {	return _ptCalcSize; }

	// 외부 접근자 - 객체 타입 반환
	public int GetDisplaynew() { return _nDisplay; }
	
	// 외부 접근자 - 컨트롤 아이템 갯수 반환
	public int GetCtlCnt() { return _objCtls.size(); }

	// 외부 접근자 - 컨트롤 객체 반환
	public IMCtlBase GetCtlItem(int nIdx) { return _objCtls.get(nIdx); }

	// 외부 접근자 - 컬러 객체 반환
	public IMNodeColor GetDefaultColor() { return _baseColor; }

	// 외부 접근자 - 자신의 레이어 객체 반환
	public IMObjectLayer GetOwnLayer() { return _ownLayer; }

	// 생성자 - 생성자
	public IMObjBase() {
		
	}

	/**
	 * Reads the attributes of the tag the parser currently sits on, so subclasses call this before
	 * advancing the parser. The type, x, y, width and height attributes must be integer strings. A
	 * missing or non-numeric one throws NumberFormatException out of this method.
	 */
	public void SetPropertyFromXML(XmlPullParser oParser) {
		// 현재 태그의 속성값 읽기
		String strType   = oParser.getAttributeValue(null, "type");
		String strName   = oParser.getAttributeValue(null, "name");
		String strPtX    = oParser.getAttributeValue(null, "x");
		String strPtY    = oParser.getAttributeValue(null, "y");
		String strWidth  = oParser.getAttributeValue(null, "width");
		String strHeight = oParser.getAttributeValue(null, "height");
		
		_nType   = Integer.parseInt(strType);
		_strName = strName;
		
		// 가로 세로 크기 변수 선언
		int nPtX = Integer.parseInt(strPtX);
		int nPtY = Integer.parseInt(strPtY);
		int nWidth = Integer.parseInt(strWidth);
		int nHeight = Integer.parseInt(strHeight);
		
		// 비율을 제어하기 위한 페이지매니저 클래스 인스턴스
		IMPageManager pagemanager = IMPageManager.GetInstance();

		// 전역으로 계산해 놓은 가로, 세로 배율
		float fScaleWidth = pagemanager.GetScaleRatioForWidth();
		float fScaleHeight = pagemanager.GetScaleRatioForHeight();
		
		// 배율을 적용한 뒤 정수로 변환
		nWidth = (int) (nWidth * fScaleWidth);
		// Each axis uses its own ratio and is truncated toward zero. For example, width 101 at
		// ratio 0.75 becomes 75.
		nHeight = (int) (nHeight * fScaleHeight);
		// Position uses the same per-axis ratios as size, so objects keep their relative layout on
		// the page.
		int nPosX = (int) (nPtX * fScaleWidth);
		int nPosY = (int) (nPtY * fScaleHeight);
		
		// 기본 정보 설정
		_ptLocation  = new Point(nPosX, nPosY);
		// Whole and calculated size start equal but as separate Point objects.
		_ptWholeSize = new Point(nWidth, nHeight);
		_ptCalcSize  = new Point(nWidth, nHeight);

	}
	


	//기본 컬러 설정 - 기본 컬러
	public void SetDefaultColor(IMNodeColor oColor) { _baseColor = oColor; }

	//외부 설정자 - 컨트롤 설정
	public void SetControlFromXML(XmlPullParser oParser) {
		// 상태 플래그 선언
		Boolean bSwitch  = false;
		Boolean bProceed = true;
		
		// Controls are read only between CTLBASE tags, in document order. Each control receives
		// this object and is kept only if its own parse succeeds. Errors are only logged, and
		// controls read so far stay in the list.
		try {
			// 컨트롤 설정 - CTLBASE 종료 태그 또는 문서 끝까지
			while(bProceed) {
				int nEvent = oParser.next();
	
				switch(nEvent) {
					case XmlPullParser.START_TAG:
						String strTag = oParser.getName();
	
						if(strTag.equalsIgnoreCase("CTLBASE"))
							bSwitch = true;
						else if(bSwitch && strTag.equalsIgnoreCase("CTLBLINK")) {
							IMCtlBlink oCtl = new IMCtlBlink();
							if(oCtl.SetControlFromXML(oParser, this))
								_objCtls.add(oCtl);
						} else if(bSwitch && strTag.equalsIgnoreCase("CTLVISIBLE")) {
							IMCtlVisible oCtl = new IMCtlVisible();
							if(oCtl.SetControlFromXML(oParser, this))
								_objCtls.add(oCtl);
						} else if(bSwitch && strTag.equalsIgnoreCase("CTLVSIZE")) {
							IMCtlVSize oCtl = new IMCtlVSize();
							if(oCtl.SetControlFromXML(oParser, this))
								_objCtls.add(oCtl);
						} else if(bSwitch && strTag.equalsIgnoreCase("CTLHSIZE")) {
							IMCtlHSize oCtl = new IMCtlHSize();
							if(oCtl.SetControlFromXML(oParser, this))
								_objCtls.add(oCtl);
						} else if(bSwitch && strTag.equalsIgnoreCase("CTLCOLOR")) {
							IMCtlColor oCtl = new IMCtlColor();
							if(oCtl.SetControlFromXML(oParser, this))
								_objCtls.add(oCtl);
						} else if(bSwitch && strTag.equalsIgnoreCase("CTLTOUCH")) {
							IMCtlTouch oCtl = new IMCtlTouch();
	
							if(oCtl.SetControlFromXML(oParser, this))
								_objCtls.add(oCtl);
						}
						break;
	
					case XmlPullParser.END_TAG:
						String strTag2 = oParser.getName();
						// A CTLBASE end tag ends the loop. END_DOCUMENT also ends it, so a
						// truncated file cannot keep the loop running.
						if(strTag2.equalsIgnoreCase("CTLBASE")) {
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
			Log.e("ObjBase::SetControlFromXML", e.getMessage());
			e.printStackTrace();
		}
		catch(IOException e) {
			Log.e("ObjBase::SetControlFromXML", e.getMessage());
			e.printStackTrace();
		}
	}

	// 외부 설정자 - 자신의 레이어 객체 설정
	public void SetOwnLayer(IMObjectLayer oLayer) { _ownLayer = oLayer; }
	
	// 사이즈 비율 재계산
	// 배율을 인자로 받아 위치와 크기를 계산
	@Override
	public void CalculateScale(float fScale) {
		// 위치 재계산
		int nPosX = (int) (_ptLocation.x * fScale);
		int nPosY = (int) (_ptLocation.y * fScale);
		// One factor scales both axes, and new Points replace the old ones. Each call works on the
		// current values, so truncation adds up: x 15 at 0.5 gives 7, then 3 on a second call.
		_ptLocation = new Point(nPosX, nPosY);
		
		// 크기에 대한 비율 수치 재계산
		int nScaleWidth = (int) (_ptWholeSize.x * fScale);
		int nScaleHieght = (int) (_ptWholeSize.y * fScale);
		_ptWholeSize = new Point(nScaleWidth, nScaleHieght);
		// Calculated size is reset to the scaled whole size, which drops any earlier difference
		// between the two.
		_ptCalcSize = new Point(nScaleWidth, nScaleHieght);

	}

}
