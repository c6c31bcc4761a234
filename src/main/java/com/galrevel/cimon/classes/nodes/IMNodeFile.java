/*
 * Reads a file entry's type and source path from XML attributes.
 */
package com.galrevel.cimon.classes.nodes;

import com.galrevel.cimon.singleton.IMProjectManager.FileType;

import org.xmlpull.v1.XmlPullParser;

public class IMNodeFile extends IMNodeBase {
	private FileType _fileType;
	private String _fileSrc;
		
	public IMNodeFile() {
		super();
	}

	public FileType GetFileType() {
		return _fileType;
	}
	
	public String GetFileSource() {
		return _fileSrc;
	}
	
	public Boolean SetPropertyFromXML(XmlPullParser parser) {
		String ftype = parser.getAttributeValue(null, "type");
		String fsrc = parser.getAttributeValue(null, "src");
		
		try {
			// Only the number matching FILE_IMPORT selects import and every other number selects
			// link, while a missing or non-numeric type throws and returns false with the fields
			// untouched.
			if(Integer.parseInt(ftype) == FileType.FILE_IMPORT.value())
				_fileType = FileType.FILE_IMPORT;
			else
				_fileType = FileType.FILE_LINK;
			
			_fileSrc = fsrc;
			
			return true;			
		} catch (Exception e) {
			return false;
		}
	}
}
