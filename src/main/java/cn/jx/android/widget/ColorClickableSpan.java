package cn.jx.android.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/**
 * 指定颜色、无下划线的可点击文字
 */
public class ColorClickableSpan extends ClickableSpan {

    private final View.OnClickListener mListener;
    private final int mColor;

    public ColorClickableSpan(View.OnClickListener listener, @ColorInt int color) {
        mListener = listener;
        mColor = color;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // listener must not be null. The TextView needs a LinkMovementMethod for clicks to reach
        // the span.
        mListener.onClick(widget);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(mColor);
        // The link draws without an underline.
        ds.setUnderlineText(false);
    }
}
