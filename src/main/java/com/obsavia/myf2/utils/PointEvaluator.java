/*
 * Animator TypeEvaluator that moves a PointF along a quadratic Bezier curve from the start point
 * to the end point. The control point is derived from those two points.
 */
package com.obsavia.myf2.utils;

import android.animation.TypeEvaluator;
import android.graphics.PointF;
import android.util.Log;

public class PointEvaluator  implements TypeEvaluator {

    /**
     * The same instance is filled and returned on every call, so a caller that keeps a returned
     * point sees it change on the next frame.
     */
    PointF tempPoint = new PointF();

    /**
     * 按二次贝塞尔曲线计算当前位置
     * @param fraction 动画进度
     * @param startValue 开始值(PointF)
     * @param endValue 结束值(PointF)
     * @return 贝塞尔曲线计算后具体的坐标
     */
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return bezierInterpolate(fraction, (PointF) startValue, (PointF) endValue);

    }

    public PointF bezierInterpolate(float fraction, PointF startValue, PointF endValue) {

        // These log calls run on every animation frame.
        Log.e("TAG",""+fraction*3);

        Log.d("TAG","fraction:"+fraction+"  startValue:("+startValue.x+"."+startValue.y+")   endValue:("+endValue.x+"."+endValue.y+")");
        /**
         * p0 为起点, p1 为控制点, p2 为终点, t取0到1之间
         * B(t) = (1-t)(1-t)p0 + 2t(1-t)p1 + t*t*p2
         **/
        final float t = fraction;
        final float oneMinusT = 1-fraction;
        //控制点x取起点到终点的3/4处,y与起点相同
        PointF controlPoint = new PointF(0.75f * (endValue.x - startValue.x) + startValue.x,
                0.0f * (endValue.y - startValue.y) + startValue.y);//控制点坐标
        Log.d("TAG",""+controlPoint.toString());

        // With start (0,0) and end (100,100), the control point is (75,0), and at t = 0.5 the
        // point is (62.5, 25).
        tempPoint.x = oneMinusT * oneMinusT * startValue.x //(1-t)(1-t)p0
                + 2 * t * oneMinusT * controlPoint.x        //2t(1-t)p1
                + t * t * endValue.x;     //t*tp2

        tempPoint.y = oneMinusT * oneMinusT * startValue.y
                          + 2 * t * oneMinusT * controlPoint.y
                          + t * t * endValue.y;
        return tempPoint;
    }
}
