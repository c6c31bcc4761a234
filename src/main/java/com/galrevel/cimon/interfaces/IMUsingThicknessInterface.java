/*
 * Declares reporting an object's thickness as an int.
 */
package com.galrevel.cimon.interfaces;

public interface IMUsingThicknessInterface {
	int GetThickness();
}
