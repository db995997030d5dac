/*
 * Declares an interface whose single method reports whether the implementing object is a section.
 */
package com.lorvito.fantaonline2;

public interface Item {

	public boolean isSection();
}
