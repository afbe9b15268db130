/*
 * Demo screen that shows avatar images built through a fluent helper. Each request sets a name and
 * email, a network source taken from an email, a display level and a fallback icon, then binds
 * into one of three avatar views. onCreate binds the views and click listeners and preloads two
 * views with the same sample key. The refresh and show buttons later reload those two views, one
 * with its cache entry removed and one without, so the two results can be compared.
 */
package com.melletix.k9.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tortatix.lib.base.widget.AvatarView;
import com.tortatix.lib.base.util.AvatarViewHelper;

public class DemoActivity extends Activity implements View.OnClickListener {
    /**
     * Shared target of the network, invalid, language and default buttons, each of which rebinds
     * it with a new request.
     */
    AvatarView avatarView;

    /**
     * avRefresh and avShow both load the sample01 key, and only the refresh button's request
     * removes that key from the cache.
     */
    AvatarView avRefresh;
    AvatarView avShow;
    ImageView ivHeader;


    /**
     * Entry point for other screens: starts this activity from the given activity with a plain
     * explicit intent and no extras.
     */
    public static void go(Activity activity) {
        activity.startActivity(new Intent(activity, DemoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        // All views must be found here before the helper calls below, because into() receives
        // these fields.
        avatarView = findViewById(R.id.avatarView);
        ivHeader = findViewById(R.id.ivHeader);

        avRefresh = findViewById(R.id.avRefresh);
        avShow = findViewById(R.id.avShow);

        findViewById(R.id.btnNetwork).setOnClickListener(this);
        findViewById(R.id.btnInvalidNetwork).setOnClickListener(this);

        findViewById(R.id.btnZh).setOnClickListener(this);
        findViewById(R.id.btnEn).setOnClickListener(this);
        findViewById(R.id.btnDefault).setOnClickListener(this);

        findViewById(R.id.btnRefresh).setOnClickListener(this);
        // Preloads avRefresh and avShow with identical requests for the same sample key, so the
        // later refresh and show clicks start from views already loaded with that key.
        findViewById(R.id.btnShow).setOnClickListener(this);

        //for test refresh
        AvatarViewHelper.with(this)
                .nameAndEmail("sample01", "sample01@mail.example")
                .networkIconFromEmail("sample01@mail.example")
                .level(3)
                .defaultIcon(R.drawable.ic_default_avatar)
                .into(avRefresh);
        //for test cache
        AvatarViewHelper.with(this)
                .nameAndEmail("sample01", "sample01@mail.example")
                .networkIconFromEmail("sample01@mail.example")
                .level(3)
                .defaultIcon(R.drawable.ic_default_avatar)
                .into(avShow);

    }

    /**
     * Builds a request with a name, email, level and default icon but no network source, and binds
     * it to avatarView.
     */
    private void onButtonTest() {
        AvatarViewHelper.with(this)
                .nameAndEmail("sample02", "testuser@mail.example")
                // 设置头像显示等级
                .level(3)
                // 设置发生异常和要显示的默认头像
                .defaultIcon(R.drawable.ic_default_avatar)
                //如果没有特殊需求可以使用下面这个into()方法
                .into(avatarView);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id, and every branch builds a fresh helper request; an
        // id not listed here does nothing.
        int id = v.getId();
        if (id == R.id.btnNetwork) {
            AvatarViewHelper.with(this)
                    // 设置名字和邮箱
                    .nameAndEmail("alice@corp.example", "alice@corp.example")
                    // 通过邮箱从网络加载头像
                    .networkIconFromEmail("alice@corp.example")
                    // 设置头像显示等级
                    .level(3)
                    // 设置发生异常和要显示的默认头像
                    .defaultIcon(R.drawable.ic_default_avatar)
                    //如果没有特殊需求可以使用下面这个into()方法
                    .into(avatarView);

        } else if(id == R.id.btnInvalidNetwork) {
            // Same request shape as the network button, differing only in the name and the email
            // passed.
            AvatarViewHelper.with(this)
                    // 名字和邮箱
                    .nameAndEmail("张三", "sample02@corp.example")
                    // 通过邮箱从网络加载头像
                    .networkIconFromEmail("sample02@corp.example")
                    // 设置头像显示等级
                    .level(3)
                    // 设置发生异常和要显示的默认头像
                    .defaultIcon(R.drawable.ic_default_avatar)
                    //如果没有特殊需求可以使用下面这个into()方法
                    .into(avatarView);

        } else if(id == R.id.btnZh) {
            // The Zh and En buttons differ only in the name and email passed, so the two results
            // show how each kind of name is displayed.
            AvatarViewHelper.with(this)
                    // 设置名字和邮箱
                    .nameAndEmail("李四", "lisi@corp.example")
                    // 设置邮箱后默认选择从网络加载头像
                    .networkIconFromEmail("lisi@corp.example")
                    // 设置头像显示等级
                    .level(3)
                    // 设置发生异常和要显示的默认头像
                    .defaultIcon(R.drawable.ic_default_avatar)
                    //如果没有特殊需求可以使用下面这个into()方法
                    .into(avatarView);

        } else if(id == R.id.btnEn) {
            AvatarViewHelper.with(this)
                    // 设置名字和邮箱
                    .nameAndEmail("bob", "bob@corp.example")
                    // 设置邮箱后默认选择从网络加载头像
                    .networkIconFromEmail("bob@corp.example")
                    // 设置头像显示等级
                    .level(3)
                    // 设置发生异常和要显示的默认头像
                    .defaultIcon(R.drawable.ic_default_avatar)
                    //如果没有特殊需求可以使用下面这个into()方法
                    .into(avatarView);

        } else if(id == R.id.btnDefault) {

            // Omits nameAndEmail, so the view gets only the network source, the level and the
            // default icon.
            AvatarViewHelper.with(this)
                    // 未设置名字和邮箱
                    // 设置邮箱后默认选择从网络加载头像
                    .networkIconFromEmail("bob@corp.example")
                    // 设置头像显示等级
                    .level(3)
                    // 设置发生异常和要显示的默认头像
                    .defaultIcon(R.drawable.ic_default_avatar)
                    //如果没有特殊需求可以使用下面这个into()方法
                    .into(avatarView);

        } else if(id == R.id.btnRefresh) {
            // Uses the same key as the preload in onCreate, but removeCacheWithKey(true) tells the
            // helper to drop that key's cached entry before loading into avRefresh.
            AvatarViewHelper.with(this)
                    // 设置名字和邮箱
                    .nameAndEmail("sample01", "sample01@mail.example")
                    // 设置邮箱后默认选择从网络加载头像
                    .networkIconFromEmail("sample01@mail.example")
                    // 设置是否对key进行去缓存
                    .removeCacheWithKey(true)
                    // 设置头像显示等级
                    .level(3)
                    // 设置发生异常和要显示的默认头像
                    .defaultIcon(R.drawable.ic_default_avatar)
                    //如果没有特殊需求可以使用下面这个into()方法
                    .into(avRefresh);

        } else if(id == R.id.btnShow) {
            // Repeats the onCreate request for avShow unchanged and without cache removal, as the
            // counterpart to the refresh button.
            AvatarViewHelper.with(this)
                    // 设置名字和邮箱
                    .nameAndEmail("sample01", "sample01@mail.example")
                    // 设置邮箱后默认选择从网络加载头像
                    .networkIconFromEmail("sample01@mail.example")
                    // 设置头像显示等级
                    .level(3)
                    // 设置发生异常和要显示的默认头像
                    .defaultIcon(R.drawable.ic_default_avatar)
                    //如果没有特殊需求可以使用下面这个into()方法
                    .into(avShow);
        }
    }
}
