/*
 * Parses a touch control. The type and action attributes on the control's start tag decide what a
 * touch does, and child elements then supply the target. A PAGE child is kept only for page
 * replacement and a TAG child only for the two tag-writing types, while a COLOR child is read for
 * any type and becomes the touch color effect. So _touchAction holds either an IMNodePage or an
 * IMNodeTag, and its class follows _touchType. Reading stops at the CTLTOUCH end tag or at the
 * document end.
 */
package com.galrevel.cimon.classes.ctls;

import android.util.Log;

import com.galrevel.cimon.classes.nodes.IMNodeBase;
import com.galrevel.cimon.classes.nodes.IMNodeColor;
import com.galrevel.cimon.classes.nodes.IMNodePage;
import com.galrevel.cimon.classes.nodes.IMNodeTag;
import com.galrevel.cimon.classes.objs.IMObjBase;
import com.galrevel.cimon.singleton.IMProjectManager;
import com.galrevel.cimon.singleton.IMTagManager;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IMCtlTouch extends IMCtlBase {
    private IMProjectManager.ControlType _touchType  = IMProjectManager.ControlType.NONE;
    private boolean _useOneTouch    = false;
    private IMNodeBase _touchAction   = null;
    private IMNodeColor _touchColorEffect   = null;

    //  Methods
    public IMProjectManager.ControlType GetTouchType()     { return _touchType; }
    public boolean          GetUseOneTouch()    { return _useOneTouch; }
    public IMNodeBase GetTouchAction()  { return _touchAction; }
    public IMNodeColor GetTouchColorEffect()    { return _touchColorEffect; }

    public Boolean SetControlFromXML( XmlPullParser _parser, IMObjBase _baseObj )
    {
        super.SetControlFromXML(_parser);

        try {

            String rawType = _parser.getAttributeValue(null,"type");
            String action = _parser.getAttributeValue(null,"action");
            // A missing or non-numeric action is ignored and leaves one-touch off; only the value
            // 1 turns it on, so action="2" also leaves it off.
            try {
                int act		= Integer.parseInt(action);
                if ( act == 1 )	{ _useOneTouch	= true; }
            } catch(	NumberFormatException e ) {
            }

            // Unlike action, a missing or non-numeric type is not caught here, and the
            // NumberFormatException leaves the method.
            int type = Integer.parseInt(rawType);
            if ( type == IMProjectManager.ControlType.PAGE_REPLACE.value() )
            {
                _touchType = IMProjectManager.ControlType.PAGE_REPLACE;
            }
            else if( type == IMProjectManager.ControlType.WRITE_TAG.value() )
            {
                _touchType = IMProjectManager.ControlType.WRITE_TAG;
            }
            else if ( type == IMProjectManager.ControlType.WRITE_DIG_TAG.value() )
            {
                _touchType = IMProjectManager.ControlType.WRITE_DIG_TAG;
            }
            else
            {
                // Unlisted numbers map to NONE, after which only a COLOR child is still read.
                _touchType = IMProjectManager.ControlType.NONE;
            }
            Boolean state = true;

            while(state){
                int eventType = _parser.next();
                if (eventType == XmlPullParser.END_DOCUMENT){
                    break;
                }else if(eventType == XmlPullParser.START_TAG){
                    String name = _parser.getName();
                    if (_touchType == IMProjectManager.ControlType.PAGE_REPLACE
                        && name.equalsIgnoreCase("PAGE")){
                        IMNodePage buf = new IMNodePage();
                        if (buf.SetPropertyFromXML(_parser)){
                            _touchAction = buf;
                        }
                    }else if (name.equalsIgnoreCase("TAG")
                        && (_touchType == IMProjectManager.ControlType.WRITE_TAG
                            || _touchType == IMProjectManager.ControlType.WRITE_DIG_TAG)){
                        IMNodeTag buf = new IMNodeTag();
                        if (buf.SetPropertyFromXML(_parser)){
                            buf.SetOwnObject(_baseObj);
                            _touchAction = buf;
                            // Tags bound to the owning object are registered with IMTagManager; a
                            // later matching child replaces _touchAction, but an earlier tag stays
                            // registered.
                            IMTagManager.GetInstance().RegistTag(buf);
                        }

                    }else if (name.equalsIgnoreCase("COLOR")){
                        IMNodeColor buf = new IMNodeColor();
                        if (buf.SetPropertyFromXML(_parser)){
                            _touchColorEffect = buf;
                        }
                    };
                }else if(eventType != XmlPullParser.END_TAG){
                    continue;
                }
                if (_parser.getName().equalsIgnoreCase("CTLTOUCH")){
                    state = false;
                }
            }

        } catch (XmlPullParserException e) {
            Log.e("IMCtlTouch::SetControlFromXML", e.getMessage());
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            Log.e("IMCtlTouch::SetControlFromXML", e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
