package app.layers;

import android.content.Context;

import cache.CacheStrategy;

import com.bumptech.glide.b_2;
import com.bumptech.glide.k_2;
import com.bumptech.glide.m_2;

import model.ImageModel;

import request.BaseRequestSettings;

import transform.ImageTransform;

/**
 * Overrides only cast results to MapRequestBuilder so chains stay typed. apply goes through r_4,
 * and clone and cloneOptions go through t_4, so changing those methods changes both paths.
 */
public final class MapRequestBuilder extends k_2 {
    public MapRequestBuilder(b_2 glide, m_2 requestManager, Context context) {
        super(glide, requestManager, context);
    }

    @Override
    public final BaseRequestSettings apply(BaseRequestSettings other) {
        return (MapRequestBuilder) super.r_4(other);
    }

    @Override
    public final BaseRequestSettings cloneOptions() {
        return (MapRequestBuilder) super.t_4();
    }

    @Override
    public final Object clone(){
        return (MapRequestBuilder) super.t_4();
    }

    @Override
    public final BaseRequestSettings setResourceClass(Class other1) {
        return (MapRequestBuilder) super.setResourceClass(other1);
    }

    @Override
    public final BaseRequestSettings setDiskCacheStrategy(CacheStrategy other) {
        return (MapRequestBuilder) super.setDiskCacheStrategy(other);
    }

    /**
     * Sets locked directly and returns this, without calling super.lock, as MapRequestOptions
     * does.
     */
    @Override
    public final BaseRequestSettings lock() {
        locked = true;
        return this;
    }

    @Override
    public final BaseRequestSettings overrideSize(int other1, int other2) {
        return (MapRequestBuilder) super.overrideSize(other1, other2);
    }

    @Override
    public final BaseRequestSettings dontAnimate() {
        return (MapRequestBuilder) super.dontAnimate();
    }

    @Override
    public final BaseRequestSettings setTransformation(ImageTransform other) {
        return (MapRequestBuilder) super.setTransformation(other);
    }

    @Override
    public final BaseRequestSettings dontTransform() {
        return (MapRequestBuilder) super.dontTransform();
    }

    @Override
    public final BaseRequestSettings fitCenter() {
        return (MapRequestBuilder) super.fitCenter();
    }

    @Override
    public final k_2 q() {
        return (MapRequestBuilder) super.q();
    }

    @Override
    public final k_2 r_4(BaseRequestSettings other) {
        return (MapRequestBuilder) super.r_4(other);
    }

    @Override
    public final k_2 t_4() {
        return (MapRequestBuilder) super.t_4();
    }

    /**
     * v and w both delegate to x, so an ImageModel and a String take the same path.
     */
    @Override
    public final k_2 v(ImageModel other) {
        return (MapRequestBuilder) x(other);
    }

    @Override
    public final k_2 w(String other) {
        return (MapRequestBuilder) x(other);
    }
}
