/*
 * Same full-screen, long-press-to-save page as the community picture fragment, but for a search
 * result image whose bean carries its own nested company info. The work id travels as a separate
 * argument and goes into the share and download reports. downloadImage keeps its dialog in a local
 * variable for its callbacks and in the downloadDialog field, which onDestroy dismisses. onPause
 * only pauses Glide. The arguments are read in onActivityCreated, before any long press can reach
 * the save path.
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
import com.lanvavio.android.design591.entry.ImageDetailBean;
import com.lanvavio.android.design591.okHttp.HttpUtils;
import com.bradatro.utils.T;
import com.bradatro.weidgt.dialog.DialogBottomSheet;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

import uk.co.senab.photoview.PhotoView;

public class SearchImageDetailFragment extends AntsFragmentV4 {
    private View rootView;
    private PhotoView  photoView;
    /**
     * Set in onActivityCreated and handed to showSaveDialog on each long press; null before that.
     */
    private ImageDetailBean imageDetailBean;
    /**
     * Only forwarded to the share and image reports; it plays no part in loading or naming the
     * image.
     */
    private String  workId;
    private int position;
    /**
     * Holds the dialog from the most recent download so onDestroy can close it; a later download
     * replaces it.
     */
    private LoadingDialog downloadDialog;

    /**
     * The keys "workId", "position" and "imgsBean" must match the ones read in onActivityCreated(Bundle).
     * ImageDetailBean must stay Serializable.
     */
    public static SearchImageDetailFragment newInstance(ImageDetailBean imgsBean, String workId, int position) {
        SearchImageDetailFragment fragment = new SearchImageDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("workId", workId);
        bundle.putInt("position", position);
        bundle.putSerializable("imgsBean", imgsBean);
        fragment.setArguments(bundle);
        return fragment;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.image_main, container, false);
        photoView = (PhotoView) rootView.findViewById(R.id.photoviewithtag);
        return rootView;
    }



    public void showSaveDialog(Context context, ImageDetailBean imgsBean, int position) {
        // The event label ends in "_" plus the bean's img_id.
        AntsSdk.onEvent("图库", "图库详情", "长按图片"+ "_" + imgsBean.img_id);
        final DialogBottomSheet sheetDialog = new DialogBottomSheet(context);
        sheetDialog.setContentView(R.layout.saveimage_dialog);
        TextView save = (TextView) sheetDialog.findViewById(R.id.saveimage_dialog_save);
        TextView cance = (TextView) sheetDialog.findViewById(R.id.saveimage_dialog_cancel);
        // The bean is passed along explicitly, so the save path uses whatever bean the caller
        // gave, not necessarily the field.
        save.setOnClickListener(view -> saveImageWithPermission(context, imgsBean, position, sheetDialog, view));
        cance.setOnClickListener(view -> dismissSheet(sheetDialog, view));
        sheetDialog.show();
    }



    private void saveImageWithPermission(Context context, ImageDetailBean imgsBean, int position, DialogBottomSheet sheetDialog, View view) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Needs company_info to be non-null; e.g. short name "abc", img_id 42 and position 3
            // give "abc_42_3".
            String name = imgsBean.company_info.company_simple_name + "_" + imgsBean.img_id + "_" + position;
            downloadImage(imgsBean.img_url, name);
            // The + "" turns the values into strings, so a null workId is sent as the text "null".
            ShareUtils.reportAction(context, workId + "", "down", imgsBean.img_id + "");
            StatisticalUtls.logEvent(context, "C_长按","");
            CommOperationUtil.reportImage(context,"download", workId+"", imgsBean.img_id+"");
        } else {
            // The context must be an Activity. When the permission is missing, only the request
            // (code 100) is made and no download starts in this call.
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
        // Runs on both branches, so the sheet closes in either case.
        sheetDialog.dismiss();
    }

    public void downloadImage(String url, String name) {
        // The callbacks below dismiss this dialog; onDestroy() also dismisses the latest one, and
        // onPause() has no reference to it.
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        downloadDialog = loadingDialog;
        loadingDialog.show();
        File pictureFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // 自定義資料夾路徑
        File file = new File(pictureFile, "100室內設計");
        //判斷資料夾是否存在，如果不存在就建立自定義資料夾
        if (!file.exists())
            file.mkdirs();
        String picturePath = name + ".jpg";
        // The application context survives the fragment, so the gallery insert below still works
        // after detach.
        Context appContext = getActivity().getApplicationContext();
        HttpUtils.downloadFile(appContext, url, new FileCallBack(file.getAbsolutePath(), picturePath) {
            public void onFileSaved(File fileDate, int id) {
                // This is the local dialog captured for this download, so each download closes its
                // own dialog even if a later one replaced the field.
                loadingDialog.dismiss();
                // The gallery insert comes before the activity check, so a saved file is
                // registered even when the fragment is gone.
                ImageUtils.addImageToGallery(appContext.getContentResolver(), fileDate.getAbsolutePath());
                // Without an attached activity, the rating check, logging and toast are skipped.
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
                // Success goes through onFileSaved so all post-download steps live in one place.
                onFileSaved((File) o, id);
            }
        });
    }

    private boolean onPhotoLongClick(View view) {
        showSaveDialog(getActivity(), imageDetailBean, position);
        // Returning false leaves the long press unconsumed for other handlers.
        return false;
    }

    private static void dismissSheet(DialogBottomSheet sheetDialog, View view) {
        sheetDialog.dismiss();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops Glide loads for this fragment; any running download and its dialog are left alone
        // here.
        GlideApp.with(this).pauseRequests();
    }

    @Override
    public void onDestroy() {
        // Null when no download was ever started, or after an earlier onDestroy cleared it.
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        workId = getArguments().getString("workId");
        position = getArguments().getInt("position");
        // Keys must match newInstance; the casts need the stored bean to be an ImageDetailBean.
        imageDetailBean = (ImageDetailBean) getArguments().getSerializable("imgsBean");
        photoView.setZoomable(true);
        //------------長按圖片保存------------
        photoView.setOnLongClickListener(this::onPhotoLongClick);
        //------------設置背景背景顏色------------
        String color = imageDetailBean.color;
        // Null or empty keeps the default background; a malformed value makes Color.parseColor
        // throw.
        if (!TextUtils.isEmpty(color)) {
            photoView.setBackgroundColor(Color.parseColor(color));
        }
        //------------加載圖片------------
        GlideApp.with(this)
                .asBitmap()
                .load(imageDetailBean.img_url)
                .placeholder(R.mipmap.defualt_1)
                .into(photoView);

    }
}
