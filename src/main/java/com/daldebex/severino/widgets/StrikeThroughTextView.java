package com.daldebex.severino.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.daldebex.severino.BaseApp;
import com.daldebex.severino.R;

/**
 * Displays a strike-through on top of the text within a TextView.
 * Is also custom font enabled.
 */
public class StrikeThroughTextView extends TextView {
	/** Paint used for drawing the strike-through. */
	private final Paint mPaint = new Paint();

	/** Height of the strike-through in pixels. */
	private int mStrikeHeight;

	/**
	 * Creates a new {@link StrikeThroughTextView}.
	 * 
	 * @param context the parent context
	 * @param attrs the XML attributes
	 */
	public StrikeThroughTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Attributes are read only at runtime when attrs are supplied. Otherwise the height stays
		// 0 and nothing is drawn.
		if (!isInEditMode() && attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StrikeThroughTextView);
			String typeFace = ta.getString(0);
			if (!TextUtils.isEmpty(typeFace)) {
				// The application must be a BaseApp. A null typeface keeps the current one.
				Typeface tf = ((BaseApp) context.getApplicationContext()).getTypeface(typeFace);
				if (tf != null) {
					setTypeface(tf);
				}
			}
			
			// getDimension converts to pixels and the cast truncates. It defaults to 0, meaning no
			// strike.
			int height = (int) ta.getDimension(1, 0);
			setStrikeHeight(height);

			int color =
					ta.getColor(2, Color.TRANSPARENT);
			setStrikeColor(color);
			ta.recycle();
		}
	}

    public StrikeThroughTextView(Context context) {
        this(context, null);
    }

    public StrikeThroughTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

	/**
	 * Sets the height of the strike-through paint brush.
	 * 
	 * @param strikeHeight height in pixels, must be greater than or equal to 0.
	 */
	public void setStrikeHeight(int strikeHeight) {
		// Negative heights are clamped to 0, which draws an empty rectangle.
		if (strikeHeight < 0) {
			strikeHeight = 0;
		}

		if (strikeHeight != mStrikeHeight) {
			mStrikeHeight = strikeHeight;
			invalidate();
		}
	}

	/**
	 * Sets the color of the strike-through paint brush.
	 * 
	 * @param color the new color value in the form 0xAARRGGBB
	 */
	public void setStrikeColor(int color) {
		if (mPaint.getColor() != color) {
			mPaint.setColor(color);
			invalidate();
		}
	}

	@Override
	public void onDraw(Canvas c) {
		super.onDraw(c);
		// Centres the band on the view's midline. For a height of 40 and a strike of 5: 20+2=22
		// and 20-2=18. Integer division drops the odd pixel.
		int top = (getHeight() / 2) + (mStrikeHeight / 2);
		int bottom = (getHeight() / 2) - (mStrikeHeight / 2);
		c.drawRect(0, top, getWidth(), bottom, mPaint);
	}
}
