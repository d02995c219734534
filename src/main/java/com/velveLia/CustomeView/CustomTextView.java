/*
 * A TextView that applies a font named in XML. init takes the file name from the CustomTextView
 * styleable attributes and loads it from assets under font/. Every constructor calls init after
 * the superclass has set up the view, so the loaded font wins over the style's.
 */
package com.velveLia.CustomeView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velveLia.R;

public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomTextView(Context context) {
        super(context);
        // No AttributeSet exists here, so no custom font is loaded.
        init(null);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            String customFont = a.getString(0);

            if (customFont != null) {
                try {
                    Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "font/" + customFont);
                    setTypeface(tf);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // recycle returns the TypedArray for reuse. It sits outside the try block, so it still
            // runs when a font fails to load or no name was given.
            a.recycle();
        }
    }
}
