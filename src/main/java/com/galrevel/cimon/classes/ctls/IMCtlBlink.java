/*
 * Reads a blink control from XML: first the visibility condition tag, through the inherited
 * IMCtlVisible parser, then a SIZE child holding the blink interval. Both steps share one parser
 * that only moves forward, so the condition TAG must come before SIZE, and anything the parent
 * loop passed over is not seen again here. GetInterval stays null until a SIZE element parses.
 */
package com.galrevel.cimon.classes.ctls;

import android.util.Log;

import com.galrevel.cimon.classes.nodes.IMNodeSize;
import com.galrevel.cimon.classes.objs.IMObjBase;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IMCtlBlink extends IMCtlVisible {
    /**
     * 点滅間隔
     */
    private IMNodeSize		_interval		= null;

    /**
     * 点滅間隔を返す
     * @return	点滅間隔ノード
     */
    public	IMNodeSize			GetInterval()			{ return _interval; };

    public Boolean SetControlFromXML( XmlPullParser _parser, IMObjBase _baseObj )
    {
        // The parent's result is ignored; on return the parser sits on the end of the condition
        // TAG or at the document end.
        super.SetControlFromXML(_parser,_baseObj);

        Boolean state = true;
        try {
            while(state){
                int eventType = _parser.next();
                /**
                 * 基本ブロックの終わり
                 */
                if(eventType == XmlPullParser.END_DOCUMENT){
                    break;
                }else if(eventType == XmlPullParser.START_TAG){
                    String name = _parser.getName();
                    if(name.equalsIgnoreCase("SIZE")){
                        IMNodeSize	buf		= new IMNodeSize();
                        // A SIZE that fails to parse leaves any earlier interval in place.
                        if ( buf.SetPropertyFromXML(_parser,true) == true )
                        {
                            _interval	= buf;
                        }
                    }
                }else if(eventType == XmlPullParser.END_TAG){
                    String name = _parser.getName();
                    if(name.equalsIgnoreCase("SIZE")){
                        break;
                    }
                }
            }


        } catch (XmlPullParserException e) {
            Log.e("IMCtlVisible::SetPropertyFromXML", e.getMessage());
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            Log.e("IMCtlVisible::SetPropertyFromXML", e.getMessage());
            e.printStackTrace();
            return false;
        }
        return state;
    }
}
