/*
 * Shows one image with Glide, loading it either from a URL or from a local file path given in the
 * intent. The source kind is chosen by the "k_file_source" extra.
 */
package com.tortatix.lib.base.ui.page;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.widget.TitleBar;

import java.io.File;

public class ImagePreviewAct extends BaseActivity {

    private ImageView imageView;
    private TitleBar titleBar;
    private int fileSource;
    private String filePath;

    @Override
    protected int getLayoutId() {
        return R.layout.base_image_preview_act;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing source extra defaults to 0, which means the path is treated as a URL.
        fileSource = getIntent().getIntExtra("k_file_source", 0);
        filePath = getIntent().getStringExtra("k_file_path");
    }

    @Override
    protected void initView() {
        imageView = findViewById(R.id.imageView);
        titleBar = findViewById(R.id.titleBar);
        titleBar.setLeftOnClickListener(v -> finish());

        // 0: 网络地址, 1: 本地文件
        if (fileSource == 0) {
            Glide.with(mContext).load(filePath).into(imageView);
        } else if (fileSource == 1) {
            Glide.with(mContext).load(new File(filePath)).into(imageView);
        }

    }


}
