package com.obsavia.myf2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 描述：智能的imageview，分为三种情况： 1) 宽度固定，高度不定，根据ratio计算 2)
 * 高度固定，宽度不定，根据ratio计算 3) 高和宽都固定，直接填充
 */
public class SmartImageView extends ImageView {
	/**
	 * Width divided by height. The default 0.88 gives a view slightly taller than it is wide.
	 */
	private float ratio = 0.88f;

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 1. 确定模式
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);


		// Padding is subtracted first, so the ratio applies to the content area only; the computed
		// side gets its padding back.
		int widthVal = MeasureSpec.getSize(widthMeasureSpec)-this.getPaddingLeft()-this.getPaddingRight();
		int heightVal = MeasureSpec.getSize(heightMeasureSpec)-this.getPaddingTop()-this.getPaddingBottom();
		// 2.确定三种情况
		// 2.1宽度确定,高度不确定
		if (widthMode == MeasureSpec.EXACTLY
				&& heightMode != MeasureSpec.EXACTLY && ratio != 0) {
			/**
			 * 根据ratio计算出图片的高度
			 */
			heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) ((widthVal/ratio)+0.5f)+this.getPaddingTop()+this.getPaddingBottom(), MeasureSpec.EXACTLY);

		} else if (widthMode != MeasureSpec.EXACTLY
				&& heightMode == MeasureSpec.EXACTLY && ratio != 0) {
			// Rounded by adding 0.5 and truncating. For example, an exact height of 500 with no
			// padding at ratio 0.88 gives 440.5, so the width becomes 440. A ratio of 0 skips both
			// branches and leaves both specs unchanged.
			widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (heightVal*ratio+0.5f)+this.getPaddingLeft()+this.getPaddingRight(), MeasureSpec.EXACTLY);
		}
		// 宽高同时确定系统会直接拉伸图片以适应
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
