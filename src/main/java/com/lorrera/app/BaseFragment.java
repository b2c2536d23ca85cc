package com.lorrera.app;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Whether the page is shown to the user. Pages of the main pager start false.
     */
    protected boolean visible = true;

    /**
     * Whether the page is active. Pages of the main pager start false.
     */
    protected boolean enabled = true;
}
