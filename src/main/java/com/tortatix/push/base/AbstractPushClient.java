/*
 * Supplies the shared start-up for a push client: start() hands the stored context, app id and key
 * to the subclass's initialize. On Android 8.0 and later it then creates the notification channels
 * described by a JSON list in the app's assets. A config that cannot be read, parses to nothing or
 * is empty yields one default channel instead, and so does each entry missing its id, name or
 * description. notifySuccess and notifyFailure wrap a result in a PushCommand and pass it to
 * PushRepeater, which turns it into a broadcast inside the app.
 */
package com.tortatix.push.base;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.brimemex.google.gson.Gson;
import com.brimemex.google.gson.reflect.TypeToken;
import com.tortatix.push.base.config.ChannelConfig;
import com.tortatix.push.base.exception.PushClientInitException;
import com.tortatix.push.base.message.PushCommand;
import com.tortatix.push.util.Logger;
import com.tortatix.push.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Base push client. start() runs the SDK-specific initialize first, then creates notification
 * channels from the assets config.
 */
public abstract class AbstractPushClient implements PushClient {

    /**
     * Set only by initChannels on API 26 and above, before any createChannel call, which relies on
     * it.
     */
    protected NotificationManager notificationManager;

    protected Context context;

    /**
     * Stays empty unless the three-argument constructor is used, and is passed unchanged to
     * initialize.
     */
    protected String appId = "";

    protected String appKey = "";

    public AbstractPushClient(Context context) {
        this.context = context;
    }

    private void initChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        notificationManager = context.getSystemService(NotificationManager.class);

        //读取资源文件
        String config = readConfigFile("push_sdk_channel_config_file.config");
        Logger.log("---AbsSupportPushClient---readPushChannelConfig config :: " + config);

        // Gson returns null for a null string, so a failed asset read falls through to the default
        // channel below.
        List<ChannelConfig> configs = new Gson().fromJson(config, new TypeToken<List<ChannelConfig>>() {
        }.getType());

        if (null == configs || configs.size() <= 0) {
            createDefaultChannel();
            return;
        }
        // An invalid entry does not end the loop: it creates the default channel in its place, and
        // the remaining entries are still processed.
        for (int i = 0; i < configs.size(); i++) {
            createChannel(configs.get(i));
        }

    }

    private void createChannel(ChannelConfig c) {
        //异常配置则创建默认频道
        if (null == c || !c.isAllParamsValid()) {
            createDefaultChannel();
            return;
        }
        NotificationChannel channel;

        //如果存在group配置，则创建
        if (c.checkNotNull(c.getgId()) && c.checkNotNull(c.getgName()))  {
            NotificationChannelGroup group = new NotificationChannelGroup(c.getgId(), c.getgName());
            notificationManager.createNotificationChannelGroup(group);
        }

        // 忽略配置中的重要性，统一使用高优先级
        channel = new NotificationChannel(c.getId(), c.getName(),
                NotificationManager.IMPORTANCE_HIGH);
        // 设置描述
        channel.setDescription(c.getDescription());
        if (c.checkNotNull(c.getgId()) && c.checkNotNull(c.getgName())) {
            channel.setGroup(c.getgId());
        }

        notificationManager.createNotificationChannel(channel);
        Logger.log("---AbsSupportPushClient---createNotificationChannel :: " + channel.toString());
    }

    private void createDefaultChannel() {
        Logger.log("push_sdk_channel_config_file config incorrect , use default channel config...");
        // These values pass isAllParamsValid, so the createChannel call below takes the normal
        // path and the recursion ends after one step. Android treats a repeat creation of channel
        // "0" as an update, not a new channel.
        ChannelConfig c = new ChannelConfig("0", "默认",
                "0", "默认", "默认", NotificationManager.IMPORTANCE_DEFAULT);
        createChannel(c);
    }

    private String readConfigFile(String name) {
        try {
            // Any IOException, including a missing asset, is printed and turns into a null return.
            InputStream open = context.getAssets().open(name);
            return StreamUtils.readToString(open);
        } catch (IOException e) {
            new PushClientInitException("Open push_sdk_channel_config_file.config failed.", e).printStackTrace();
        }
        return null;
    }

    public AbstractPushClient(Context context, String appId, String appKey) {
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
    }

    public abstract void initialize(Context context, String appId, String appKey);

    /**
     * Order matters: initialize runs before any channel is created.
     */
    @Override
    public void start() {
        initialize(context, appId, appKey);
        initChannels();
    }

    /**
     * The subType decides the broadcast: register and unregister results go to the register-result
     * action, and anything else goes to the command-result action.
     */
    protected void notifySuccess(int subType, String msg) {
        PushCommand data = new PushCommand.Builder()
                .resultCode(PushCommand.RESULT_OK)
                .content(msg)
                .subType(subType)
                .build();
        PushRepeater.dispatchResult(context, data);
    }

    protected void notifyFailure(int subType, String msg) {
        PushCommand data = new PushCommand.Builder()
                .resultCode(PushCommand.RESULT_ERROR)
                .content(msg)
                .subType(subType)
                .build();
        PushRepeater.dispatchResult(context, data);
    }

}
