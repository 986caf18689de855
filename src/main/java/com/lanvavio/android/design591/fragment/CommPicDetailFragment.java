/*
 * Shows one gallery image full screen in a zoomable PhotoView, and a long press lets the user save
 * it to the device. newInstance packs the bean and position into the arguments. onCreateView
 * inflates the view, and onActivityCreated reads the arguments back, colours the background, loads
 * the image through Glide and installs the long-press listener. A long press opens a bottom sheet.
 * Its save button checks the storage permission, then downloadImage fetches the file into a DCIM
 * subfolder and adds it to the gallery. The loadingDialog field is shared by downloadImage, its
 * callbacks and onPause.
 */
package com.lanvavio.android.design591.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.forward.androids.utils.ImageUtils;

import com.lanvavio.android.design591.GlideApp;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.ants.AntsSdk;
import com.lanvavio.android.design591.base.AntsFragmentV4;
import com.lanvavio.android.design591.comm.CommOperationUtil;
import com.lanvavio.android.design591.comm.CommentUtils;
import com.lanvavio.android.design591.comm.ShareUtils;
import com.lanvavio.android.design591.comm.StatisticalUtls;
import com.lanvavio.android.design591.dialog.LoadingDialog;
import com.lanvavio.android.design591.entry.CommImageBean;
import com.lanvavio.android.design591.okHttp.HttpUtils;
import com.bradatro.utils.T;
import com.bradatro.weidgt.dialog.DialogBottomSheet;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

import uk.co.senab.photoview.PhotoView;

public class CommPicDetailFragment extends AntsFragmentV4 {
    private View rootView;
    private PhotoView photoView;
    /**
     * Null until onActivityCreated reads it from the arguments; the long-press and save paths read
     * it without a check, so they rely on that call having run.
     */
    private CommImageBean imageBean;
    /**
     * Only used as the last part of the saved file name, so two pages showing the same image still
     * save under different names.
     */
    private int position;
    private LoadingDialog loadingDialog;


    /**
     * The keys "CommImageBean" and "position" must match the ones read back in onActivityCreated(Bundle). The bean
     * goes in as Serializable, so CommImageBean has to stay Serializable.
     */
    public static CommPicDetailFragment newInstance(CommImageBean imageBean, int position) {
        CommPicDetailFragment fragment = new CommPicDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("CommImageBean", imageBean);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.image_main, container, false);
        photoView = (PhotoView) rootView.findViewById(R.id.photoviewithtag);
        return rootView;
    }


    public void showSaveDialog(Context context, int position) {
        // The analytics label is the fixed prefix plus the image id, sent every time the sheet
        // opens, whether or not the user then saves.
        AntsSdk.onEvent("图库", "图库详情", "长按图片_" + imageBean.imageId);
        final DialogBottomSheet sheetDialog = new DialogBottomSheet(context);
        sheetDialog.setContentView(R.layout.saveimage_dialog);
        TextView save = (TextView) sheetDialog.findViewById(R.id.saveimage_dialog_save);
        TextView cance = (TextView) sheetDialog.findViewById(R.id.saveimage_dialog_cancel);
        // The lambdas capture the sheet so either button can close it; the context and position
        // come from the caller rather than from the fields.
        save.setOnClickListener(view -> saveImageWithPermission(context, position, sheetDialog, view));
        cance.setOnClickListener(view -> dismissSheet(sheetDialog, view));
        sheetDialog.show();
    }


    private void saveImageWithPermission(Context context, int position, DialogBottomSheet sheetDialog, View view) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // File name without extension, built from company short name, image id and position,
            // e.g. "abc", 42 and 3 give "abc_42_3".
            String name = imageBean.company_simple_name + "_" + imageBean.imageId + "_" + position;
            downloadImage(imageBean.imageUrl, name);
            ShareUtils.reportAction(context, imageBean.workId, "down", imageBean.imageId);
            StatisticalUtls.logEvent(context, "C_长按","");
            CommOperationUtil.reportImage(context,"download", imageBean.workId, imageBean.imageId);
        } else {
            // The cast requires the context to be an Activity. When the permission is missing,
            // this call only asks for it under request code 100 and does not download, so the user
            // has to tap save again after granting it.
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
        // Runs on both branches, so the sheet closes whether the download started or the
        // permission was requested.
        sheetDialog.dismiss();
    }


    public void downloadImage(String url, String name) {
        // Kept in a field so onPause() can dismiss it if the fragment goes away while the download is
        // running.
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        // The public DCIM directory, so saved files land where gallery apps look rather than in
        // app-private storage.
        File pictureFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // 自定義資料夾路徑
        File file = new File(pictureFile, "100室內設計");
        //判斷資料夾是否存在，如果不存在就建立自定義資料夾
        if (!file.exists())
            file.mkdirs();
        String picturePath = name + ".jpg";
        // The application context outlives the fragment, so the gallery insert in the callback
        // still works after the fragment is detached.
        final Context appContext = getActivity().getApplicationContext();
        // FileCallBack writes the response body to the given directory under picturePath, e.g.
        // ".../DCIM/<folder>/abc_42_3.jpg". The callbacks read the loadingDialog field when they
        // run, so they dismiss whichever dialog the field holds at that moment.
        HttpUtils.downloadFile(appContext, url, new FileCallBack(file.getAbsolutePath(), picturePath) {
            public void onFileSaved(File fileDate, int id) {
                loadingDialog.dismiss();
                // This comes before the activity check, so a finished download is added to the
                // gallery even when the fragment is gone; only the feedback below is skipped.
                ImageUtils.addImageToGallery(appContext.getContentResolver(), fileDate.getAbsolutePath());
                // getActivity() is null once the fragment is detached, and the rating prompt, log
                // call and toast all need it.
                if (getActivity() == null) {
                    return;
                }
                CommentUtils.checkEvaluate(getActivity(), "download");
                StatisticalUtls.logEvent(getActivity(), "C_保存图片成功", "");
                T.showShort(getActivity(), "保存成功");
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                loadingDialog.dismiss();
                if (getActivity() != null) {
                    T.showShort(getActivity(), "保存失敗");
                }
            }

            @Override
            public void onResponse(File o, int id) {
                // Success is routed through onFileSaved so that all post-download work lives in
                // one method.
                onFileSaved((File) o, id);
            }
        });
    }

    private boolean onPhotoLongClick(View view) {
        showSaveDialog(getActivity(), position);
        // Returning false leaves the long press unconsumed, so other handlers on the view still
        // receive it.
        return false;
    }

    private static void dismissSheet(DialogBottomSheet sheetDialog, View view) {
        sheetDialog.dismiss();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops Glide loads tied to this fragment while it is not in the foreground.
        GlideApp.with(this).pauseRequests();
        if (loadingDialog != null) {
            // Guarded because the field stays null until the first download starts.
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These keys must match the ones newInstance writes; getArguments() is non-null only when
        // the fragment was built through newInstance.
        imageBean = (CommImageBean) getArguments().getSerializable("CommImageBean");
        position = getArguments().getInt("position");
        photoView.setZoomable(true);
        //------------長按圖片保存------------
        photoView.setOnLongClickListener(this::onPhotoLongClick);
        //------------設置背景背景顏色------------
        String color = imageBean.color;
        // An empty or missing colour keeps the layout's default background.
        if (!TextUtils.isEmpty(color)) {
            // Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException on anything it cannot parse.
            photoView.setBackgroundColor(Color.parseColor(color));
        }
        //------------加載圖片------------
        GlideApp.with(this)
                .asBitmap()
                .load(imageBean.imageUrl)
                .placeholder(R.mipmap.defualt_1)
                .into(photoView);

    }
}
