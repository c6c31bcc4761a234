/*
 * Reads a horizontal range control through IMCtlRangeBase and copies its base into _hsizeBase,
 * returning true whatever the parent reported.
 */
package com.galrevel.cimon.classes.ctls;

import com.galrevel.cimon.classes.objs.IMObjBase;

import org.xmlpull.v1.XmlPullParser;

public class IMCtlHSize extends IMCtlRangeBase {
    private int			_hsizeBase	= 0;

    public int	GetHSizeBase()		{ return _hsizeBase; }

    public Boolean SetControlFromXML( XmlPullParser _parser, IMObjBase _baseObj )
    {
        super.SetControlFromXML(_parser,_baseObj);

        _hsizeBase	= GetRangeBase();
        return	true;
    }
}
