/*
 * Inflates the 更多 page and acts as the click listener of its three rows. Push settings and
 * feedback each open their own activity. The version row asks UpdateHepler to check for an update,
 * passing the application and the tag "more".
 */
package com.lanvavio.android.design591.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseDesignApplication;
import com.lanvavio.android.design591.base.BaseFragment;
import com.lanvavio.android.design591.tool.UpdateHepler;

/**
 * The 更多 tab: push settings, feedback and the version check.
 */
public class MoreFragment extends BaseFragment implements OnClickListener {

    /** The version check state; UpdateHepler writes it, a new check starts only at 0. */
    public static int IS_CHECKING_VERSION = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View moreLayoutView = inflater.inflate(R.layout.design_fragment_more, container, false);
        moreLayoutView.findViewById(R.id.more_push_setting).setOnClickListener(this);
        moreLayoutView.findViewById(R.id.more_feedback).setOnClickListener(this);
        moreLayoutView.findViewById(R.id.more_check_version).setOnClickListener(this);
        return moreLayoutView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.more_push_setting) {
            startActivity(new Intent(getActivity(), PushSettingActivity.class));
        } else if (v.getId() == R.id.more_feedback) {
            startActivity(new Intent(getActivity(), FeedbackActivity.class));
        } else if (v.getId() == R.id.more_check_version && IS_CHECKING_VERSION == 0) {
            UpdateHepler.getUpdateHepler().checkAppUpdate(getActivity(),
                    (BaseDesignApplication) getActivity().getApplication(), "more");
        }
    }
}
