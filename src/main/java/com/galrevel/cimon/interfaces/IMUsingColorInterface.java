/*
 * Declares getting and setting an IMNodeColor for objects that carry a color.
 */
package com.galrevel.cimon.interfaces;

import com.galrevel.cimon.classes.nodes.IMNodeColor;

public interface IMUsingColorInterface {
    IMNodeColor GetObjectColor();
    void SetObjectColor(IMNodeColor color);
}
