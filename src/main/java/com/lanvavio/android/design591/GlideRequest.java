package com.lanvavio.android.design591;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * RequestBuilder subclass whose builder methods return GlideRequest, so the chain stays typed to
 * TranscodeType.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Reuses the result of e() when it is already a GlideOptions; otherwise it first builds a new
     * GlideOptions from b. Here it applies circleCrop, and the result replaces b.
     */
    public GlideRequest<TranscodeType> copyOptions(){
        b = (e() instanceof GlideOptions ? (GlideOptions) e() : new GlideOptions().applyOptions(b)).circleCrop();
        return this;
    }
    /**
     * Sets the placeholder from the given resource id, with the same reuse-or-wrap step as
     * copyOptions.
     */
    public GlideRequest<TranscodeType> withOverride(int id){
        b = (e() instanceof GlideOptions ? (GlideOptions) e() : new GlideOptions().applyOptions(b)).placeholder(id);
        return this;
    }
    public GlideRequest<TranscodeType> withDiskCacheStrategy(DiskCacheStrategy cache){
        b = (e() instanceof GlideOptions ? (GlideOptions) e() : new GlideOptions().applyOptions(b)).diskCacheStrategy(cache);
        return this;
    }
    public GlideRequest<TranscodeType> withRequestListener(RequestListener<TranscodeType> listener){
        return (GlideRequest<TranscodeType>) super.d(listener);
    }
    public GlideRequest<TranscodeType> applyOptions(RequestOptions options){
        return (GlideRequest<TranscodeType>) super.b(options);
    }
    public GlideRequest<TranscodeType> loadModel(Object object){
        return (GlideRequest<TranscodeType>) super.b(object);
    }

    public GlideRequest<TranscodeType> loadString(String string){
        return (GlideRequest<TranscodeType>) super.b(string);
    }
    /**
     * Applies centerInside, with the same reuse-or-wrap step.
     */
    public GlideRequest<TranscodeType> withoutTransform(){
        b = (e() instanceof GlideOptions ? (GlideOptions) e() : new GlideOptions().applyOptions(b)).centerInside();
        return this;
    }
    public GlideRequest<TranscodeType> withThumbnailListener(RequestListener<TranscodeType> listener){
        return (GlideRequest<TranscodeType>) super.c(listener);
    }

    /**
     * These overrides forward to the named methods, which call super directly. Calling the
     * unqualified method there would recurse.
     */
    @Override
    public RequestBuilder b(RequestOptions options) {
        return applyOptions(options);
    }

    @Override
    public RequestBuilder b(Object object) {
        return loadModel(object);
    }

    @Override
    public RequestBuilder b(String string) {
        return loadString(string);
    }

    public GlideRequest<TranscodeType> cloneRequest(){
        return (GlideRequest<TranscodeType>) super.d();
    }

    @Override
    public RequestBuilder c(RequestListener listener) {
        return withThumbnailListener(listener);
    }

    /**
     * Returns cloneRequest, so the copy stays a GlideRequest.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneRequest();
    }

    @Override
    public RequestBuilder d() {
        return cloneRequest();
    }

    @Override
    public RequestBuilder d(RequestListener listener) {
        return withRequestListener(listener);
    }
}
