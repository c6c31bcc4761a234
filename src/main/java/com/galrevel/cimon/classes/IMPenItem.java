/*
 * Reads one pen entry of a configuration file from an XmlPullParser: its tag, color and size
 * nodes. SetPenItemFromXML pulls events until the closing PENITEM tag or the end of the document,
 * giving each child element to its node class. A parsed tag is also registered with IMTagManager
 * and linked back to this item, so tag updates can find it. The getters return null for any child
 * that was missing or failed to parse.
 */
package com.galrevel.cimon.classes;

import android.util.Log;

import com.galrevel.cimon.classes.nodes.IMNodeColor;
import com.galrevel.cimon.classes.nodes.IMNodeSize;
import com.galrevel.cimon.classes.nodes.IMNodeTag;
import com.galrevel.cimon.singleton.IMTagManager;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IMPenItem 
{
	private IMNodeTag _itemTag;
	private IMNodeSize _itemSize;
	private IMNodeColor _itemColor;	
	
	public IMPenItem(){
		_itemTag = null;		
		_itemSize = null;
		_itemColor = null;
	}
	
	/**
	 * The parser should be positioned inside a PENITEM element. A repeated child element replaces
	 * the earlier one, while a tag that fails to parse is neither kept nor registered. Returns
	 * false only on a parser or I/O exception and true otherwise, including when the document ends
	 * first.
	 */
	public Boolean SetPenItemFromXML( XmlPullParser cfgXmlParser )
	{
		Boolean bRet = true;
		
		try 
		{ 
			while ( bRet == true )
			{			
				switch( cfgXmlParser.next() )
				{
				case XmlPullParser.END_DOCUMENT:
					return true;
				case XmlPullParser.START_TAG:
					String startTagName = cfgXmlParser.getName();
					if ( startTagName.equalsIgnoreCase("TAG") ){
						IMNodeTag pTag = new IMNodeTag();						
						if ( pTag.SetPropertyFromXML(cfgXmlParser) == true ){							
							pTag.SetOwnObject( this );
							_itemTag = pTag;
							IMTagManager.GetInstance().RegistTag(pTag);
						}
					}
					else if ( startTagName.equalsIgnoreCase("COLOR") ){
						IMNodeColor pColor = new IMNodeColor();
						if ( pColor.SetPropertyFromXML(cfgXmlParser) == true )
							_itemColor = pColor;
					}
					else if ( startTagName.equalsIgnoreCase("SIZE") ){
						IMNodeSize pSize = new IMNodeSize();
						// The false argument is passed through to IMNodeSize as given.
						if ( pSize.SetPropertyFromXML(cfgXmlParser, false) == true )
							_itemSize = pSize;
					}
					break;
				case XmlPullParser.END_TAG:
					// Closing tags of child elements are skipped; only the item's own closing tag
					// stops the loop.
					if (cfgXmlParser.getName().equalsIgnoreCase("PENITEM"))
						bRet = false;
					break;					
				}
			} 
		}catch (XmlPullParserException e) { 
			Log.e("IMPenItem::SetPenItemFromXML", e.getMessage());
			e.printStackTrace();
			return false;
		}
		catch (IOException e) {  
			Log.e("IMPenItem::SetPenItemFromXML", e.getMessage());
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	public IMNodeTag GetItemTag(){
		return _itemTag;
	}
	
	public IMNodeSize GetItemSize(){
		return _itemSize;
	}
	
	public IMNodeColor GetItemColor(){
		return _itemColor;
	}
	
}
