/*
 * Parses one CCITEM element into a condition tag paired with a color. TAG and COLOR children are
 * read by their node classes, and reading ends at the CCITEM end tag so that the enclosing
 * IMCtlColor loop can go on to the next item. Either getter returns null when its child is missing
 * or fails to parse.
 */
package com.galrevel.cimon.classes.ctls;

import android.util.Log;

import com.galrevel.cimon.classes.nodes.IMNodeColor;
import com.galrevel.cimon.classes.nodes.IMNodeTag;
import com.galrevel.cimon.classes.objs.IMObjBase;
import com.galrevel.cimon.singleton.IMTagManager;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IMCtlColorItem {
    private	IMNodeTag		_itemTag	= null;
    private	IMNodeColor		_itemColor	= null;

    public IMNodeTag			GetItemTag()	{ return _itemTag; }
    public IMNodeColor			GetItemColor()	{ return _itemColor; }

    /**
     * Expects the parser to be on the CCITEM start tag; nested start tags other than TAG and COLOR
     * are passed over.
     */
    public Boolean SetControlFromXML( XmlPullParser _parser, IMObjBase _baseObj )
    {

        Boolean state = true;
        try {
            while(state){
                int eventType = _parser.next();
                if(eventType == XmlPullParser.END_DOCUMENT){
                    break;
                }else if(eventType == XmlPullParser.START_TAG){
                    String name = _parser.getName();
                    if(name.equalsIgnoreCase("TAG")){
                        IMNodeTag	buf		= new IMNodeTag();
                        if ( buf.SetPropertyFromXML(_parser)	== true )
                        {
                            // The tag is bound to the owning object and registered with the shared
                            // IMTagManager; a second TAG child replaces _itemTag here, but the
                            // earlier one stays registered.
                            buf.SetOwnObject(_baseObj);
                            _itemTag	= buf;
                            IMTagManager.GetInstance().RegistTag( buf );
                        }
                    }else if(name.equalsIgnoreCase("COLOR")){
                        IMNodeColor	buf		= new IMNodeColor();
                        if ( buf.SetPropertyFromXML(_parser)	== true )
                        {
                            _itemColor	= buf;
                        }
                    }
                }else if(eventType == XmlPullParser.END_TAG){
                    String name = _parser.getName();
                    if(name.equalsIgnoreCase("CCITEM")){
                        break;
                    }
                }
            }


        } catch (XmlPullParserException e) {
            Log.e("IMCtlColorItem::SetControlFromXML", e.getMessage());
            e.printStackTrace();
            // On a parser or I/O error the method returns false, and IMCtlColor then leaves this
            // item out.
            return false;
        } catch (IOException e) {
            Log.e("IMCtlColorItem::SetControlFromXML", e.getMessage());
            e.printStackTrace();
            return false;
        }
        return state;
    }
}
