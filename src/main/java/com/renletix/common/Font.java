/*
 * Holds a Typeface with a size and a TypedValue unit code; the unit default is always replaced by
 * the constructor's argument.
 */
package com.renletix.common;

import android.graphics.Typeface;
import android.util.TypedValue;

public class Font {
	private Typeface _typeface = null;
	private float _size = -1;
	private int _sizeUnit = TypedValue.COMPLEX_UNIT_PX;

	public Font(Typeface typeface, float size, int sizeUnit) {
		_typeface = typeface;
		_size = size;

		_sizeUnit = sizeUnit;
	}

	public Typeface getTypeface() {
		return _typeface;
	}

	public int getSize() {
		// Drops the fraction, so 12.7 becomes 12.
		return (int) _size;
	}

	public int getSizeUnit() {
		return _sizeUnit;
	}

	public String toString() {
		// Reads bold and italic from the typeface, so the typeface must be non-null here.
		return String.format("bold: %s, italic: %s, size: %f, unit: %d", _typeface.isBold(), _typeface.isItalic(), _size, _sizeUnit);
	}

}
