/*
 * Reads the fontName attribute and, when it is set, loads that asset as the view's typeface;
 * CustomFontButton reuses the same static helper.
 */
package com.renreto.dagdealbe.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renreto.dagdealbe.R;

/**
 * A TextView in the font of the assets that its fontName attribute names.
 */
public class CustomFontTextView extends TextView {

	public CustomFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(this, context, attrs);
	}

	/**
	 * Sets the typeface of the asset named by fontName; without the attribute the view keeps its
	 * font.
	 */
	static void applyFont(TextView view, Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
		String fontName = a.getString(R.styleable.CustomFontTextView_fontName);
		if (fontName != null)
			view.setTypeface(Typeface.createFromAsset(context.getAssets(), fontName));
		// Returns the TypedArray after the attribute has been read, whether or not a font was set.
		a.recycle();
	}
}
