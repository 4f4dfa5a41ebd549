/*
 * An ImageView that keeps one side of its measure spec and derives the other: width stays fixed
 * when prefer is 0 and height otherwise. The other side comes from a fixed ratio read from XML,
 * or, when none is set, from the drawable's intrinsic proportions. Only the two-argument
 * constructor reads the attributes; the others keep the defaults of no ratio and width first.
 */
package com.dorlanix.LibFaceRecognition.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorlanix.LibFaceRecognition.R;

public class AutoRatioImageview extends ImageView {
    /**
     * A negative value means no fixed ratio. Otherwise it is height over width, since height =
     * width * ratio.
     */
    private float mRatio = -1;//默认值
    /**
     * 0 keeps the width and derives the height; any other value keeps the height.
     */
    private int mPrefer = 0;//默认以width为基准

    public AutoRatioImageview(Context context) {
        super(context);
    }

    public AutoRatioImageview(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutoRatioImageView);
        if (ta != null){
            mRatio = ta.getFloat(R.styleable.AutoRatioImageView_ratio, -1);
            mPrefer = ta.getInt(R.styleable.AutoRatioImageView_prefer, 0);
            ta.recycle();
        }
    }

    public AutoRatioImageview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (mRatio < 0) {//未指定比例,由图片比例来确定
            //如果没有图片返回
            if (getDrawable() == null) {
                // With no ratio and no drawable there is nothing to scale from, so the normal
                // ImageView measure applies.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            int width = getDrawable().getIntrinsicWidth();
            int height = getDrawable().getIntrinsicHeight();
            if (mPrefer == 0) {//以宽度为基准
                // Multiplying before dividing keeps integer precision: a 400x200 drawable with
                // widthSize 1000 gives 200*1000/400 = 500.
                setMeasuredDimension(widthSize, height * widthSize / width);
            } else {//以高度为基准
                setMeasuredDimension(width * heightSize / height, heightSize);
            }
        } else {//如果指定了比例
            if (mPrefer == 0) {//以宽度为基准
                // With ratio 0.5 and widthSize 801 the height is 400.5, which the cast truncates
                // to 400.
                setMeasuredDimension(widthSize, (int) (widthSize * mRatio));
            } else {//以高度为基准
                // With ratio 0.5 and heightSize 300 the width is 600.
                setMeasuredDimension((int) (heightSize / mRatio), heightSize);
            }
        }
    }
}
