/*
 * Loads a project's tag database and page layout from EUC-KR XML files into one shared manager,
 * scales the page and its objects to the device screen, and runs touch actions. LoadDatabase
 * builds a tree of groups and tags with a stack, registers the root's groups and tags with the tag
 * manager, commits them, clears the page objects and posts a completion message. LoadPage reads
 * the page header to set scale ratios and size, and builds objects through ReadObjectFromXML. It
 * swaps them in only after the whole file parses. CheckActionFromPoint hit-tests objects from the
 * top down and hands the first matching visible touch control to StartAction, which may post
 * messages, write tags or load another page. Results reach the UI as messages on
 * IMAppManager._HANDLER, not as return values.
 */
package com.galrevel.cimon.singleton;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.galrevel.cimon.R;
import com.galrevel.cimon.activity.IMServerListActivity;
import com.galrevel.cimon.classes.IMGroup;
import com.galrevel.cimon.classes.IMGroup.GroupType;
import com.galrevel.cimon.classes.ctls.IMCtlBase;
import com.galrevel.cimon.classes.ctls.IMCtlTouch;
import com.galrevel.cimon.classes.nodes.IMNodePage;
import com.galrevel.cimon.classes.nodes.IMNodeTag;
import com.galrevel.cimon.classes.objs.IMObjArc;
import com.galrevel.cimon.classes.objs.IMObjBase;
import com.galrevel.cimon.classes.objs.IMObjChord;
import com.galrevel.cimon.classes.objs.IMObjCircle;
import com.galrevel.cimon.classes.objs.IMObjFan;
import com.galrevel.cimon.classes.objs.IMObjImage;
import com.galrevel.cimon.classes.objs.IMObjLine;
import com.galrevel.cimon.classes.objs.IMObjMultiLine;
import com.galrevel.cimon.classes.objs.IMObjPolygon;
import com.galrevel.cimon.classes.objs.IMObjRect;
import com.galrevel.cimon.classes.objs.IMObjRoundRect;
import com.galrevel.cimon.classes.objs.IMObjTagText;
import com.galrevel.cimon.classes.objs.IMObjText;
import com.galrevel.cimon.singleton.IMAppManager.MessageType;
import com.galrevel.cimon.singleton.IMProjectManager.CompareOperand;
import com.galrevel.cimon.singleton.IMProjectManager.ControlType;
import com.galrevel.cimon.singleton.IMProjectManager.ObjectType;
import com.galrevel.cimon.singleton.IMProjectManager.TagType;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.EmptyStackException;
import java.util.Stack;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class IMPageManager {
	/**
	 * InitData sets this back to null, so the next GetInstance call builds a new manager while
	 * references already held keep the old one.
	 */
	private static IMPageManager _instance = null;
	
	/**
	 * The second null test runs inside the class lock, so threads that all passed the first test
	 * while it was null still construct only one manager.
	 */
	public static IMPageManager GetInstance() {
		if (_instance == null)
		{
			synchronized (IMPageManager.class) {
				if (_instance == null)
				{
					_instance = new IMPageManager();
				}
			}
		}
		return _instance; 
	}
	
	private IMPageManager() {
		InitData();
	}
	
	/**
	 * Appended to the project or page name, and the whole file name is then upper-cased.
	 */
	static String DATABASE_FILE_EXT = ".dml";
	static String PAGE_FILE_EXT = ".pgl";
	
    /**
     * Set by whichever of LoadDatabase or LoadPage ran last; both reset it to 1 before reading
     * their header. In LoadDatabase it decides whether tag full names include the group path.
     */
    private int _nVersion;
	private String _strBackColor;
	/**
	 * Page size after scaling: header size times the ratio, then multiplied again by each accepted
	 * ScalePage call.
	 */
	private int _nWidth;
	private int _nHeight;
	// using screen size, set scale ratio
	private float _fScaleRatioForWidth;
	private float _fScaleRatioForHeight;
	/**
	 * Objects in file order; CheckActionFromPoint walks from the end, so later objects count as on
	 * top.
	 */
	private Vector<IMObjBase> _objLists;
	
	/**
	 * Resets ratios to 1 and replaces the object list, but leaves version, back color and size as
	 * they were.
	 */
	public void InitData() {
		_instance = null;
		if (_objLists != null) this._objLists.removeAllElements();
		this._fScaleRatioForWidth = 1.0f;
		this._fScaleRatioForHeight = 1.0f;
		
		this._objLists = new Vector<IMObjBase>();
	}

	public int GetVersion() { return this._nVersion; }
	public String GetBackColor() { return this._strBackColor; }
	public int GetWidth() { return this._nWidth; }
	public int GetHeight() { return this._nHeight; }
	public float GetScaleRatioForWidth() { return this._fScaleRatioForWidth; }
	public float GetScaleRatioForHeight() { return this._fScaleRatioForHeight; }
	public int GetObjectCount() { return this._objLists.size(); }
	/**
	 * No bounds check; an index outside 0 to count-1 makes Vector throw.
	 */
	public IMObjBase GetObject(int nIndex) {
		return this._objLists.get(nIndex);
	}
	
	/**
	 * Matched against the header's scale attribute; LoadPage uses 1 (ScaleByWidth) when it is
	 * missing or not a number, and treats values outside 1 to 3 like Normal.
	 */
	public enum ScaleMode
	{
		Normal(0),
		ScaleByWidth(1),
		ScaleByHeight(2),
		ScaleFit(3);
		
		private final int value;
	    private ScaleMode(int value) { this.value = value; }
	    public int value() { return value; }
	};
	
	
	/**
	 * Bounds are inclusive on all edges: an object at (10,20) with calculated size (30,40) takes x
	 * from 10 to 40 and y from 20 to 60. An object that is hit but has no matching visible control
	 * lets the search go on to objects below it.
	 */
	public void CheckActionFromPoint(Point pt, Boolean isDoubleTap) {
		for (int i = this._objLists.size() - 1; i >= 0; i--)
		{
			IMObjBase obj = this._objLists.get(i);

			int nX = obj.GetLocation().x;
			int nY = obj.GetLocation().y;
			int nMaxX = nX + obj.GetCalcSize().x;
			int nMaxY = nY + obj.GetCalcSize().y;

			if (pt.x < nX || pt.x > nMaxX || pt.y < nY || pt.y > nMaxY)	continue;
			
			// check control
			Boolean bFind = false;
			int nCtlCnt = obj.GetCtlCnt();
			if (nCtlCnt > 0) {
				for (int c = 0; c < nCtlCnt; c++) {
					IMCtlBase ctl = obj.GetCtlItem(c);
					if (ctl instanceof IMCtlTouch)
					{
						IMCtlTouch ctlTouch = (IMCtlTouch) ctl;
						// True when isDoubleTap equals the one-touch flag: a double tap picks only
						// one-touch controls, a single tap only the others.
						if ( (isDoubleTap && ctlTouch.GetUseOneTouch() ) ||
							 (isDoubleTap == false && ctlTouch.GetUseOneTouch() == false) ) {
							// check visible
							Boolean bVisible = obj.GetOwnLayer().GetObjectView().IsShow();
							// Visibility comes from the object's owning layer, so every object on
							// a hidden layer is passed over.
							if (bVisible) {
								bFind = true;
								this.StartAction(ctlTouch);
								break;
							}
						}
					}
				}
			}
			if (bFind) break;
		}
	}

	public void SetBackColor(String color) {
		this._strBackColor = color;
	}
	
	public void SetWidth(int width) {
		this._nWidth = width;
	}
	
	public void SetHeight(int height) {
		this._nHeight = height;
	}
	
	public void LoadDatabase(String prjName) {
		FileInputStream fis = null;
		String strAppPath = IMServerListActivity.GetPrjRootDir() + prjName + "/";
		// Example: project "P" reads "<root>P/P.DML", the upper-cased name the download stored.
		String filePath = String.format("%s%s", strAppPath, (prjName + DATABASE_FILE_EXT).toUpperCase());
		
		try {
			 fis = new FileInputStream(filePath);
			 XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			 parserCreator.setNamespaceAware(true);
			 
			 XmlPullParser parser = parserCreator.newPullParser();
			 // The encoding is fixed; the file's own declaration is not used to pick it.
			 parser.setInput(fis,  "EUC-KR");
			 
			 // Stays 1 unless DBHEADER carries a version; "2.5" gives 2, a non-numeric value gives
			 // 1.
			 _nVersion = 1; 
			 String strTmp;

			 // Open groups: the root sits at the bottom so tags outside any GROUP land in it,
			 // GROUP start pushes and GROUP end pops. Peek failures below are swallowed, so if the
			 // stack ever empties, later tags and groups are skipped.
			 Stack<IMGroup> stack = new Stack<IMGroup>();
			 IMGroup rootGroup = new IMGroup();
			 rootGroup.SetGroupType(GroupType.ROOT);
			 rootGroup.SetGroupName("");
			 rootGroup.SetGroupPath("");
			 stack.push(rootGroup);
			 
			 int parserEvent = parser.next();
			 while (parserEvent != XmlPullParser.END_DOCUMENT) {
				 switch (parserEvent) {
				 case XmlPullParser.START_TAG:
					 strTmp = parser.getName();
					 if (strTmp.equalsIgnoreCase("DBHEADER")) {
						 String version = parser.getAttributeValue(null, "version");
						 if (version != null) {
							 try {
								 double dVer = Double.parseDouble(version);
								 this._nVersion = (int) dVer;
							 } catch (NumberFormatException e) {
								 this._nVersion = 1;
							 }
	 					 }
						 
					 } else if (strTmp.equalsIgnoreCase("TAG")) {
						 IMNodeTag nodeTag = new IMNodeTag();
						 // A tag whose properties fail to read is skipped, and no DESC companion
						 // is made for it.
						 if (nodeTag.SetPropertyFromXML(parser) == false) break;
						 
						 // Each tag gets a string companion named with ":DESC" and is added next
						 // to it in the same group.
						 IMNodeTag nodeDesc = new IMNodeTag();
						 nodeDesc.SetTagType(TagType.STRING);
						 nodeDesc.SetTagCompare(CompareOperand.MORE_LESS);
						 nodeDesc.SetTagValue(null);
						 nodeDesc.SetTagRawValue(null);
						 
						 try { 
							 IMGroup group = stack.peek();
							 String descName;
							 // Example for a version other than 1: group path "A", group "B", tag
							 // "T" gives "A.B.T"; a top-level group "B" (empty path) gives "B.T";
							 // the root gives "T". In version 1 the full name is not set here and
							 // the DESC name uses the bare tag name.
							 if (_nVersion != 1)
							 {
								 String full_name;
								 String path = group.GetGroupPath();
								 String name = group.GetGroupName();
								 if (!path.isEmpty() && !name.isEmpty())
									 full_name = String.format("%s.%s.%s", path, name, nodeTag.GetTagName());
								 else if (!name.isEmpty()) 
									 full_name = String.format("%s.%s", name, nodeTag.GetTagName());
								 else full_name = nodeTag.GetTagName();
								 
								 nodeTag.SetTagFullName(full_name);
								 descName = String.format("%s:DESC", full_name);
							 }
							 else
							 {
								 descName = String.format("%s:DESC", nodeTag.GetTagName());
							 }
							 nodeDesc.SetTagName(descName);
							 nodeDesc.SetTagFullName(descName);
							
							 group.AddTagList(nodeTag);
							 group.AddTagList(nodeDesc);
							 
						 } catch (EmptyStackException e) {
						 }				 
					 } else if (strTmp.equalsIgnoreCase("GROUP")) {
						 // Path comes from the parent: a top-level group gets "" (root name and
						 // path are empty), its child under "B" gets "B", and a grandchild under
						 // "C" gets "B.C", the same dotted form used for tag full names.
						 String groupName = parser.getAttributeValue(null, "name");
						 IMGroup group = new IMGroup();
						 group.SetGroupType(GroupType.NORMAL);
						 group.SetGroupName(groupName);
						 
						 try {
							 IMGroup parent = stack.peek();
							 parent.AddGroupList(group);
							 
							 // get parent path
							 String name = parent.GetGroupName();
							 String path = parent.GetGroupPath();
							 if (path.length() > 0)
								 group.SetGroupPath(String.format("%s.%s", path, name));
							 else
								 group.SetGroupPath(name);
							 
							 stack.push(group);
						 } catch (EmptyStackException e) {
						 }
					}					
					break;
					
				 case XmlPullParser.END_TAG:
					 if (parser.getName().equalsIgnoreCase("GROUP")) {
						 stack.pop();
					 }
					break;
				} 
				parserEvent = parser.next();
			 }
			 fis.close();
			 fis = null;
			 
			 // Only the root's direct groups and tags are passed here; nested groups and tags
			 // reach the tag manager inside those group objects.
			 IMTagManager tm = IMTagManager.GetInstance();
			 IMGroup mainGroup = rootGroup;
			 Vector<IMGroup> vecGroup = mainGroup.GetGroupList();
			 for (IMGroup itemGroup : vecGroup) {
				 tm.RegistTag(itemGroup);
			 }
			 
			 Vector<IMNodeTag> vecTag = mainGroup.GetTagList();
			 for (IMNodeTag itemTag : vecTag) {
				 tm.RegistTag(itemTag);
			 }
			 
			 // Terminated before CommitTag, the same order LoadPage uses.
			 IMFepManager.GetInstance().terminate();
			 
			 tm.CommitTag();
			 
			 // remove all objects
			 if (this._objLists.size() > 0)
				 this._objLists.removeAllElements();	
			 
			 // complete load page info
			 Bundle bundle = new Bundle();
			 bundle.putInt("Type", MessageType.COMPLETE_LOAD_PAGE_INFO.value());
			 bundle.putString("GroupPath", "");
			 Message msg = Message.obtain();
			 msg.setData(bundle);
			 IMAppManager._HANDLER.sendMessage(msg);
		 } catch (Exception e) {
			 // Any failure, such as a missing file or bad XML, only shows this message; no
			 // completion message is posted, and page objects survive if the failure comes before
			 // they are cleared.
			 IMAppManager.ShowMessage(R.string.cannot_read_database_file, "", false);
		 }
		finally
		{
			if (fis != null)
			{
				try { 
					 fis.close();
				} catch (IOException e) {}
			}
		}
	}

	/**
	 * Applied only when both new ratios stay within 1 to 10 inclusive; otherwise nothing changes
	 * and no message is posted. Example: ratios 1.5 with fRatio 2 give 3 and are accepted; fRatio
	 * 0.5 would give 0.75 and is refused.
	 */
	public void ScalePage(float fRatio) {
		float fCalWidth = this._fScaleRatioForWidth * fRatio;
		float fCalHeight = this._fScaleRatioForHeight * fRatio;
		
		if (fCalWidth < 1 || fCalHeight < 1) return;
		if (fCalWidth > 10 || fCalHeight > 10) return;
		
		this._fScaleRatioForWidth *= fRatio;
		this._fScaleRatioForHeight *= fRatio;
		// The compound assignment truncates to int: 720 by 1.5 gives 1080, but 333 by 1.5 gives
		// 499, and the loss adds up over repeated calls.
		this._nWidth *= fRatio;
		this._nHeight *= fRatio;

		for (int i = 0; i < this._objLists.size(); i++)
		{
			IMObjBase obj = this._objLists.get(i);
			if (obj == null) continue; 
			obj.CalculateScale(fRatio);
		}

		// complete calculate scale
		 Bundle bundle = new Bundle();
		 bundle.putInt("Type", MessageType.COMPLETE_CALCULATE_SCALE.value());
		 Message msg = Message.obtain();
		 msg.setData(bundle);
		 IMAppManager._HANDLER.sendMessage(msg);		
	}
	
	public void LoadPage(String prjName, String pageName) {
		String strAppPath = IMServerListActivity.GetPrjRootDir() + prjName + "/";
		
		String filePath = String.format("%s%s", strAppPath, (pageName + PAGE_FILE_EXT).toUpperCase());
		FileInputStream fis = null;
		
		try {
			// Objects go into this local vector first, so a parse error leaves the current page's
			// objects in place.
			Vector<IMObjBase> objVector = new Vector<IMObjBase>();
			fis = new FileInputStream(filePath);
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			// Unlike LoadDatabase, the parser is left not namespace aware.
			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput(fis,  "EUC-KR");
			 
			 this._nVersion = 1; 
			 String strTmp;
			 
			 int parserEvent = parser.next();
			 while (parserEvent != XmlPullParser.END_DOCUMENT) {
				 switch (parserEvent) {
				 case XmlPullParser.START_TAG:
					 strTmp = parser.getName();
					 if (strTmp.equalsIgnoreCase("PGHEADER")) {
						 strTmp = parser.getAttributeValue(null, "version");
						 if (strTmp != null) {
							 try{
								 double dVer = Double.parseDouble(strTmp);
								 this._nVersion = (int) dVer;
							 }
							 catch (NumberFormatException e) {
								 this._nVersion = 1;
							 }	
						 }
						 
						 this._strBackColor = parser.getAttributeValue(null, "bgcolor");
						 strTmp = parser.getAttributeValue(null, "width");
						 // Width and height are required; a missing or non-numeric value throws,
						 // is logged as a read error and drops the load.
						 int nPageWidth = Integer.parseInt(strTmp);
						 strTmp = parser.getAttributeValue(null, "height");
						 int nPageHeight = Integer.parseInt(strTmp);
						 
						 int nScaleMode = 1;
						 
						 strTmp = parser.getAttributeValue(null, "scale");
						 if (strTmp != null) {
							 try {
								 nScaleMode = Integer.parseInt(strTmp);
							 } catch (Exception e) {
							 }
						 }

						 // screen size logic
						 if (nScaleMode == ScaleMode.ScaleByWidth.value())
						 {
							 Point screen = IMAppManager.GetInstance().GetDeviceDisplaySize();
							 // Example: screen 1080, page 720 gives 1.5 on both axes. A page as
							 // wide as the screen gives 1.
							 if (screen.x != nPageWidth)
							 {
								 this._fScaleRatioForWidth = (float) screen.x / (float) nPageWidth;
								 this._fScaleRatioForHeight = (float) screen.x / (float) nPageWidth;
							 }
							 else
							 {
								 this._fScaleRatioForWidth = 1;
								 this._fScaleRatioForHeight = 1;
							 }
						 }
						 else if (nScaleMode == ScaleMode.ScaleByHeight.value())
						 {
							 Point screen = IMAppManager.GetInstance().GetDeviceDisplaySize();
							 if (screen.y != nPageHeight)
							 {
								 this._fScaleRatioForWidth = (float) screen.y / (float) nPageHeight;
								 this._fScaleRatioForHeight = (float) screen.y / (float) nPageHeight;
							 }
							 else
							 {
								 this._fScaleRatioForWidth = 1;
								 this._fScaleRatioForHeight = 1;
							 }
						 }
						 else if (nScaleMode == ScaleMode.ScaleFit.value())
						 {
							 Point screen = IMAppManager.GetInstance().GetDeviceDisplaySize();
							 if (screen.x != nPageWidth)
								 this._fScaleRatioForWidth = (float) screen.x / (float) nPageWidth;
							 else this._fScaleRatioForWidth = 1;
							 
							 if (screen.y != nPageHeight)
								 this._fScaleRatioForHeight = (float) screen.y / (float) nPageHeight;
							 else this._fScaleRatioForHeight = 1;
						 }
						 else
						 {
							 this._fScaleRatioForWidth = 1;
							 this._fScaleRatioForHeight = 1;
						 }
						 
						 // Truncated toward zero: a ratio of 1.5 on 721 gives 1081. A page without
						 // PGHEADER keeps the previous ratios and size.
						 this._nWidth = (int) (this._fScaleRatioForWidth * nPageWidth);
						 this._nHeight = (int) (this._fScaleRatioForHeight * nPageHeight);
						 
					 } else if (strTmp.equalsIgnoreCase("OBJBASE")) {
						IMObjBase objBase = ReadObjectFromXML(parser);
						 
						// Objects of an unknown type come back null and are dropped.
						if (objBase != null) {
						    objVector.add(objBase);
						}
					}					
					break;
					
				 case XmlPullParser.END_TAG:
					 
					break;
				} 
				parserEvent = parser.next();
			 }
			 fis.close();
			 fis = null;
			 
			 IMFepManager.GetInstance().terminate();
			 IMTagManager.GetInstance().CommitTag();
			 
			 if (this._objLists.size() > 0)
			 	this._objLists.removeAllElements();
			 // The new objects replace the old ones only here, after the whole file parsed.
			 this._objLists.addAll(objVector);
			 
			 // complete load page info
			 Bundle bundle = new Bundle();
			 bundle.putInt("Type", MessageType.COMPLETE_LOAD_PAGE_INFO.value());
			 Message msg = Message.obtain();
			 msg.setData(bundle);
			 IMAppManager._HANDLER.sendMessage(msg);
		 } catch (FileNotFoundException e) {
			 // None of these failures posts the completion message.
			 IMAppManager.ShowToast(String.format("'%s' file can not found", filePath), Toast.LENGTH_LONG);
		 } catch (XmlPullParserException e) {
			 Log.e("page_file", "parse error");
		 } catch (Exception e) {
			 Log.e("page_file", "read error", e);
		 }
		finally
		{
			if (fis != null)
			{
				try { 
					 fis.close();
				 } catch (IOException e) {}
			}
		}
		
	}
	
	/**
	 * The type attribute is required: if it is missing, parseInt throws to the caller. An unknown
	 * type returns null without reading properties. Properties are read before controls, both from
	 * the parser's current element.
	 */
	public IMObjBase ReadObjectFromXML(XmlPullParser parser) {
		IMObjBase objBase = null;
		
		int nType = Integer.parseInt(parser.getAttributeValue(null, "type"));
		
		if (nType == ObjectType.OBJECT_LINE.value())  {
			objBase = new IMObjLine();
		} else if (nType == ObjectType.OBJECT_MULTI_LINE.value()) {
			objBase = new IMObjMultiLine();
		} else if (nType == ObjectType.OBJECT_RECT.value()) {
			objBase = new IMObjRect();
		} else if (nType == ObjectType.OBJECT_RNDRECT.value()) {
			objBase = new IMObjRoundRect();
		}else if (nType == ObjectType.OBJECT_CIRCLE.value()) {
			objBase = new IMObjCircle();
		} else if (nType == ObjectType.OBJECT_ARC.value()) {
			objBase = new IMObjArc();
		} else if (nType == ObjectType.OBJECT_CHORD.value()) {
			objBase = new IMObjChord();
		} else if (nType == ObjectType.OBJECT_FAN.value()) {
			objBase = new IMObjFan();
		} else if (nType == ObjectType.OBJECT_POLYGON.value()) {
			objBase = new IMObjPolygon();
		} else if (nType == ObjectType.OBJECT_TEXT.value()) {
			objBase = new IMObjText();
		} else if (nType == ObjectType.OBJECT_IMAGE.value()) {
			objBase = new IMObjImage();
		} else if (nType == ObjectType.OBJECT_TAG_TEXT.value()) {
			objBase = new IMObjTagText();
		}
		
		if (objBase != null) {
			objBase.SetPropertyFromXML(parser);
			objBase.SetControlFromXML(parser);
		}
		
		return objBase;
	}
	
	
	/**
	 * PAGE_REPLACE is tested before the level check, so page switching works at any login level.
	 * Every other control type is refused when the project's control level is below the login
	 * level. LoadPage runs on the caller's thread after the feedback message is posted.
	 */
	private void StartAction(IMCtlTouch ctlTouch) {
		if (ctlTouch == null) return;
		
		IMProjectManager imProjectMgr = IMProjectManager.GetInstance();
		IMTagManager imTagMgr = IMTagManager.GetInstance();
		
		ControlType ctlType = ctlTouch.GetTouchType();
		if (ctlType == ControlType.PAGE_REPLACE)
		{
			IMNodePage nodePg = (IMNodePage)ctlTouch.GetTouchAction();
			if (nodePg == null) return;
			
			Bundle bundle = new Bundle();
			bundle.putInt("Type", MessageType.ACTION_VIBRATION_SOUND.value());
			Message msg = Message.obtain();
			msg.setData(bundle);
			IMAppManager._HANDLER.sendMessage(msg);
			
			String strCurPrj = imProjectMgr.GetCurrentProjectName();
			this.LoadPage(strCurPrj, nodePg.GetPageNew());
		}
		else if (imProjectMgr.GetControlLevel() < imProjectMgr.getLoginLevel())
		{
			Log.i("IMPageView::OnDoubleTab", "Denied Touch Control");
			IMAppManager.ShowMessage(R.string.project_not_use_control, "", true);
		}
		else if (ctlType == ControlType.WRITE_TAG)
		{
			IMNodeTag nodeTag = (IMNodeTag)ctlTouch.GetTouchAction();
			if (nodeTag == null) return;
			
			String strTagName 	= nodeTag.GetTagFullName();
			String strTagValue	= nodeTag.GetTagValue();
			
			if (strTagValue == null) {
				Bundle bundle = new Bundle();
				bundle.putInt("Type", MessageType.TAG_VALUE_WRITING.value());
				bundle.putString("TagName", strTagName);
				Message msg = Message.obtain();
				msg.setData(bundle);
				IMAppManager._HANDLER.sendMessage(msg);
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("Type", MessageType.ACTION_VIBRATION_SOUND.value());
				Message msg = Message.obtain();
				msg.setData(bundle);
				IMAppManager._HANDLER.sendMessage(msg);
				
				imTagMgr.SendToWriteTag(strTagName, strTagValue);
			}
		}
		else if (ctlType == ControlType.WRITE_DIG_TAG)
		{
			IMNodeTag nodeTag = (IMNodeTag)ctlTouch.GetTouchAction();
			if (nodeTag == null) return;
			
			TagType tagType = nodeTag.GetTagType();
			if (tagType != TagType.DIGITAL) return;
			
			String strTagName 	= nodeTag.GetTagFullName();
			String strTagRaw	= nodeTag.GetTagRawValue();
			String strTagValue	= nodeTag.GetTagValue();
			
			if (strTagValue != null) {
					
				int ret = Integer.parseInt(strTagValue);
				if (ret == 2) {						
					if (strTagRaw != null) {
						// vibration & sound
						Bundle bundle = new Bundle();
						bundle.putInt("Type", MessageType.ACTION_VIBRATION_SOUND.value());
						Message msg = Message.obtain();
						msg.setData(bundle);
						IMAppManager._HANDLER.sendMessage(msg);
						
						if (strTagRaw.equalsIgnoreCase("0")) {
							imTagMgr.SendToWriteTag(strTagName, "1");	// send On
						} else {
							imTagMgr.SendToWriteTag(strTagName, "0");	// send Off
						}						
					} else {
						Log.e("IMPageView::onDoubleTap", "Can't Write to Dig Tag");
						IMAppManager.ShowMessage(R.string.cannot_write_tag_because_null, strTagName, true);
					}
				} else {
					// vibration & sound
					Bundle bundle = new Bundle();
					bundle.putInt("Type", MessageType.ACTION_VIBRATION_SOUND.value());
					Message msg = Message.obtain();
					msg.setData(bundle);
					IMAppManager._HANDLER.sendMessage(msg);
					
					imTagMgr.SendToWriteTag(strTagName, strTagValue);
				}
			}
		}
	}
	
	
}
