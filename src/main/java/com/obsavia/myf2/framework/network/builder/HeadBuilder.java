/*
 * Reuses GetBuilder's settings but builds an OtherRequest with method HEAD, passing null for its
 * first two arguments.
 */
package com.obsavia.myf2.framework.network.builder;

import com.obsavia.myf2.framework.network.request.OtherRequest;
import com.obsavia.myf2.framework.network.request.RequestCall;

public class HeadBuilder extends GetBuilder {
    @Override
    public RequestCall build() {
        return new OtherRequest(null, null, "HEAD", url, tag, params, headers, id).build();
    }
}
