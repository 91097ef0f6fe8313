/*
 * Draws an on/off switch from two bitmaps, a background and a slider, and sizes itself to the
 * background. onTouchEvent stores the drag flag and finger x in fields and calls invalidate, and
 * onDraw reads them to place the slider: under the finger while dragging, otherwise at the left or
 * right end by currentState. On release the final x decides the new state, and the listener hears
 * only real changes.
 */
package com.obsavia.myf2.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ToggleButton extends View{
	private Bitmap switchBitmap;//开关背景图片
	private Bitmap slideButtonBitmap;//滑块的背景图片
	private boolean dragging = false;//正在拖动状态
	private int touchX;//当前的触摸位置
	private OnToggleStateChangedListener listener;//状态变化的监听器
	private boolean currentState = false;//当前视图的状态，false表示关，true表示开

	public ToggleButton(Context context, AttributeSet attrs) {
		// onMeasure and onDraw use both bitmaps without null checks, so both resource attributes
		// from the res-auto namespace must decode before the view is measured.
		super(context, attrs);
		//1.获取属性值
		int switchBackgroundResource = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
				"switchBackgroundResource", -1);
		int slideButtonBackgroundResource = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto",
				"slideButtonBackgroundResource", -1);
		currentState = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "currentState", false);

		//2.应用属性值
		setSwitchBackgroundResource(switchBackgroundResource);
		setSlideButtonBackgroundResource(slideButtonBackgroundResource);
	}
	public void setSwitchBackgroundResource(int resId){
		this.switchBitmap = BitmapFactory.decodeResource(this.getResources(), resId);
	}
	public void setSlideButtonBackgroundResource(int resId){
		this.slideButtonBitmap = BitmapFactory.decodeResource(this.getResources(), resId);
	}
	/**
	 * 设置当前的状态
	 * @param currentState the currentState to set
	 */
	public void setCurrentState(boolean currentState) {
		// Only stores the flag and fires no listener; the slider moves to the matching end on the
		// next draw.
		this.currentState = currentState;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Replaces whatever super measured: the view is always exactly the background bitmap's
		// size.
		this.setMeasuredDimension(this.switchBitmap.getWidth(), this.switchBitmap.getHeight());
	}
	/*
	 * (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 *重写draw方法
	 * @param canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		//1.绘制背景图片
		canvas.drawBitmap(switchBitmap, 0, 0, null);
		//2.绘制滑块图片
		//判断是否是拖动状态
		if(dragging){
			//屏幕上移动一点点，当前的触摸位置也会移动一点点，滑块的位置也会移动一点点，整个动画效果就是滑块跟着手指
			//一起移动，画滑块的位置
			int left = touchX - slideButtonBitmap.getWidth()/2;
			//限定范围
			if (left < 0) {
				left = 0;
			} else if (left > (switchBitmap.getWidth() - slideButtonBitmap.getWidth())) {
				// Clamped so the slider stays inside the background. With a 100 px background and
				// a 40 px slider, x 90 gives left 70, clamped to 60; x 10 gives -10, clamped to 0.
				left = (switchBitmap.getWidth() - slideButtonBitmap.getWidth());
			}
			//根据手指移动的位置left，去画滑块
			canvas.drawBitmap(slideButtonBitmap, left, 0, null);
		}else{
			//如果不是拖动状态，判断当前的开关状态
			if (currentState) {
				//当前的状态为开，画滑块的位置
				int left = (switchBitmap.getWidth() - slideButtonBitmap.getWidth());
				// Right-aligned for on; with the sizes above, left is 100 - 40 = 60.
				canvas.drawBitmap(slideButtonBitmap, left, 0, null);
			}else{
				//当前的状态为关，画滑块为原始位置
				canvas.drawBitmap(slideButtonBitmap, 0, 0, null);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 *处理触摸拖动
	 * @param event
	 * @return
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 获取当前的触摸事件
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN://按下事件
			//1.将拖动状态设为true
			dragging = true;
			//2.记录当前的touchX
			touchX = (int) event.getX();
			break;
		// A tap with no drag also decides the state here. With a 100 px background, x 50 is not
		// past the half and means off, while x 51 means on.
		case MotionEvent.ACTION_UP://松开事件
			//1.将拖动状态设为false
			dragging = false;
			//2.根据最终记录下的当前触摸位置，判断是应该设置为开还是关
			touchX = (int) event.getX();
			//定义下一个状态
			boolean nextState = false;
			//3.判断触摸的位置是否大于背景图片的一半
			if (touchX > switchBitmap.getWidth() / 2) {
				//2.1大于背景的一半，将状态设为true
				nextState = true;
			}
			//如果nextState和currentState不相等，才需要回调监听器
			if (nextState != currentState) {
				// Called before currentState is assigned below, so if the listener calls
				// setCurrentState, that value is then replaced by nextState.
				if (listener != null) {
					listener.onToggleStateChanged(nextState);
				}
			}
			//状态变化之后，需要将nextState传递给currentState
			currentState = nextState;
			break;
		case MotionEvent.ACTION_MOVE://移动事件
			//记录当前的触摸位置
			touchX = (int) event.getX();
			break;

		// Other actions change no field but still reach invalidate.
		default:
			break;
		}

		// 当状态发生变化时，调用invalidate
		invalidate();

		//return true; 表示处理完事件不会再传递事件了，事件会停在这里
		//return false；表示处理完事件会接着传，就如同在上一个方法调用了super了一样
		return true;
	}
	//状态变化时回调的监听器
	public interface OnToggleStateChangedListener{
		/**
		 * 开关状态变化时回调的方法，如果需要监听开关状态变化，必须实现此方法
		 */
		public void onToggleStateChanged(boolean state);
	}

	public void setOnToggleStateChangedListener(OnToggleStateChangedListener listener){
		this.listener = listener;
	}
}
