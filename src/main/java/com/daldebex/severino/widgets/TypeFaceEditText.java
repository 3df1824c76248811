/*
 * Applies a custom typeface, named by the first attribute of its XML styleable, to a text view by
 * asking the application object for the face by that name.
 */
package com.daldebex.severino.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.daldebex.severino.BaseApp;
import com.daldebex.severino.R;

public class TypeFaceEditText extends TextView {

	public TypeFaceEditText(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
	}
	
	public TypeFaceEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Skipped in the layout editor preview, which keeps the default typeface there.
		if (!isInEditMode()) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TypeFaceTextView);
			String typeFace = ta.getString(0);
			
			if (!TextUtils.isEmpty(typeFace)) {
				Typeface tf = ((BaseApp) context.getApplicationContext()).getTypeface(typeFace);
				// A null lookup leaves the current typeface unchanged.
				if (tf != null) {
					setTypeface(tf);
				}
			}
			// Must follow the last read from the typed array.
			ta.recycle();
		}
	}
}
