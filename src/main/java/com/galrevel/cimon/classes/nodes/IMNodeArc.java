/*
 * Parses an arc's end edge and direction from XML attributes into two ints, falling back to
 * defaults rather than failing.
 */
package com.galrevel.cimon.classes.nodes;

import org.xmlpull.v1.XmlPullParser;

public class IMNodeArc extends IMNodeBase {

	private int _endEdge;
	private int _clockWise;
	
	public IMNodeArc() {
		super();
	}

	public int GetEndEdge() {
		return _endEdge;
	}
	
	public int GetClockWise() {
		return _clockWise;
	}
	
	public Boolean SetPropertyFromXML(XmlPullParser parser) {
		String endEdge = parser.getAttributeValue(null, "endedge");
		String clockWise = parser.getAttributeValue(null, "clockwise");
		
		try {
			_endEdge = Integer.parseInt(endEdge);
			_clockWise = Integer.parseInt(clockWise);
			
			// only edges 1, 3, 6 and 8 are valid; anything else falls back to 1
			if(_endEdge!=1 && _endEdge!=3 && _endEdge!=6 && _endEdge!=8)
				_endEdge=1;
			// Direction values above 1 become 1; e.g. "5" is stored as 1.
			if(_clockWise>1)
				_clockWise=1;
		} catch (Exception e) {
			// Missing or non-numeric attributes land here, overwriting even an end edge that was
			// already parsed, and success is still reported.
			_endEdge=1;
			_clockWise=0;
		}

		return true;
	}
	
}
