/*
 * RequestOptions subclass whose overrides keep the result typed as this class by casting what the
 * superclass returns. MapRequestManager.setRequestOptions stores options of this class only,
 * copying any other RequestOptions into a new instance through applyOptions.
 */
package app.layers;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.Transformation;

public final class MapRequestOptions extends RequestOptions {
    @Override
    public final RequestOptions apply(BaseRequestOptions other) {
        return (MapRequestOptions) super.apply(other);
    }

    @Override
    public final RequestOptions autoClone() {
        // After autoClone, later option changes act on copies, and the cast needs those copies to
        // keep this class.
        return (MapRequestOptions) super.autoClone();
    }

    /**
     * Copies through the options' own clone, so the copy is a MapRequestOptions.
     */
    @Override
    public final RequestOptions clone() {
        return (MapRequestOptions) super.clone();
    }

    @Override
    public final RequestOptions diskCacheStrategy(DiskCacheStrategy other) {
        return (MapRequestOptions) super.diskCacheStrategy(other);
    }

    /**
     * Locks these options and returns this.
     */
    @Override
    public final RequestOptions lock() {
        return super.lock();
    }

    @Override
    public final RequestOptions override(int other1, int other2) {
        return (MapRequestOptions) super.override(other1, other2);
    }

    @Override
    public final RequestOptions dontAnimate() {
        return (MapRequestOptions) super.dontAnimate();
    }

    @Override
    public final RequestOptions transform(Transformation other) {
        return (MapRequestOptions) super.transform(other);
    }

    @Override
    public final RequestOptions dontTransform() {
        return (MapRequestOptions) super.dontTransform();
    }

    @Override
    public final RequestOptions fitCenter() {
        return (MapRequestOptions) super.fitCenter();
    }

    /**
     * Same call as apply, but declared to return this class, so MapRequestManager can pass the
     * result on without a cast of its own.
     */
    public final MapRequestOptions applyOptions(BaseRequestOptions other) {
        return (MapRequestOptions) super.apply(other);
    }

    @Override
    public final RequestOptions decode(Class other1) {
        return (MapRequestOptions) super.decode(other1);
    }
}
