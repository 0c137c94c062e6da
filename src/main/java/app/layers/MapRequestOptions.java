package app.layers;

import cache.CacheStrategy;

import request.BaseRequestSettings;
import request.RequestSettings;

import transform.ImageTransform;

/**
 * Every override only narrows the result to MapRequestOptions, so chained calls keep this type. A
 * superclass result of another type would fail the cast.
 */
public final class MapRequestOptions extends RequestSettings {
    @Override
    public final BaseRequestSettings apply(BaseRequestSettings other) {
        return (MapRequestOptions) super.apply(other);
    }

    @Override
    public final BaseRequestSettings autoClone() {
        return (MapRequestOptions) super.autoClone();
    }

    @Override
    public final BaseRequestSettings cloneOptions() {
        return (MapRequestOptions) super.cloneOptions();
    }

    /**
     * Delegates to cloneOptions, not Object.clone, so both methods produce the same copy.
     */
    @Override
    public final Object clone(){
        return (MapRequestOptions) super.cloneOptions();
    }

    @Override
    public final BaseRequestSettings setDiskCacheStrategy(CacheStrategy other) {
        return (MapRequestOptions) super.setDiskCacheStrategy(other);
    }

    /**
     * Sets locked directly and returns this, without calling super.lock.
     */
    @Override
    public final BaseRequestSettings lock() {
        locked = true;
        return this;
    }

    @Override
    public final BaseRequestSettings overrideSize(int other1, int other2) {
        return (MapRequestOptions) super.overrideSize(other1, other2);
    }

    @Override
    public final BaseRequestSettings dontAnimate() {
        return (MapRequestOptions) super.dontAnimate();
    }

    @Override
    public final BaseRequestSettings setTransformation(ImageTransform other) {
        return (MapRequestOptions) super.setTransformation(other);
    }

    @Override
    public final BaseRequestSettings dontTransform() {
        return (MapRequestOptions) super.dontTransform();
    }

    @Override
    public final BaseRequestSettings fitCenter() {
        return (MapRequestOptions) super.fitCenter();
    }

    /**
     * Typed form of apply. It is used to copy foreign settings into a MapRequestOptions.
     */
    public final MapRequestOptions applyOptions(BaseRequestSettings other) {
        return (MapRequestOptions) super.apply(other);
    }

    @Override
    public final BaseRequestSettings setResourceClass(Class other1) {
        return (MapRequestOptions) super.setResourceClass(other1);
    }
}
