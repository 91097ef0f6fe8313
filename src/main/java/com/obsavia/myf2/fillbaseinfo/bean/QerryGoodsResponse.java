/*
 * Goods query reply: data holds the total goodsAmount and a list of GoodInfo lines, while
 * financeCode sits on the response itself, outside data.
 */
package com.obsavia.myf2.fillbaseinfo.bean;

import java.util.List;

public class QerryGoodsResponse extends BaseResponse {

    public GoodsResult data;
    public String financeCode;

    public class GoodsResult {

        public String goodsAmount;
        public List<GoodInfo> goods;
    }

    public class GoodInfo {

        public String goodName;
        public String quantity;
        public String sku;
        public String goodDescription;
        public String downPaymentRatio;
    }
}
