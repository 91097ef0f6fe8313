/*
 * Supplies banner pages: createView builds a stretched ImageView, and updateView loads the item's
 * image URL into it.
 */
package com.obsavia.myf2.widget.convenionsbanner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsavia.myf2.homepage.home.bean.BannerJsonBean;
import com.obsavia.myf2.widget.convenionsbanner.holder.Holder;

/**
 * 轮播图条目:一张铺满的图片,按imgUrl加载(使用SoftApplication中配置的ImageLoader)
 */
public class BannerHolder implements Holder<BannerJsonBean> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void updateView(Context context, int position, BannerJsonBean data) {
        // Relies on createView having already run on this holder, since imageView is only assigned
        // there.
        ImageLoader.getInstance().displayImage(data.getImgUrl(), imageView);
    }
}
