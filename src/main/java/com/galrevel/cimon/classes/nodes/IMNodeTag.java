/*
 * Holds a tag's type, comparison operator, display format, value bounds and names, which are
 * parsed from XML attributes or set directly, and orders tags by full name. SetPropertyFromXML
 * maps numeric codes onto the TagType and CompareOperand enums, clone copies every field into a
 * fresh instance, and compareTo compares full names as strings.
 */
package com.galrevel.cimon.classes.nodes;

import com.galrevel.cimon.singleton.IMProjectManager.CompareOperand;
import com.galrevel.cimon.singleton.IMProjectManager.TagType;

import org.xmlpull.v1.XmlPullParser;

public class IMNodeTag extends IMNodeBase implements Comparable<IMNodeTag> {
	private TagType _tagType;
	private CompareOperand _tagCompare;
	private int _tagDisplayFormat;
	private String _tagValue;
	private String _tagMinValue;
	private String _tagMaxValue;
	/**
	 * Raw value is cleared by each parse and is otherwise set through its setter or by clone.
	 */
	private String _tagRawValue;
	
	/**
	 * Full name and short name both receive the name attribute during parsing; afterwards the
	 * setters can make them differ.
	 */
	private String _tagFullName;
	private String _tagName;
	
	/**
	 * Opaque reference attached by callers; it defaults to null and clone shares it rather than
	 * copying it.
	 */
	private Object _ownObj = null;
	
	public IMNodeTag() {
		super();
	}

	public TagType GetTagType() {
		return _tagType;
	}
	
	public CompareOperand GetTagCompare() {
		return _tagCompare;
	}
	
	public int GetTagDisplayFormat() {
		return _tagDisplayFormat;
	}
	
	public String GetTagValue() {
		return _tagValue;
	}
	
	public String GetTagMinValue() {
		return _tagMinValue;
	}
	
	public String GetTagMaxValue() {
		return _tagMaxValue;
	}
	
	public String GetTagRawValue() {
		return _tagRawValue;
	}
	
	public String GetTagFullName() {
		return _tagFullName;
	}
	
	public String GetTagName() {
		return _tagName;
	}
	
	public Object GetOwnObject() {
		return _ownObj;
	}
	
	public void SetTagType(TagType tagType) {
		_tagType = tagType;
	}
	
	public void SetTagCompare(CompareOperand tagCompare) {
		_tagCompare = tagCompare;
	}
	
	public void SetDisplayFormat(int dispFormat) {
		_tagDisplayFormat = dispFormat;
	}
	
	public void SetTagValue(String tagValue) {
		_tagValue = tagValue;
	}
	
	public void SetTagMinValue(String tagValue) {
		_tagMinValue = tagValue;
	}
	
	public void SetTagMaxValue(String tagValue) {
		_tagMaxValue = tagValue;
	}
	
	public void SetTagRawValue(String tagValue) {
		_tagRawValue = tagValue;
	}
	
	public void SetTagFullName(String tagFullName) {
		_tagFullName = tagFullName;
	}
	
	public void SetTagName(String tagName) {
		_tagName = tagName;
	}
	
	public void SetOwnObject(Object owenObj) {
		_ownObj = owenObj;
	}
	
	@Override
	public IMNodeTag clone() {
		IMNodeTag nodeTag = new IMNodeTag();
		
		nodeTag.SetTagType(_tagType);
		nodeTag.SetTagCompare(_tagCompare);
		nodeTag.SetDisplayFormat(_tagDisplayFormat);
		nodeTag.SetTagValue(_tagValue);
		nodeTag.SetTagMinValue(_tagMinValue);
		nodeTag.SetTagMaxValue(_tagMaxValue);
		nodeTag.SetTagRawValue(_tagRawValue);
		nodeTag.SetTagFullName(_tagFullName);
		nodeTag.SetTagName(_tagName);
		nodeTag.SetOwnObject(_ownObj);
		
		return nodeTag;
	}
	
	public Boolean SetPropertyFromXML(XmlPullParser parser) {
		String tagname = parser.getAttributeValue(null, "name");		
		String tagType = parser.getAttributeValue(null, "type");
		String tagDispF = parser.getAttributeValue(null, "display");
		String tagValue = parser.getAttributeValue(null, "value");
		String tagMinValue = parser.getAttributeValue(null, "min");
		String tagMaxValue = parser.getAttributeValue(null, "max");
		String tagCompare = parser.getAttributeValue(null, "comp");
		
		try {
			  // A missing type leaves the previous type unchanged, and a number matching neither
			  // DIGITAL nor ANALOG becomes STRING.
			  if(tagType!=null){
				if(Integer.parseInt(tagType) == TagType.DIGITAL.value())
					_tagType = TagType.DIGITAL;
				else if(Integer.parseInt(tagType) == TagType.ANALOG.value())
					_tagType = TagType.ANALOG;
				else
					_tagType = TagType.STRING;
			  }
			  
			  // An absent display format is stored as -1.
			  if(tagDispF!=null)
				  _tagDisplayFormat = Integer.parseInt(tagDispF);
			  else
				  _tagDisplayFormat = -1;

			  // A missing comparison keeps the earlier operator, and any unmatched number falls
			  // through to MORE_LESS.
			  if(tagCompare!=null){
				int compOp = Integer.parseInt(tagCompare);
					
				if(compOp == CompareOperand.EQUAL.value())
					_tagCompare = CompareOperand.EQUAL;
				else if(compOp == CompareOperand.MORE_BIGGER.value())
				  _tagCompare = CompareOperand.MORE_BIGGER;
				else if(compOp == CompareOperand.MORE_BIGGER_AND_EQUAL.value())
					_tagCompare = CompareOperand.MORE_BIGGER_AND_EQUAL;
				else if(compOp == CompareOperand.MORE_LESS_AND_EQUAL.value())
				  _tagCompare = CompareOperand.MORE_LESS_AND_EQUAL;
				else
				  _tagCompare = CompareOperand.MORE_LESS;
			  }
			  
			  // Reached only when every numeric attribute that is present parsed, so a failure
			  // above leaves the names and values from before.
			  _tagName = tagname;
			  _tagFullName = tagname;
			  _tagValue = tagValue;
			  _tagMinValue = tagMinValue;
			  _tagMaxValue = tagMaxValue;
			  _tagRawValue = null;
			  
	          return true;
		} catch (Exception e) {
			// Non-numeric type, display or comparison codes return false.
			return false;
		}
	}

	@Override
	public int compareTo(IMNodeTag another) {
		// String.compareTo orders lexicographically by UTF-16 code units, and a null full name on
		// either side throws NullPointerException.
		String  anotherFullName = another.GetTagFullName();
		
		return GetTagFullName().compareTo(anotherFullName);
	}
}
