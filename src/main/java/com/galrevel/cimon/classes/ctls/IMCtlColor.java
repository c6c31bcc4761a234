/*
 * Collects the color items of a CTLCOLOR element. Each CCITEM child is handed to IMCtlColorItem,
 * which reads up to its own CCITEM end tag, and the loop here then resumes until the CTLCOLOR end
 * tag or the document end. Items that fail to parse are dropped, so GetItem indices count only the
 * items that parsed, in document order.
 */
package com.galrevel.cimon.classes.ctls;

import android.util.Log;

import com.galrevel.cimon.classes.objs.IMObjBase;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IMCtlColor extends  IMCtlBase {
    private Vector<IMCtlColorItem>		_items		= new Vector<IMCtlColorItem>();

    //	Methods
    public int	GetItemCnt()		{ return _items.size(); }
    /**
     * Vector.get throws ArrayIndexOutOfBoundsException for an index outside 0 to GetItemCnt() - 1.
     */
    public IMCtlColorItem		GetItem(int _index)		{ return _items.get(_index); }

    public Boolean SetControlFromXML( XmlPullParser _parser, IMObjBase _baseObj )
    {
        // The base version reads nothing and returns true.
        super.SetControlFromXML(_parser);

        Boolean state = true;
        try {
            while(state){
                int eventType = _parser.next();
                if(eventType == XmlPullParser.END_DOCUMENT){
                    break;
                }else if(eventType == XmlPullParser.START_TAG){
                    String name = _parser.getName();
                    if(name.equalsIgnoreCase("CCITEM")){
                        IMCtlColorItem	buf		= new IMCtlColorItem();
                        if ( buf.SetControlFromXML(_parser,_baseObj) == true )
                        {
                            _items.add(buf);
                        }
                    }
                }else if(eventType == XmlPullParser.END_TAG){
                    String name = _parser.getName();
                    if(name.equalsIgnoreCase("CTLCOLOR")){
                        break;
                    }
                }
            }


        } catch (XmlPullParserException e) {
            Log.e("IMCtlColor::SetControlFromXML", e.getMessage());
            e.printStackTrace();
            // Items added before the error stay in the list.
            return false;
        } catch (IOException e) {
            Log.e("IMCtlColor::SetControlFromXML", e.getMessage());
            e.printStackTrace();
            return false;
        }
        return state;
    }
}
