package com.lanvavio.android.design591;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * RequestManager subclass whose factories return GlideRequest instead of plain builders.
 */
public class GlideRequests extends RequestManager {
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    public GlideRequest<Bitmap> asBitmapRequest(){
        return (GlideRequest<Bitmap>) super.d();
    }

    public GlideRequest<Drawable> asDrawableRequest(){
        return (GlideRequest<Drawable>) super.c();
    }

    /**
     * Builds the request directly, passing this manager and the fields a and b to the GlideRequest
     * constructor.
     */
    public <ResourceType> GlideRequest<ResourceType>  asResourceType(Class<ResourceType> resultType){
        return new GlideRequest<>(a,this,resultType,b);
    }

    public GlideRequest<Drawable> loadUrlRequest(String url){
        return (GlideRequest<Drawable>) super.b(url);
    }

    /**
     * Values that are not GlideOptions are wrapped in a new GlideOptions before going up.
     * GlideOptions values pass unchanged.
     */
    @Override
    protected void a(RequestOptions requestOptions) {
        super.a(!(requestOptions instanceof GlideOptions) ? new GlideOptions().applyOptions(requestOptions) : requestOptions);
    }

    @Override
    public RequestBuilder b(Class resultType) {
        return asResourceType(resultType);
    }

    @Override
    public RequestBuilder b(String url) {
        return loadUrlRequest(url);
    }

    @Override
    public RequestBuilder c() {
        return asDrawableRequest();
    }

    @Override
    public RequestBuilder d() {
        return asBitmapRequest();
    }
}
