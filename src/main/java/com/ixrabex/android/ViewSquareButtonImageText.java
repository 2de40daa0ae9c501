/*
 * A compound button: a LinearLayout that inflates a layout holding an image and a label, fills
 * them from the squareImage and squareText XML attributes, and sets a font loaded from the app's
 * assets. The constructors read attributes first and inflate second, so updateViews sees the
 * values. Clicks are taken on the inner bigImage view and passed to the listener given to
 * setOnClickListener, with this whole view reported as the clicked view.
 */
package com.ixrabex.android;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrabex.android.util.Util;

public class ViewSquareButtonImageText extends LinearLayout {
    /**
     * Stays null when the view is built in code, because no attributes are read then.
     */
    private Drawable drawable;
    private String text;
    /**
     * Defaults to 25. setSize stores the value converted from dp to pixels by Util.dpToPx.
     */
    private float size;
    private ImageView imageView;
    private TextView textView;
    private Context context;

    public ViewSquareButtonImageText(Context context) {
        // Null attributes mean applyAttributeSet is skipped, so the image and text start empty.
        super(context, null);
        this.size = 25;
        this.context = context;
        inflateXML();
    }

    public ViewSquareButtonImageText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.size = 25;
        this.context = context;
        // Must run before inflateXML, because inflateXML's updateViews pushes drawable and text
        // into the child views.
        applyAttributeSet(attrs);
        inflateXML();
    }

    public ViewSquareButtonImageText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.size = 25;
        this.context = context;
        applyAttributeSet(attrs);
        inflateXML();
    }

    private void applyAttributeSet(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        Resources.Theme theme = context.getTheme();
        // Reads the view's own styleable attributes with no default style. recycle in finally
        // returns the TypedArray even if a read throws.
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.ViewSquareButtonImageText, 0, 0);
        try {
            drawable = a.getDrawable(R.styleable.ViewSquareButtonImageText_squareImage);
            text = a.getString(R.styleable.ViewSquareButtonImageText_squareText);
        } finally {
            a.recycle();
        }
    }

    private void inflateXML() {
        // Passing this as the root attaches the inflated children directly to this layout.
        inflate(getContext(), R.layout.view_square_button_image_text, this);
        imageView = (ImageView)findViewById(R.id.image);
        textView = (TextView)findViewById(R.id.text);
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro_Regular.ttf");
        textView.setTypeface(myTypeface);
        // mOnClickListener is a field initializer, so it is already set when the constructor body
        // calls inflateXML.
        findViewById(R.id.bigImage).setOnClickListener(mOnClickListener);
        updateViews();
    }

    private void updateViews() {
        imageView.setImageDrawable(drawable);
        textView.setText(text);
    }

    public float getSize() {
        return size;
    }


    public void setSize(float size) {

        // Stores pixels while getSize returns that stored value, so a value read back differs from
        // the dp passed in.
        this.size = Util.dpToPx(size);
        updateViews();
    }

    private View.OnClickListener onClickListenerParentCall;
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onClickListenerParentCall != null) {
                // Reports this compound view rather than the inner bigImage, so the caller sees
                // the view it registered on.
                onClickListenerParentCall.onClick(ViewSquareButtonImageText.this);
            }
        }
    };

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.onClickListenerParentCall = l;
    }
}
