package com.lanvavio.android.design591;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Subclass of RequestOptions whose named methods each return GlideOptions, so option calls can be
 * chained without casting back to the base type.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    public final GlideOptions cloneOptions() {
        // The cast assumes the base call returns this GlideOptions type. Every builder method in
        // this class relies on the same assumption.
        return (GlideOptions) super.p();
    }

    public final GlideOptions sizeMultiplier(float multiplier) {
        return (GlideOptions) super.b(multiplier);
    }

    /**
     * Takes a resource id, not a drawable.
     */
    public final GlideOptions placeholder(int resourceId) {
        return (GlideOptions) super.b(resourceId);
    }

    public final GlideOptions override(int width, int height) {
        return (GlideOptions) super.b(width, height);
    }

    public final GlideOptions priority(Priority priority) {
        return (GlideOptions) super.b(priority);
    }

    public final GlideOptions signature(Key key) {
        return (GlideOptions) super.b(key);
    }

    public final <T> GlideOptions set(Option<T> option, T value) {
        return (GlideOptions) super.b(option, value);
    }

    public final GlideOptions transform(Transformation<Bitmap> transformation) {
        return (GlideOptions) super.b(transformation);
    }

    public final GlideOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideOptions) super.b(strategy);
    }

    public final GlideOptions downsample(DownsampleStrategy strategy) {
        return (GlideOptions) super.b(strategy);
    }

    public final GlideOptions applyOptions(RequestOptions options) {
        return (GlideOptions) super.b(options);
    }

    public final GlideOptions decode(Class<?> resourceClass) {
        return (GlideOptions) super.b(resourceClass);
    }

    public final GlideOptions skipMemoryCache(boolean enabled) {
        return (GlideOptions) super.d(enabled);
    }

    public final GlideOptions centerCrop() {
        return (GlideOptions) super.o();
    }

    public final GlideOptions onlyRetrieveFromCache(boolean enabled) {
        return (GlideOptions) super.c(enabled);
    }

    /**
     * Each single-letter override forwards to the matching named method, and that method calls
     * super explicitly. Keep the super prefix there: an unqualified call would re-enter this
     * override and recurse without end.
     */
    @Override
    public RequestOptions b(float multiplier) {
        return sizeMultiplier(multiplier);
    }

    @Override
    public RequestOptions b(int resourceId) {
        return placeholder(resourceId);
    }

    @Override
    public RequestOptions b(int width, int height) {
        return override(width, height);
    }

    @Override
    public RequestOptions b(Priority priority) {
        return priority(priority);
    }

    @Override
    public RequestOptions b(Key key) {
        return signature(key);
    }

    @Override
    public RequestOptions b(Option option, Object value) {
        return set(option, value);
    }

    @Override
    public RequestOptions b(Transformation transformation) {
        return transform(transformation);
    }

    @Override
    public RequestOptions b(DiskCacheStrategy strategy) {
        return diskCacheStrategy(strategy);
    }

    @Override
    public RequestOptions b(DownsampleStrategy strategy) {
        return downsample(strategy);
    }

    @Override
    public RequestOptions b(RequestOptions options) {
        return applyOptions(options);
    }

    @Override
    public RequestOptions b(Class resourceClass) {
        return decode(resourceClass);
    }

    public final GlideOptions fitCenter() {
        return (GlideOptions) super.n();
    }

    @Override
    public RequestOptions c(boolean enabled) {
        return onlyRetrieveFromCache(enabled);
    }

    /**
     * Cloning goes through cloneOptions, so the copy keeps the GlideOptions type. p() below routes
     * to the same method.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneOptions();
    }

    public final GlideOptions circleCrop() {
        return (GlideOptions) super.m();
    }

    @Override
    public RequestOptions d(boolean enabled) {
        return skipMemoryCache(enabled);
    }

    public final GlideOptions optionalCenterCrop() {
        return (GlideOptions) super.l();
    }

    public final GlideOptions centerInside() {
        return (GlideOptions) super.k();
    }

    public final GlideOptions dontTransform() {
        return (GlideOptions) super.j();
    }

    public final GlideOptions dontAnimate() {
        return (GlideOptions) super.i();
    }

    @Override
    public RequestOptions i() {
        return dontAnimate();
    }

    @Override
    public RequestOptions j() {
        return dontTransform();
    }

    @Override
    public RequestOptions k() {
        return centerInside();
    }

    @Override
    public RequestOptions l() {
        return optionalCenterCrop();
    }

    @Override
    public RequestOptions m() {
        return circleCrop();
    }

    @Override
    public RequestOptions n() {
        return fitCenter();
    }

    @Override
    public RequestOptions o() {
        return centerCrop();
    }

    @Override
    public RequestOptions p() {
        return cloneOptions();
    }
}
