package app.layers;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import com.bumptech.glide.request.RequestOptions;

public final class MapRequestManager extends RequestManager {
    public MapRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Returns this manager's own builder type, so the casts in asBitmap and getMapRequestBuilder hold.
     */
    @Override
    public final RequestBuilder as(Class resourceClass) {
        Context context = super.context;
        return new MapRequestBuilder(super.glide, this, resourceClass, context);
    }

    @Override
    public final RequestBuilder asBitmap() {
        return (MapRequestBuilder) super.asBitmap();
    }

    /**
     * Settings of any other type are copied into a new MapRequestOptions first, so
     * super.setRequestOptions here only ever receives that type.
     */
    @Override
    protected final void setRequestOptions(RequestOptions o){
        RequestOptions requestOptions = o;
        if (requestOptions instanceof MapRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions((new MapRequestOptions()).applyOptions(requestOptions));
        }
    }

    public final MapRequestBuilder getMapRequestBuilder() {
        RequestBuilder builder = super.asBitmap();
        return (MapRequestBuilder)builder;
    }
}
