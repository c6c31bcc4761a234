/*
 * Declares recomputing an object's scale from a float ratio.
 */
package com.galrevel.cimon.interfaces;

public interface IMUsingScaleInterface {
	void CalculateScale(float ratio);
}
