package app.layers;

import android.content.Context;

import com.bumptech.glide.b_2;
import com.bumptech.glide.k_2;
import com.bumptech.glide.m_2;

import lifecycle.LifecycleSource;
import lifecycle.RequestTreeNode;

import request.RequestSettings;

public final class MapRequestManager extends m_2 {
    public MapRequestManager(b_2 glide, LifecycleSource lifecycle, RequestTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Returns this manager's own builder type, so the casts in m and getMapRequestBuilder hold.
     */
    @Override
    public final k_2 l() {
        Context context = super.f;
        return new MapRequestBuilder(super.e, this, context);
    }

    @Override
    public final k_2 m() {
        return (MapRequestBuilder) super.m();
    }

    /**
     * Settings of any other type are copied into a new MapRequestOptions first, so super.r here
     * only ever receives that type.
     */
    @Override
    public final void r(RequestSettings o){
        RequestSettings requestOptions = o;
        if (requestOptions instanceof MapRequestOptions) {
            super.r(requestOptions);
        } else {
            super.r((new MapRequestOptions()).applyOptions(requestOptions));
        }
    }

    public final MapRequestBuilder getMapRequestBuilder() {
        k_2 builder = super.m();
        return (MapRequestBuilder)builder;
    }
}
