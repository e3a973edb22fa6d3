package cn.jx.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片；未设置圆角时显示为圆形
 */
public class RoundImageView extends ImageView {

    /**
     * -1 is the value used when no radius has been set: any negative value draws a circle.
     */
    private int mCornerRadius = -1;
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param cornerRadius 圆角半径（px）
     */
    public void setCornerRadius(int cornerRadius) {
        mCornerRadius = cornerRadius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 200×100 view with no radius set, the radius is 50.
        float radius = mCornerRadius < 0 ? Math.min(getWidth(), getHeight()) / 2f : mCornerRadius;
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
        // save and restore keep the clip from affecting drawing after super.onDraw.
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
