/*
 * Tracks the tags and groups used on the shown page and builds the tag list that the communication
 * side reads. Pages pass tags or groups to RegistTag into a pending buffer. CommitTag turns that
 * buffer into the in-page list, and ReadyForComm then fills _tagListsForComm with cloned tags,
 * without repeats and sorted; IMFepManager reads them through GetTagsCnt and GetTag. Values that
 * arrive go through NotifycationTagValueChanged, which updates the page's tags (or the offline
 * items_tags and items_desc) and tells the owning layer or pen item. SendToWriteTag marks one tag
 * for writing and switches IMFepManager to DATA_WRITE, and StartSearchGroup browses the group tree
 * by a dotted path.
 */
package com.galrevel.cimon.singleton;

import android.util.Log;

import com.galrevel.cimon.classes.IMGroup;
import com.galrevel.cimon.classes.IMObjectLayer;
import com.galrevel.cimon.classes.IMPenItem;
import com.galrevel.cimon.classes.nodes.IMNodeTag;
import com.galrevel.cimon.classes.objs.IMObjBase;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

public class IMTagManager {
	
	private static IMTagManager _instance = null;
	
	// 아래 리스트는 fep manager에서 사용하는 tag 리스트
	public Vector<IMNodeTag> _tagListsForComm;
	
	// 아래 2개의 변수는 오프라인용 변수들임.
	public Vector<Object> items_tags;
	/**
	 * Keyed by a tag's full name, without the ":DESC" suffix that a description tag carries on the
	 * communication side. CommitTag sets both offline fields to null, so the offline branches do
	 * nothing until they are assigned again.
	 */
	public Hashtable<String, IMNodeTag> items_desc;
	
	/** 디바이스의 태그 정보에서 1차적으로 해당 디바이스에서 사용하는 태그 리스트를 빼내기 위한 버퍼 */
	private Vector<Object> _tagListsForCommit;
	
	/** 페이지에 사용된 태그 리스트 */
	private Vector<Object> _tagListsInPage;
	
	public static IMTagManager GetInstance() {
		if (_instance == null) {
			 synchronized (IMTagManager.class) {
				 if (_instance == null) {
					 _instance = new IMTagManager();
				 }
			 }
		}
		
		return _instance;
	}
	
	/**
	 * After construction the three lists are never null; items_tags and items_desc stay null until
	 * they are assigned from outside.
	 */
	private IMTagManager() {
		InitTags();
	}
	
	public synchronized void InitTags() {
		_tagListsForCommit = new Vector<Object>();
		_tagListsInPage = new Vector<Object>();
		_tagListsForComm = new Vector<IMNodeTag>();
	}
	
	/**
	 * The order matters: both lists are cleared before the pending buffer is copied into the
	 * in-page list and then emptied. Tags registered since the last commit become the page's tags,
	 * and the communication list stays empty until ReadyForComm runs.
	 */
	public synchronized void CommitTag() {
		if (_tagListsForComm != null) {
			_tagListsForComm.removeAllElements();
		}
		
		if (_tagListsInPage != null) {
			_tagListsInPage.removeAllElements();
		}
		
		if (_tagListsForCommit != null) {
			_tagListsInPage.addAll(_tagListsForCommit);
			_tagListsForCommit.removeAllElements();
		}
		
		items_tags = null;
		items_desc = null;
	}
	
	public synchronized int GetTagsCnt() {
		return _tagListsForComm.size();
	}
	
	/**
	 * Throws for an index outside 0 to GetTagsCnt()-1, as Vector.get does.
	 */
	public synchronized IMNodeTag GetTag(int nIndex) {
		return _tagListsForComm.get(nIndex);
	}
	
	/**
	 * Rebuilds the list from scratch each time. Because it starts empty, a false result means the
	 * communication list is empty.
	 */
	public synchronized Boolean ReadyForComm(Boolean IsOffline) {
		_tagListsForComm.removeAllElements();
		Boolean IsTagAdded = false;
		
		if (IsOffline) {// 오프라인 경우
			if (items_tags != null && items_desc != null) {
				for (Object object : items_tags) {
					// Only groups are skipped; every other entry is cast to IMNodeTag.
					if (object instanceof IMGroup) {
						continue;
					}
					
					Boolean IsDuplicated = false;
					IMNodeTag imNodeTag = (IMNodeTag)object;
					
					String strTagFullName = imNodeTag.GetTagFullName();
					// Names are compared ignoring case, so "Tank.Level" and "TANK.LEVEL" count as
					// one tag and only the first is kept.
					for (IMNodeTag imNodeTagInLocationList : this._tagListsForComm) {
						if (imNodeTagInLocationList.GetTagFullName().equalsIgnoreCase(strTagFullName)) {
							IsDuplicated = true;
							break;
						}
					}
					if (!IsDuplicated) {
						IsTagAdded = true;
						// Clones are added, so the entries the communication side gets are
						// different objects from the ones listed for the page.
						this._tagListsForComm.add(imNodeTag.clone()); // 복사해서 comm manager의 리스트에 등록함.
					}
					
					// IsDuplicated still holds the result for the main tag here, so when the main
					// tag was already listed, its description tag is not added either.
					IMNodeTag nodeTagForText = items_desc.get(strTagFullName);
					if (nodeTagForText != null) {
						String strTagFullName_forText = String.format("%s:DESC", strTagFullName);
						for (IMNodeTag imNodeTagInLocationList : this._tagListsForComm) {
							if (imNodeTagInLocationList.GetTagFullName().equalsIgnoreCase(strTagFullName_forText)) {
								IsDuplicated = true;
								break;
							}
						}
					}
					
					if (!IsDuplicated && nodeTagForText != null) {
						IsTagAdded = true;
						this._tagListsForComm.add(nodeTagForText.clone()); // 복사해서 comm manager의 리스트에 등록함.
					}
				}
			}
		}
		else {
			for (Object object : this._tagListsInPage) {
				if (object instanceof IMGroup) {
					continue;
				}
				
				Boolean IsDuplicated = false;
				IMNodeTag imNodeTag = (IMNodeTag)object;
				
				String strTagFullName = imNodeTag.GetTagFullName();
				for (IMNodeTag imNodeTagInLocationList : this._tagListsForComm) {
					if (imNodeTagInLocationList.GetTagFullName().equalsIgnoreCase(strTagFullName)) {
						IsDuplicated = true;
						break;
					}
				}
				
				if (!IsDuplicated) {
					IsTagAdded = true;
					this._tagListsForComm.add(imNodeTag.clone()); // 복사해서 comm manager의 리스트에 등록함.
				}
			}
		}
		
		// The sort uses IMNodeTag's own ordering and runs only when something was added.
		if (IsTagAdded) {
			// 정렬을 하여 데이터를 요청하자.
			Collections.sort(this._tagListsForComm);
		}
		
		return IsTagAdded;
	}
	
	/**
	 * Entries wait in the buffer until CommitTag; no check for repeats is made here.
	 */
	public synchronized void RegistTag(Object object_tag) {
		_tagListsForCommit.add(object_tag);
	}
	
	/**
	 * Walks a dotted path one name at a time below imGroup. For "B.C" it finds child B, recurses
	 * with "C" inside B and then with "" inside C, and the empty-path branch returns C. It returns
	 * null as soon as a name has no matching child group.
	 */
	private IMGroup SearchGroup(String strRemainPath, IMGroup imGroup) {
		IMGroup oResultImGroup = null;
		
		if (strRemainPath != null && !strRemainPath.isEmpty()) {
			int idx = strRemainPath.indexOf(".");
			// With no dot, the whole remaining path is the name being searched for.
			String strSearchGroupName = strRemainPath.substring(0);
			if (idx > 0) {
				strSearchGroupName = strRemainPath.substring(0, idx);
			}
			
			Vector<IMGroup> objectLstForSearch = imGroup.GetGroupList();
			for (Object object : objectLstForSearch) {
				// Entries that are tags are skipped, even though the list is typed as groups.
				if (object instanceof IMNodeTag) {
					continue;
				}
				
				IMGroup imGroupForSearch = (IMGroup)object;
				if (imGroupForSearch.GetGroupName().equalsIgnoreCase(strSearchGroupName)) {
					// 해당 그룹 이름을 찾았음.
					if (idx != -1) {
						return SearchGroup(strRemainPath.substring(idx + 1), imGroupForSearch);
					}
					else {
						return SearchGroup("", imGroupForSearch);
					}
				}
			}
		}
		else {
			// 이 위치에 도착했다면, 상위 폴더가 있는 지 체크하는 부분을 실행해야함.
			// 이 때, 상위 폴더 정보를 그룹에서는 들고 있지 않기 때문에, 만들어서 넣어줘야함.
			
			Vector<IMGroup> tempGroupList = imGroup.GetGroupList();
			if (tempGroupList.size() > 0) {
				oResultImGroup = tempGroupList.firstElement();
			}
			// The "..." entry is added only when the first entry is not already a PARENT group, so
			// repeated searches do not stack copies. This changes the group's own list.
			if (oResultImGroup == null || oResultImGroup.GetGroupType() != IMGroup.GroupType.PARENT) {
				// 가짜 그룹을 만들어서 삽입해두어야 함.
				oResultImGroup = new IMGroup();
				oResultImGroup.SetGroupType(IMGroup.GroupType.PARENT);
				oResultImGroup.SetGroupName("...");
				oResultImGroup.SetGroupPath(imGroup.GetGroupPath());
				tempGroupList.insertElementAt(oResultImGroup, 0);
			}
			
			// The group reached at the end of the path is returned, now with the "..." entry at
			// index 0.
			return imGroup;
		}
		
		return oResultImGroup;
	}
	
	public Vector<Object> StartSearchGroup(String strRequestedPath) {
		if (strRequestedPath == null || strRequestedPath.isEmpty()) {
			// A null or empty path returns the in-page list object itself, so changes made by the
			// caller change this manager's state.
			return _tagListsInPage;
		}
		
		Vector<Object> oResultVector = new Vector<Object>();
		
		int idx = strRequestedPath.indexOf(".");
		String strSearchGroupName = strRequestedPath.substring(0);
		if (idx > 0) {
			strSearchGroupName = strRequestedPath.substring(0, idx);
		}
		
		// The first name is matched only against top-level groups in the page list, and only the
		// first match is searched (break). For "A.B" the result holds B's subgroups, including
		// "...", followed by its tags; if nothing matches, the vector is empty.
		for (Object object : this._tagListsInPage) {
			if (object instanceof IMNodeTag) {
				continue;
			}
			
			IMGroup oGroup = (IMGroup)object;
			if (strSearchGroupName.equalsIgnoreCase(oGroup.GetGroupName())) {
				IMGroup oResultGroup = null;
				if (idx != -1) {
					oResultGroup = SearchGroup(strRequestedPath.substring(idx + 1), oGroup);
				}
				else {
					oResultGroup = SearchGroup("", oGroup);
				}
				
				if (oResultGroup != null) {
					Vector<IMGroup> groupLstForSearch = oResultGroup.GetGroupList();
					for (IMGroup subGroup : groupLstForSearch) {
						oResultVector.add(subGroup);
					}
					
					Vector<IMNodeTag> tagLstForSearch = oResultGroup.GetTagList();
					for (IMNodeTag subTag : tagLstForSearch) {
						oResultVector.add(subTag);
					}
				}
				
				break;
			}
		}
		
		return oResultVector;
	}
	
	public void NotifycationTagValueChanged(String strTagFullName, String strValue, Boolean IsOfflineMode, int nPageCtrlLevel) {
		// 태그 이름으로 tag node 를 찾아서 값을 변경함.
		if (IsOfflineMode) { // 오프라인 모드인 경우
			if (items_tags != null && items_desc != null) {
				// A name such as "T1:DESC" goes to items_desc under key "T1"; replace removes
				// every ":DESC" in the name.
				if (!strTagFullName.contains(":DESC")) {
					for (Object objcet : items_tags) {
						if (objcet instanceof IMGroup) {
							continue;
						}
						
						IMNodeTag imNodeTag = (IMNodeTag)objcet;
						if (imNodeTag.GetTagFullName().equalsIgnoreCase(strTagFullName)) {
							// At page control level 1, a tag whose raw value is still null is left
							// unchanged.
							if (nPageCtrlLevel == 1) {
								if (nPageCtrlLevel == 1 && imNodeTag.GetTagRawValue() == null) {
									break;
								}
							}
							
							imNodeTag.SetTagRawValue(strValue);
							break;
						}
					}
				}
				else {
					String strTagFullName_desc = strTagFullName.replace(":DESC", "");
					IMNodeTag nodeTagForText = items_desc.get(strTagFullName_desc);
					if (nodeTagForText != null) {
						nodeTagForText.SetTagRawValue(strValue);
					}
				}
			}
		}
		else {
			// There is no break, so every page entry with this name is updated.
			for (Object object : _tagListsInPage) {
				if (object instanceof IMGroup) {
					continue;
				}
				
				IMNodeTag imNodeTag = (IMNodeTag)object;
				if (imNodeTag.GetTagFullName().equalsIgnoreCase(strTagFullName)) {
					// 현재 화면상에서 사용하는 태그임.
					
					int nDisplayFormat = imNodeTag.GetTagDisplayFormat();
					
					// Same rule as offline: at control level 1, only tags that already hold a
					// value take the new one.
					if (nPageCtrlLevel == 1 && imNodeTag.GetTagRawValue() == null) {
						continue;
					}
					
					// 표시 형식이 1이면 정수로 변환하여 갱신함.
					if (nDisplayFormat == 1) {
						// Display format 1 cuts off the fraction: "12.7" becomes "12" and "-3.9"
						// becomes "-3". A non-numeric value throws NumberFormatException to the
						// caller, since nothing catches it here.
						imNodeTag.SetTagRawValue(Integer.toString((int)(Float.parseFloat(strValue))));
					}
					else {
						imNodeTag.SetTagRawValue(strValue);
					}
					
					// An owner that is an IMObjBase makes its layer get TagNotification. Any other
					// owner is cast to IMPenItem, and that item's own tag gets the raw string, not
					// the cut value.
					Object boundObject = imNodeTag.GetOwnObject();
					if (boundObject != null) {
						if (boundObject instanceof IMObjBase) {
							IMObjBase imObject = (IMObjBase)boundObject;
							IMObjectLayer objectLayer = imObject.GetOwnLayer();
							if (objectLayer != null) {
								objectLayer.TagNotification();
							}
						}
						else { // 펜 아이템
							IMPenItem oPenItem = (IMPenItem)boundObject;
							IMNodeTag objTag = oPenItem.GetItemTag();
							if (objTag != null) {
								objTag.SetTagRawValue(strValue);
							}
						}
					}
				}
			}
		}
		
		Log.i("IMFepManager::NotifycationTagValueChanged", String.format("'%s''s value is '%s' notified", strTagFullName, strValue));
	}
	
	/**
	 * Gives the value to every tag whose name matches and clears the pending value of all the
	 * others, so the next write carries only this tag.
	 */
	public void SendToWriteTag(String strTagFullName, String strValue) {
		for (IMNodeTag imNodeTag : this._tagListsForComm) {
			if (imNodeTag.GetTagFullName().equalsIgnoreCase(strTagFullName)) {
				imNodeTag.SetTagValue(strValue);
			}
			else {
				if (imNodeTag.GetTagValue() != null) {
					imNodeTag.SetTagValue(null);
				}
			}
		}
		
		// 다음번 패킷 교환식 write mode로 전환
		IMFepManager.GetInstance()._eSendingStep = IMFepManager.FepCmd.DATA_WRITE;
	}
}
