/*
 * Empty superclass shared by the attribute node classes in this package.
 */
package com.galrevel.cimon.classes.nodes;

public class IMNodeBase {
	public IMNodeBase() {
	}
}
