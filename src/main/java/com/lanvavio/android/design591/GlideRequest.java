/*
 * Provides a Glide request builder that returns GlideRequest from its chainable calls. Three of
 * its option setters share one pattern: they take the builder's mutable options, convert them to
 * GlideOptions when needed, apply one setting, and store the result back in requestOptions. The
 * overrides of apply, load, listener, addListener and clone each forward to a named method, and
 * that method calls super. This keeps the subclass type without re-entering the override.
 */
package com.lanvavio.android.design591;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private; GlideRequests.asResourceType creates these builders.
     */
    GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Despite its name, this method applies circleCrop. If getMutableOptions already returns
     * GlideOptions, that object is reused. Otherwise requestOptions is copied into a new
     * GlideOptions, so the field holds GlideOptions either way.
     */
    public GlideRequest<TranscodeType> copyOptions(){
        requestOptions = (getMutableOptions() instanceof GlideOptions ? (GlideOptions) getMutableOptions() : new GlideOptions().applyOptions(requestOptions)).circleCrop();
        return this;
    }
    public GlideRequest<TranscodeType> placeholder(int id){
        requestOptions = (getMutableOptions() instanceof GlideOptions ? (GlideOptions) getMutableOptions() : new GlideOptions().applyOptions(requestOptions)).placeholder(id);
        return this;
    }
    public GlideRequest<TranscodeType> withDiskCacheStrategy(DiskCacheStrategy cache){
        requestOptions = (getMutableOptions() instanceof GlideOptions ? (GlideOptions) getMutableOptions() : new GlideOptions().applyOptions(requestOptions)).diskCacheStrategy(cache);
        return this;
    }
    /**
     * Passes the listener to Glide's listener call, while withThumbnailListener below passes it to
     * addListener.
     */
    public GlideRequest<TranscodeType> withRequestListener(RequestListener<TranscodeType> listener){
        return (GlideRequest<TranscodeType>) super.listener(listener);
    }
    /**
     * Uses super.apply explicitly, because calling apply here would re-enter the override below
     * and recurse.
     */
    public GlideRequest<TranscodeType> applyOptions(RequestOptions options){
        return (GlideRequest<TranscodeType>) super.apply(options);
    }
    public GlideRequest<TranscodeType> loadModel(Object object){
        return (GlideRequest<TranscodeType>) super.load(object);
    }

    public GlideRequest<TranscodeType> loadString(String string){
        return (GlideRequest<TranscodeType>) super.load(string);
    }
    /**
     * Despite its name, this method applies centerInside through the same conversion pattern as
     * copyOptions.
     */
    public GlideRequest<TranscodeType> withoutTransform(){
        requestOptions = (getMutableOptions() instanceof GlideOptions ? (GlideOptions) getMutableOptions() : new GlideOptions().applyOptions(requestOptions)).centerInside();
        return this;
    }
    /**
     * Unlike withRequestListener, this calls addListener, so the given listener joins any already
     * set.
     */
    public GlideRequest<TranscodeType> withThumbnailListener(RequestListener<TranscodeType> listener){
        return (GlideRequest<TranscodeType>) super.addListener(listener);
    }

    @Override
    public GlideRequest<TranscodeType> apply(RequestOptions options) {
        return applyOptions(options);
    }

    @Override
    public GlideRequest<TranscodeType> load(Object object) {
        return loadModel(object);
    }

    @Override
    public GlideRequest<TranscodeType> load(String string) {
        return loadString(string);
    }

    /**
     * The cast holds because cloning keeps the runtime class GlideRequest.
     */
    public GlideRequest<TranscodeType> cloneRequest(){
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequest<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
        return withThumbnailListener(listener);
    }

    @Override
    public GlideRequest<TranscodeType> clone() {
        return cloneRequest();
    }

    @Override
    public GlideRequest<TranscodeType> listener(RequestListener<TranscodeType> listener) {
        return withRequestListener(listener);
    }
}
