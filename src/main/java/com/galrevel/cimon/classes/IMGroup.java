/*
 * Builds a tree of named groups, each holding child groups and tags, with a type that marks it as
 * root, normal or parent. Names and paths are stored as given but always read back uppercased, and
 * a null reads back as "".
 */
package com.galrevel.cimon.classes;

import com.galrevel.cimon.classes.nodes.IMNodeTag;

import java.util.Vector;

public class IMGroup 
{
	/**
	 * value() gives each type's fixed number: 0 for ROOT, 1 for NORMAL, 2 for PARENT.
	 */
	static public enum GroupType {
						ROOT(0),
						NORMAL(1),
						PARENT(2);
		
		private final int value;
		
		private GroupType(int value) {
			this.value = value;
		}
		
		public int value() {
			return this.value;
		}
	};
   	       
	private String _path;
	private String _name;
	/**
	 * Stays null until SetGroupType is called, since the constructor does not set it.
	 */
	private GroupType _groupType;
	private Vector<IMGroup> _groupList;
	private Vector<IMNodeTag> _tagList;
	   
	public IMGroup() {
		_name = "";
		_path = "";
		
		_groupList = new Vector<IMGroup>();
		_tagList = new Vector<IMNodeTag>();
	}
	// Get Private Variable functions.
	public GroupType GetGroupType() { return	_groupType;				}
	public String GetGroupName() { return		_name != null ? _name.toUpperCase() : "";							}
	public String GetGroupPath() { return		_path != null ? _path.toUpperCase() : "";							}
	/**
	 * The lists themselves are returned, so changes a caller makes are seen by this group.
	 */
	public Vector<IMGroup> GetGroupList() { return	_groupList;				}
	public Vector<IMNodeTag> GetTagList() { return _tagList; 				}

	   // Set Private Variable functions.
	public void SetGroupType(GroupType eGroupType) { _groupType = eGroupType;}
	public void SetGroupName(String strName) { 	_name = strName;				}
	public void SetGroupPath(String strPath) { 	_path = strPath;				}
	public void AddGroupList(IMGroup pGroup) { _groupList.add(pGroup);		}
	public void AddTagList(IMNodeTag pNode) { _tagList.add(pNode);			}
}
