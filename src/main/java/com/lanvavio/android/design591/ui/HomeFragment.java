/*
 * Home screen fragment with six tiles. A single click handler routes each tile by its view tag,
 * either to a web page opened in BrowserActivity or to one of the list activities.
 */
package com.lanvavio.android.design591.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseFragment;

public class HomeFragment extends BaseFragment implements OnClickListener {
    final static String TAG = "HomeFragment";
    /**
     * Taken from the host activity in onCreateView and used as the source of every launch intent.
     */
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// init layout
        context = getActivity();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View homeLayoutView = inflater.inflate(R.layout.design_fragment_home, container, false);

        initViews(homeLayoutView);

        return homeLayoutView;
    }

    /**
     * All six tiles share this fragment as their listener, and onClick tells them apart by view
     * tag, not by id.
     */
    private void initViews(View homeLayoutView) {
        LinearLayout designProgress = (LinearLayout) homeLayoutView.findViewById(R.id.design_progress);
        LinearLayout designNewer = (LinearLayout) homeLayoutView.findViewById(R.id.design_newer);
        LinearLayout serviceIntro = (LinearLayout) homeLayoutView.findViewById(R.id.service_intro);
        LinearLayout designPhotos = (LinearLayout) homeLayoutView.findViewById(R.id.design_photos);
        LinearLayout designKnowledge = (LinearLayout) homeLayoutView.findViewById(R.id.design_knowledge);
        LinearLayout designCompany = (LinearLayout) homeLayoutView.findViewById(R.id.design_company);

        designProgress.setOnClickListener(this);
        designNewer.setOnClickListener(this);
        serviceIntro.setOnClickListener(this);
        designPhotos.setOnClickListener(this);
        designKnowledge.setOnClickListener(this);
        designCompany.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent mIntent = new Intent();

        // Tags "1" to "3" open BrowserActivity with a url, a title and isHideToolBar "1", and tag
        // "3" also passes isShowFreeDesign; tags "4" to "6" start list activities with no extras.
        if (v.getTag().equals("1")) {
            mIntent.setClass(context, BrowserActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", "http://m.design-portal.example/mobile-decorateProcess.html");
            bundle.putString("title", "裝潢流程");
            bundle.putString("isHideToolBar", "1");
            mIntent.putExtras(bundle);
        } else if (v.getTag().equals("2")) {
            mIntent.setClass(context, BrowserActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", "http://m.design-portal.example/mobile-userTips.html");
            bundle.putString("title", "装潢攻略");
            bundle.putString("isHideToolBar", "1");
            mIntent.putExtras(bundle);
        } else if (v.getTag().equals("3")) {
            mIntent.setClass(context, BrowserActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", "http://m.design-portal.example/mobile-appGuide.html");
            bundle.putString("title", "服務介紹");
            bundle.putString("isHideToolBar", "1");
            bundle.putString("isShowFreeDesign", "1");
            mIntent.putExtras(bundle);
        } else if (v.getTag().equals("4")) {
            mIntent.setClass(context, WorksListActivity.class);
        } else if (v.getTag().equals("5")) {
            mIntent.setClass(context, KnowledgeListActivity.class);
        } else if (v.getTag().equals("6")) {
            mIntent.setClass(context, CompanyListActivity.class);
        } else {
            // Any other tag returns before startActivity, so an intent with no target class is
            // never launched.
            return;
        }
        startActivity(mIntent);
    }

    /**
     * 不保存fragment的状态
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

}
