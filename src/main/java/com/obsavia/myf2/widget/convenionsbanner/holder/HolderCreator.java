package com.obsavia.myf2.widget.convenionsbanner.holder;

/**
 * Holder 创造者 这是一个抽象的工厂
 *
 */
public interface HolderCreator<Tholder> {

    /**
     * Called by LoopPagerAdapter for each new item view; the result is cast to Holder.
     */
    Tholder createHolder();
}
