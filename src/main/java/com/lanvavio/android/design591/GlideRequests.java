/*
 * Provides a Glide request manager that hands out GlideRequest builders. The as override builds a
 * GlideRequest directly. The asBitmap, asDrawable and load overrides forward to methods that call
 * the superclass, and the superclass builds through as, which is why their GlideRequest casts
 * hold. setRequestOptions ensures that the options the manager stores are GlideOptions.
 */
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

public class GlideRequests extends RequestManager {
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    public GlideRequest<Bitmap> asBitmapRequest(){
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    public GlideRequest<Drawable> asDrawableRequest(){
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    /**
     * The superclass's asBitmap, asDrawable and load all build their builder through as(), which
     * lands here. That is why the casts in the other methods succeed.
     */
    public <ResourceType> GlideRequest<ResourceType>  asResourceType(Class<ResourceType> resultType){
        return new GlideRequest<>(glide,this,resultType,context);
    }

    public GlideRequest<Drawable> loadUrlRequest(String url){
        return (GlideRequest<Drawable>) super.load(url);
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // Options that are already GlideOptions are stored as they are. Any other options are
        // copied into a new GlideOptions first.
        super.setRequestOptions(!(requestOptions instanceof GlideOptions) ? new GlideOptions().applyOptions(requestOptions) : requestOptions);
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resultType) {
        return asResourceType(resultType);
    }

    @Override
    public GlideRequest<Drawable> load(String url) {
        return loadUrlRequest(url);
    }

    @Override
    public GlideRequest<Drawable> asDrawable() {
        return asDrawableRequest();
    }

    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return asBitmapRequest();
    }
}
