/*
 * Fragment that shows the fragment_mail layout through BaseFragment's layout-id hook and does no
 * extra setup.
 */
package com.melletix.k9.activity;

import com.melletix.k9.ui.R;
import com.melletix.k9.ui.base.BaseFragment;

public class MailFragment extends BaseFragment {

        @Override
        protected int getContentViewLayoutId() {
            return R.layout.fragment_mail;
        }

        @Override
        protected void initialize() {

        }
}
