/*
 * Renders every fourth article (positions 0, 4, 8) with the large layout. It shows the cover, the
 * title, the view, praise and star counts, and a label. Tapping the item logs analytics events,
 * opens WebNewActivity with the article's jump URL, and posts bus event 27.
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

public class ArticleItemBigDelegate implements ItemViewDelegate<ArticleBean> {
    private Context context;

    public ArticleItemBigDelegate(Context context) {
        this.context = context;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.article_fragment_item_big;
    }

    @Override
    public boolean isForViewType(ArticleBean item, int position) {
        // Position 4 gives 4 % 4 = 0 and uses this layout; position 5 gives 1 and goes to
        // ArticleItemSmallDelegate.
        return position%4 == 0;
    }

    /**
     * Two analytics calls come first: one through StatisticalUtls and one through AntsSdk, using
     * the page entry of the current context and the article id. Then the web page opens, and bus
     * event 27 is posted last.
     */
    private void openArticle(ArticleBean articleBean, View view){
        StatisticalUtls.logEvent(context, "C_文章列表頁Banner點擊", "C_进入文章详情");
        PageEntry entry = AntsUtils.getPageEntry(context);
        AntsSdk.onEvent(entry.oName, entry.oSubName,"C_进入文章详情:"+ articleBean.getId());
        Intent intent = new Intent(context, WebNewActivity.class);
        intent.putExtra("jump_url", articleBean.getJumpUrl());
        context.startActivity(intent);
        RxBus.getInstance().post(27, "");

    }

    @Override
    public void convert(ViewHolder holder, ArticleBean bean, int position) {
        ImageView articles_item_image = holder.getView(R.id.articles_item_image);
        // Loads the cover as a bitmap, showing the placeholder while it loads or when the URL is
        // missing.
        GlideApp.with(context).asBitmap().load(bean.getCoverImg()).placeholder(R.mipmap.defualt_3).into(articles_item_image);
        holder.setText(R.id.articles_item_title ,bean.getTitle());
        holder.setText(R.id.articles_item_view  ,bean.getViewsCount());
        holder.setText(R.id.articles_item_praise,bean.getFavoriteCount());
        holder.setText(R.id.articles_item_star  ,bean.getCollectCount());
        holder.setText(R.id.articles_item_label ,bean.getLabel());

        // The video marker appears only when hasVideo equals 1.
        holder.setVisible(R.id.articles_item_video,bean.getHasVideo() == 1);
        // The number and the label are hidden for items of type "banner". Comparing from the
        // literal also handles a null type.
        holder.setVisible(R.id.articles_item_number,!"banner".equals(bean.getType()));
        holder.setVisible(R.id.articles_item_label,!"banner".equals(bean.getType()));

        holder.itemView.setOnClickListener(v -> openArticle(bean, v));

    }
}
