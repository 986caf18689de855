/*
 * Renders the articles at positions not divisible by 4 with the small layout. It shows the cover,
 * tag, title and counts, plus a video marker. The tap handling matches the big layout's but logs a
 * different event name, and it also opens WebNewActivity and posts bus event 27.
 */
package com.lanvavio.android.design591.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.lanvavio.android.design591.GlideApp;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.ants.AntsSdk;
import com.lanvavio.android.design591.ants.AntsUtils;
import com.lanvavio.android.design591.ants.PageEntry;
import com.lanvavio.android.design591.comm.StatisticalUtls;
import com.lanvavio.android.design591.entry.ArticleBean;
import com.lanvavio.android.design591.page.WebNewActivity;
import com.bradatro.rxbus.RxBus;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class ArticleItemSmallDelegate implements ItemViewDelegate<ArticleBean> {
    private Context context;

    public ArticleItemSmallDelegate(Context context) {
        this.context = context;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.article_fragment_item_small;
    }

    @Override
    public boolean isForViewType(ArticleBean item, int position) {
        // This is the complement of ArticleItemBigDelegate's test, so positions 1, 2, 3, 5 and so
        // on land here.
        return position%4 != 0;
    }

    /**
     * The same sequence as in the big layout: two analytics calls, then the web page with
     * jump_url, then bus event 27.
     */
    private void openArticle(ArticleBean articleBean, View view){
        StatisticalUtls.logEvent(context, "C_文章列表頁作品點擊", "C_进入文章详情");
        PageEntry entry = AntsUtils.getPageEntry(context);
        AntsSdk.onEvent(entry.oName, entry.oSubName,"C_进入文章详情:"+ articleBean.getId());
        Intent intent = new Intent(context, WebNewActivity.class);
        intent.putExtra("jump_url", articleBean.getJumpUrl());
        context.startActivity(intent);
        RxBus.getInstance().post(27, "");

    }

    @Override
    public void convert(ViewHolder holder, ArticleBean articleBean, int position) {
        ImageView articles_item_image = holder.getView(R.id.articles_item_image);
        // Loads the cover as a bitmap, with the placeholder shown until the load finishes.
        GlideApp.with(context).asBitmap().load(articleBean.getCoverImg()).placeholder(R.mipmap.defualt_3).into(articles_item_image);
        holder.setText(R.id.articles_item_tag ,articleBean.getTag());
        holder.setText(R.id.articles_item_title ,articleBean.getTitle());
        holder.setText(R.id.articles_item_view  ,articleBean.getViewsCount());
        holder.setText(R.id.articles_item_praise,articleBean.getFavoriteCount());
        holder.setText(R.id.articles_item_star  ,articleBean.getCollectCount());
        holder.setVisible(R.id.articles_item_video,!"".equals(articleBean.getTag()));
        holder.setVisible(R.id.articles_item_video,articleBean.getHasVideo() == 1);

        holder.itemView.setOnClickListener(v -> openArticle(articleBean, v));

    }
}
