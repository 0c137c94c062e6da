/*
 * Glide RequestBuilder whose option and load methods keep the result typed as this class.
 * MapRequestManager.as creates one for every request that manager builds. Each override calls the
 * superclass and casts its result, so a result of any other class would throw ClassCastException.
 * lock and getDownloadOnlyRequest return the superclass result without a cast.
 */
package app.layers;

import android.content.Context;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import com.bumptech.glide.request.BaseRequestOptions;

import com.bumptech.glide.load.Transformation;

/**
 * Overrides only cast results to MapRequestBuilder so chains stay typed.
 */
public final class MapRequestBuilder extends RequestBuilder {
    public MapRequestBuilder(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public final RequestBuilder apply(BaseRequestOptions other) {
        return (MapRequestBuilder) super.apply(other);
    }

    @Override
    public final RequestBuilder clone() {
        // Copies this builder; the cast needs the copy to keep this runtime class.
        return (MapRequestBuilder) super.clone();
    }

    @Override
    public final BaseRequestOptions decode(Class other1) {
        // Sets the resource class the request decodes into.
        return (MapRequestBuilder) super.decode(other1);
    }

    @Override
    public final BaseRequestOptions diskCacheStrategy(DiskCacheStrategy other) {
        return (MapRequestBuilder) super.diskCacheStrategy(other);
    }

    /**
     * Locks these options and returns this builder, as MapRequestOptions does.
     */
    @Override
    public final BaseRequestOptions lock() {
        return super.lock();
    }

    @Override
    public final BaseRequestOptions override(int other1, int other2) {
        // Sets the target width and height, in pixels, for the loaded resource.
        return (MapRequestBuilder) super.override(other1, other2);
    }

    @Override
    public final BaseRequestOptions dontAnimate() {
        return (MapRequestBuilder) super.dontAnimate();
    }

    @Override
    public final BaseRequestOptions transform(Transformation other) {
        return (MapRequestBuilder) super.transform(other);
    }

    @Override
    public final BaseRequestOptions dontTransform() {
        return (MapRequestBuilder) super.dontTransform();
    }

    @Override
    public final BaseRequestOptions fitCenter() {
        return (MapRequestBuilder) super.fitCenter();
    }

    @Override
    protected final RequestBuilder getDownloadOnlyRequest() {
        return super.getDownloadOnlyRequest();
    }

    /**
     * Both delegate to load(Object), so a model object and a String take the same path.
     */
    @Override
    public final RequestBuilder load(Object other) {
        return (MapRequestBuilder) super.load(other);
    }

    @Override
    public final RequestBuilder load(String other) {
        return (MapRequestBuilder) super.load((Object) other);
    }
}
