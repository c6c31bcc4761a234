package com.galrevel.cimon.classes.ctls;

import org.xmlpull.v1.XmlPullParser;

public class IMCtlBase {
    /**
     * 気にする人で継承する
     * @param	_parser	XML Parser
     */
    public Boolean SetControlFromXML( XmlPullParser _parser )
    {
        // Reads nothing and always succeeds; subclasses parse their own child elements.
        return true;
    }
}
