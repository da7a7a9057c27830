/*
 * Runs CustomFontTextView's fontName lookup after Button's own construction, so buttons and text
 * views read the same attribute.
 */
package com.renreto.dagdealbe.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button in the font of the assets that its fontName attribute names.
 */
public class CustomFontButton extends Button {

	public CustomFontButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		CustomFontTextView.applyFont(this, context, attrs);
	}
}
