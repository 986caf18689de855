/*
 * Draws every album tile after position 0 in the album grid. Each tile is square, with a cover
 * image, a count badge, a title and an optional selection icon. Tapping the tile opens
 * AlbumListActivity when the album has images. Tapping the icon flips the bean's isCheck flag and
 * posts bus event 12. The tile's icon only changes when convert runs again.
 */
package com.lanvavio.android.design591.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.entry.AlbumBean;
import com.lanvavio.android.design591.glide.GlideUtils;
import com.lanvavio.android.design591.page.AlbumListActivity;
import com.bumptech.glide.Glide;
import com.bradatro.rxbus.RxBus;
import com.bradatro.utils.ScreenUtils;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class AlbumContentDelagate implements ItemViewDelegate<AlbumBean.DataBean.ListBean> {
    private Context context;
    private int screenWidth;

    public AlbumContentDelagate(Context context) {
        this.context = context;
        screenWidth = ScreenUtils.getScreenWidth();
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.album_item_content;
    }

    /**
     * Changes only the bean; the icon shows the new state once the item is rebound, for example
     * after a listener of event 12 refreshes the list.
     */
    private static void toggleCheck(AlbumBean.DataBean.ListBean data, View view){
        data.isCheck = !data.isCheck;
        RxBus.getInstance().post(12, "");
    }

    /**
     * Albums with zero images do not open. The id and the name are passed as strings, and
     * concatenation turns a null name into the text "null".
     */
    private void openAlbum(AlbumBean.DataBean.ListBean albumBean, View v){
        if(albumBean.img_num > 0) {
            Intent intent = new Intent();
            intent.putExtra("album_id", "" + albumBean.id);
            intent.putExtra("title", "" + albumBean.name);
            intent.setClass(context, AlbumListActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public boolean isForViewType(AlbumBean.DataBean.ListBean item, int position) {
        return position != 0;
    }

    @Override
    public void convert(ViewHolder holder, AlbumBean.DataBean.ListBean albumBean, int position) {
        RelativeLayout itemlayout = holder.getView(R.id.album_item_layout);
        ViewGroup.LayoutParams params = itemlayout.getLayoutParams();
        params.width = (screenWidth - 24) / 2;
        params.height = (screenWidth - 24) / 2;
        itemlayout.setLayoutParams(params);

        // Badge text: a count of 0 hides the badge, 1 to 99 shows the number, and above 99 a plus
        // is appended, so 150 becomes "150+".
        String label = "" + albumBean.img_num;
        // Visibility is reset to visible first because recycled holders may still be hidden from
        // an album with no images.
        holder.setVisible(R.id.album_item_lable,true);
        if (albumBean.img_num == 0) {
            holder.setVisible(R.id.album_item_lable,false);
        } else if (albumBean.img_num > 99) {
            label = label + "+";
        }
        holder.setText(R.id.album_item_lable,label);
        holder.setText(R.id.album_item_title,albumBean.name);
        ImageView image = holder.getView(R.id.album_item_image);
        if (albumBean.cover_img_url != null) {
            GlideUtils.getInstance().loadImage(context,albumBean.cover_img_url, image,R.mipmap.defualt_2);
        }else{
            // Clearing stops any load still in progress for this recycled view, so an earlier
            // cover cannot arrive after the gray fill.
            Glide.with(context).clear(image);
            image.setImageResource(R.color.mygray_3);
        }

        holder.itemView.setOnClickListener(v -> openAlbum(albumBean, v));

        ImageView selectImg = holder.getView(R.id.album_item_select);

        // isDisplay decides whether the select icon appears at all, while isCheck below picks
        // which icon is drawn.
        if (albumBean.isDisplay) {
            selectImg.setVisibility(View.VISIBLE);
        } else {
            selectImg.setVisibility(View.GONE);
        }
        System.out.println("test " + position + " "+ albumBean.isCheck);
        if (albumBean.isCheck) {
            selectImg.setImageResource(R.drawable.svg_round_select);
        } else {
            selectImg.setImageResource(R.drawable.svg_round_unselect);
        }

        selectImg.setOnClickListener(v -> toggleCheck(albumBean, v));
    }
}
