/*
 * Parses a range control. The integer base attribute is taken from the control's own start tag,
 * and then the loop reads forward to the first TAG end tag, binding and registering the TAG child
 * as the range's tag. IMCtlHSize and IMCtlVSize call this method and then copy GetRangeBase into
 * their own fields, so the attribute must be read before the parser advances.
 */
package com.galrevel.cimon.classes.ctls;

import android.util.Log;

import com.galrevel.cimon.classes.nodes.IMNodeTag;
import com.galrevel.cimon.classes.objs.IMObjBase;
import com.galrevel.cimon.singleton.IMTagManager;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IMCtlRangeBase extends IMCtlBase {

    //  Variables
    private int             _rangeBase      = 0;
    private IMNodeTag		_rangeTag		= null;

    //  Methods
    protected int GetRangeBase()     { return _rangeBase; }
    public IMNodeTag			GetRangeTag()	{ return _rangeTag; }

    public Boolean SetControlFromXML( XmlPullParser _parser, IMObjBase _baseObj )
    {
        super.SetControlFromXML(_parser);

        try {

            Boolean state = true;

            // This must run while the parser is still on the control's start tag. For base="100"
            // the base becomes 100; a missing or non-numeric attribute throws
            // NumberFormatException, which the catches below do not handle.
            _rangeBase			= Integer.parseInt(_parser.getAttributeValue(null,"base"));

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
                            buf.SetOwnObject(_baseObj);
                            _rangeTag	= buf;
                            // Registration with the shared tag manager happens only after the tag
                            // has parsed successfully.
                            IMTagManager.GetInstance().RegistTag( buf );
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
            Log.e("IMCtlRangeBase::SetPropertyFromXML", e.getMessage());
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            Log.e("IMCtlRangeBase::SetPropertyFromXML", e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
