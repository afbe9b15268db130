/*
 * Provides a screen for trying out two mail-address picker widgets by hand. It inflates a layout,
 * looks up four buttons, a text view and two picker views, then wires each button to one action.
 * Two buttons add hard-coded address lists: one list has named contacts, and the other has unnamed
 * addresses, including a very long one. The other two buttons toggle the first picker's input
 * field and hide the second picker's input field.
 */
package com.tortatix.module.user.test;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortatix.lib.base.model.common.MailAddress;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.widget.SelectMailView2;
import com.tortatix.lib.base.widget.SelectMailViewTest;
import com.tortatix.module.user.R;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends BaseActivity {
    private Button btnTest;
    private Button btnShow;
    /**
     * Target of onTest and onShow.
     */
    private SelectMailViewTest svMailView;
    private TextView tvInfo;
    private Button btnAdd;
    private Button btnHide;
    /**
     * Target of onAdd and onHide.
     */
    private SelectMailView2 svToView;

    @Override
    protected int getLayoutId() {
        return R.layout.user_activity_test_layout;
    }

    @Override
    protected void initView() {
        btnTest = findViewById(R.id.btnTest);
        btnShow = findViewById(R.id.btnShow);
        btnAdd = findViewById(R.id.btnAdd);
        btnHide = findViewById(R.id.btnHide);
        svMailView = findViewById(R.id.svMailView);
        tvInfo = findViewById(R.id.tvInfo);
        svToView = findViewById(R.id.svToView);

        // Must run after the lookups above, because it calls setOnClickListener on the button
        // fields, which are null until findViewById fills them.
        initListener();
    }

    private void initListener() {
        btnTest.setOnClickListener(view -> onTest());
        btnShow.setOnClickListener(view -> onShow());
        btnAdd.setOnClickListener(view -> onAdd());
        btnHide.setOnClickListener(view -> onHide());
    }

    private void onHide() {
        // Only sets GONE; nothing on this screen makes this field visible again.
        svToView.getEditText().setVisibility(View.GONE);
    }

    private void onAdd() {
        List<MailAddress> list = new ArrayList<>();
        list.add(new MailAddress("", "user1@mail.example"));
        // An unusually long address, used to check how the widget lays out long entries.
        list.add(new MailAddress("", "averyveryverylongaddressforlayouttestingaveryveryverylongaddressfortest@mail.example"));
        list.add(new MailAddress("", "user3@mail.example"));
        list.add(new MailAddress("", "user4@mail.example"));
        list.add(new MailAddress("", "user5@mail.example"));
        list.add(new MailAddress("", "user6@mail.example"));
        list.add(new MailAddress("", "user7@mail.example"));
        list.add(new MailAddress("", "user8@mail.example"));
        // Each tap passes the same eight entries to the widget again.
        svToView.addMailAddressList(list);
    }

    private void onShow() {
        // Toggles between VISIBLE and GONE. An INVISIBLE field counts as not visible, so it
        // becomes VISIBLE.
        if (svMailView.getEditText().getVisibility() == View.VISIBLE) {
            svMailView.getEditText().setVisibility(View.GONE);
        } else {
            svMailView.getEditText().setVisibility(View.VISIBLE);
        }
    }

    private void onTest() {
        List<MailAddress> list = new ArrayList<>();
        list.add(new MailAddress("张小花", "contact1@mail.example"));
        list.add(new MailAddress("王二小", "contact2@mail.example"));
        list.add(new MailAddress("铁蛋", "contact3@mail.example"));
        svMailView.addMailAddressList(list);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
