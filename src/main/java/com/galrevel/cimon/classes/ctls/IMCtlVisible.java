/*
 * Reads the condition tag of a visibility control. The first TAG child is parsed, bound to the
 * owning object and registered with IMTagManager, and the loop stops at that TAG's end tag rather
 * than at the end of the control. IMCtlBlink relies on this and goes on from that point with the
 * same parser to read its SIZE child. GetConditionTag returns null when no TAG parses.
 */
package com.galrevel.cimon.classes.ctls;

import android.util.Log;

import com.galrevel.cimon.classes.nodes.IMNodeTag;
import com.galrevel.cimon.classes.objs.IMObjBase;
import com.galrevel.cimon.singleton.IMTagManager;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IMCtlVisible extends IMCtlBase {
    private IMNodeTag		_visibleTag		= null;

    //	Methods
    public IMNodeTag   GetConditionTag()		{ return _visibleTag; };

    public Boolean SetControlFromXML( XmlPullParser _parser, IMObjBase _baseObj )
    {
        // The base version reads nothing.
        super.SetControlFromXML(_parser);

        Boolean state = true;
        try {
            while(state){
                int eventType = _parser.next();
                if(eventType == XmlPullParser.END_DOCUMENT){
                    break;
                }else if(eventType == XmlPullParser.START_TAG){
                    String name = _parser.getName();
                    if(name.equalsIgnoreCase("TAG")){
                        IMNodeTag buf = new IMNodeTag();
                        // A failed parse leaves _visibleTag unchanged and registers nothing.
                        if ( buf.SetPropertyFromXML(_parser) == true ){
                            buf.SetOwnObject(_baseObj);
                            _visibleTag = buf;
                            IMTagManager.GetInstance().RegistTag(buf);
                        }
                    }
                }else if(eventType == XmlPullParser.END_TAG){
                    String name = _parser.getName();
                    if(name.equalsIgnoreCase("TAG")){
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
        // state never turns false inside the loop, so the result is true unless an exception was
        // caught.
        return state;
    }
}
