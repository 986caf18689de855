/*
 * Provides a Glide options type whose chainable calls keep returning GlideOptions instead of the
 * base RequestOptions. Each method hands the work to the matching superclass method and casts the
 * result back, so callers can keep chaining without casts of their own. GlideRequest and
 * GlideRequests convert any plain RequestOptions they receive into this type through applyOptions.
 * For that reason, apply and clone route through applyOptions and cloneOptions, so that those
 * calls also return this type.
 */
package com.lanvavio.android.design591;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class GlideOptions extends RequestOptions implements Cloneable {

    /**
     * The cast relies on the copy having the same runtime class as this object, which Object-based
     * cloning keeps.
     */
    public final GlideOptions cloneOptions() {
        return (GlideOptions) super.clone();
    }

    /**
     * Each call below returns what the superclass returns, either this object or a copy made
     * through the overridden clone, so the GlideOptions cast holds.
     */
    public final GlideOptions sizeMultiplier(float multiplier) {
        return (GlideOptions) super.sizeMultiplier(multiplier);
    }

    public final GlideOptions placeholder(int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }

    /**
     * Sets a fixed target size in pixels, replacing the size of the view the image is loaded into.
     */
    public final GlideOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    public final GlideOptions priority(Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    public final GlideOptions signature(Key key) {
        return (GlideOptions) super.signature(key);
    }

    public final <T> GlideOptions set(Option<T> option, T value) {
        return (GlideOptions) super.set(option, value);
    }

    /**
     * Accepts only Bitmap transformations, so it affects bitmap-backed results.
     */
    public final GlideOptions transform(Transformation<Bitmap> transformation) {
        return (GlideOptions) super.transform(transformation);
    }

    public final GlideOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    public final GlideOptions downsample(DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    public final GlideOptions applyOptions(RequestOptions options) {
        return (GlideOptions) super.apply(options);
    }

    public final GlideOptions decode(Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    /**
     * Passing true makes the load skip the in-memory cache; disk caching is still governed by
     * diskCacheStrategy.
     */
    public final GlideOptions skipMemoryCache(boolean enabled) {
        return (GlideOptions) super.skipMemoryCache(enabled);
    }

    public final GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    /**
     * Passing true makes the request fail when the resource is not already cached, instead of
     * fetching it.
     */
    public final GlideOptions onlyRetrieveFromCache(boolean enabled) {
        return (GlideOptions) super.onlyRetrieveFromCache(enabled);
    }

    /**
     * apply forwards to applyOptions, which calls super explicitly. Keep the super prefix there:
     * an unqualified call would re-enter this override and recurse without end.
     */

    @Override
    public GlideOptions apply(RequestOptions options) {
        return applyOptions(options);
    }

    public final GlideOptions fitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    /**
     * Cloning goes through cloneOptions, so the copy keeps the GlideOptions type.
     */
    @Override
    public GlideOptions clone() {
        return cloneOptions();
    }

    public final GlideOptions circleCrop() {
        return (GlideOptions) super.circleCrop();
    }

    /**
     * Unlike centerCrop, this optional form is skipped for resource types that have no matching
     * transformation rather than causing an error.
     */
    public final GlideOptions optionalCenterCrop() {
        return (GlideOptions) super.optionalCenterCrop();
    }

    public final GlideOptions centerInside() {
        return (GlideOptions) super.centerInside();
    }

    /**
     * Removes any transformation set earlier in the chain, for example a centerCrop applied before
     * this call.
     */
    public final GlideOptions dontTransform() {
        return (GlideOptions) super.dontTransform();
    }

    public final GlideOptions dontAnimate() {
        return (GlideOptions) super.dontAnimate();
    }

}
