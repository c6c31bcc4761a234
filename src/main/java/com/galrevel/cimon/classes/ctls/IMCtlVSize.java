package com.galrevel.cimon.classes.ctls;

import com.galrevel.cimon.classes.objs.IMObjBase;

import org.xmlpull.v1.XmlPullParser;

public class IMCtlVSize extends IMCtlRangeBase {
    //  Variables
    private int		_vsizeBase	= 0;

    //  Methods
    public int	GetVSizeBase()	{ return _vsizeBase; }

    /**
     * XMLを読む
     * @param _parser XML Parser
     * @param _baseObj BaseObject
     * @return 処理結果
     */
    public Boolean SetControlFromXML( XmlPullParser _parser, IMObjBase _baseObj )
    {
        super.SetControlFromXML(_parser, _baseObj);

        // Copies the base parsed by the range control; super's result is ignored, so this always
        // returns true.
        _vsizeBase	= GetRangeBase();
        return true;
    }
}
