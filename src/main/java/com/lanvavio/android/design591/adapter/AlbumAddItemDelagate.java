/*
 * Draws the first tile of the album grid as the "add album" tile. It is square, half the screen
 * width minus a margin, and clicking it posts bus event 11. It pairs with AlbumContentDelagate,
 * which handles every other position.
 */
package com.lanvavio.android.design591.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.entry.AlbumBean;
import com.bradatro.rxbus.RxBus;
import com.bradatro.utils.ScreenUtils;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class AlbumAddItemDelagate implements ItemViewDelegate<AlbumBean.DataBean.ListBean> {
    private Context context;
    private int screenWidth;

    public AlbumAddItemDelagate(Context context) {
        this.context = context;
        screenWidth = ScreenUtils.getScreenWidth();
    }

    /**
     * Posts bus code 11 with an empty payload; the clicked view is not used.
     */
    private static void postAlbumAddEvent(View view){
        RxBus.getInstance().post(11, "");
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.album_item_add;
    }

    @Override
    public boolean isForViewType(AlbumBean.DataBean.ListBean item, int position) {
        // Matches only adapter position 0, whatever the item holds; AlbumContentDelagate claims
        // every other position.
        return position == 0;
    }

    @Override
    public void convert(ViewHolder holder, AlbumBean.DataBean.ListBean listBean, int position) {
        RelativeLayout itemlayout = holder.getView(R.id.album_add_layout);
        ViewGroup.LayoutParams params = itemlayout.getLayoutParams();
        // The tile is square, with each side (screenWidth - 24) / 2 pixels; on a 1080 px screen
        // that gives (1080 - 24) / 2 = 528.
        params.width = (screenWidth - 24) / 2;
        params.height = (screenWidth - 24) / 2;
        itemlayout.setLayoutParams(params);

        // Set on each bind, replacing the listener from an earlier binding of this recycled
        // holder.
        holder.itemView.setOnClickListener(v -> AlbumAddItemDelagate.postAlbumAddEvent(v));
    }


}
