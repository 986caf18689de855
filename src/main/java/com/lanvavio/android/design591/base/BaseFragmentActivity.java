package com.lanvavio.android.design591.base;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the old generation's list screens that host fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
