/*
 * Hosts the signed-in mail screen: a bottom tab bar switches among four fragments (mail list,
 * future, contacts, personal center) next to a side drawer that shows accounts, folders, tags and
 * team info. onCreate first checks for a stored account and an online flag; if either is missing
 * it hands off to the splash screen and stops before any view is built. The chosen account and
 * LocalSearch feed both the mail fragment and the drawer. Each onResume fires several network
 * requests whose results are written onto the account and into the drawer. Navigation into mail
 * views goes through local broadcasts that carry a filter query and a filter kind, then selects
 * the mail tab.
 */
package com.melletix.k9.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.NotificationManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.zenbedex.android.shell.FMAgent;
import cn.zenbedex.android.shell.inter.FMCallback;

import com.example.baselib.sp.SharedPreferencesUtils;
import com.melletix.k9.Account;
import com.melletix.k9.DI;
import com.melletix.k9.Preferences;
import com.melletix.k9.activity.compose.MessageActions;
import com.melletix.k9.controller.MessagingController;
import com.melletix.k9.fragment.MessageListFragment;
import com.melletix.k9.helper.RiskManager;
import com.melletix.k9.http.ApiClient;
import com.melletix.k9.http.RequestBodyUtil;
import com.melletix.k9.mail.store.http.CreateUserFolderResult;
import com.melletix.k9.mail.store.http.MetaResult;
import com.melletix.k9.mail.store.http.TagResult;
import com.melletix.k9.mail.store.http.TeamInfoResult;
import com.melletix.k9.mailstore.DisplayFolder;
import com.melletix.k9.push.WMPush;
import com.melletix.k9.search.LocalSearch;
import com.melletix.k9.search.SearchAccount;
import com.melletix.k9.search.SearchSpecification;
import com.melletix.k9.ui.K9Drawer;
import com.melletix.k9.ui.R;
import com.melletix.k9.ui.base.BaseFragment;
import com.melletix.k9.ui.contacts.MyTeamActivity;
import com.melletix.k9.ui.dialog.CustomInputDialog;
import com.melletix.k9.ui.event.OpenDraftboxEvent;
import com.melletix.k9.ui.event.SessionEvent;
import com.melletix.k9.ui.messagelist.DefaultFolderProvider;
import com.melletix.k9.ui.onboarding.OnboardingActivity;
import com.melletix.k9.ui.onboarding.SplashActivity;
import com.melletix.k9.ui.widget.CustomBottomTabWidget;
import com.melletix.k9.util.FinishActivityManager;
import com.melletix.k9.view.TagView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.mikepenz.iconics.Iconics;
import com.mikepenz.materialdrawer.Drawer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends K9Activity {


    /**
     * Both are resolved from the DI container when the instance is constructed, so they are usable
     * before onCreate runs.
     */
    private final Preferences preferences = DI.get(Preferences.class);
    private final DefaultFolderProvider defaultFolderProvider = DI.get(DefaultFolderProvider.class);


    /**
     * The first stored account, chosen in initSearchCondition. openUnifiedInbox sets it to null,
     * after which the network callbacks skip writing results onto it and onBackPressed goes
     * straight to exit.
     */
    private Account account;
    /**
     * Server ids of user folders, built by updateUserFolders. It stays null until that method
     * receives a non-empty list.
     */
    private List<Long> folderServerIds;

    CustomBottomTabWidget tabWidget;
    private List<BaseFragment> fragmentList;
    private MessageListFragment messageListFragment;
    private FutureFragment futureFragment;
    private ContactTabFragment contactTabFragment;
    private PersonalCenterFragment personalCenterFragment;
    /**
     * Static, so the last folder list passed to updateUserFolders is shared by every instance and
     * outlives this activity.
     */
    public static List<DisplayFolder> folders;
    /**
     * Search scoped to the account's default folder. onBackPressed reads its first folder id to
     * decide whether back returns to the inbox.
     */
    private LocalSearch search;
    private K9Drawer drawer;
    private ActionBarDrawerToggle drawerToggle;
    private OnFilterPanelChangeListener onFilterPanelChangeListener;

    /**
     * Starts this activity from the given activity. The account argument is not put on the intent,
     * so the new instance picks its account again in initSearchCondition.
     */
    public static void lunch(Activity activity, Account account) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView. On failure it has already launched the splash
        // screen and called finish, so returning here leaves no layout, drawer or tabs built.
        boolean valid = initSearchCondition();
        if (!valid) {
            return;
        }

        setContentView(R.layout.activity_main);
        checkUpdate();
        initData();

        // The drawer must exist before init, because the tab listener installed there locks and
        // unlocks it.
        initializeDrawer(savedInstanceState);
        init();

        checkNofiticationConfig();

        initSafeController();
    }


    // Registers the device fingerprint SDK; its black box value is handed to the risk manager.
    private void initSafeController() {
        // The callback is the only place the black box value reaches RiskManager; this activity
        // keeps no copy of it.
        FMAgent.initWithCallback(this, "https://fp.example:8088/android3/profile.json", new FMCallback() {
            @Override
            public void onEvent( String blackbox) {
                RiskManager.getInstance().putBlackBoxValue(blackbox);
            }
        });
    }


    private void checkNofiticationConfig() {
        // Records that the prompt was already shown. It is written true right after the dialog
        // appears, so the prompt is not repeated while that stored value persists, even if the
        // user cancels.
        boolean notificationShow = (boolean) SharedPreferencesUtils.getInstance().get("sp_notification_show", false);
        // Skips the prompt when notifications are already enabled or it was shown before. The
        // check uses the application context held by Iconics rather than this activity.
        if (NotificationManagerCompat.from(Iconics.applicationContext).areNotificationsEnabled() || notificationShow) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("开启通知")
                .setMessage("请到系统设置中开启新邮件提醒功能")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton("前往开启", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // On Android O and later, the per-app notification settings screen is
                        // opened directly, with the package extra naming this app.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, Iconics.applicationContext.getPackageName());
                            intent.putExtra(Settings.EXTRA_CHANNEL_ID, Iconics.applicationContext.getApplicationInfo().uid);
                            Iconics.applicationContext.startActivity(intent);
                        } else {
                            // Up to Android 5.1 the general settings screen opens. Between that
                            // and O, the app details page is tried first, and general settings are
                            // the fallback if starting it throws.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                gotoSystemConfig();
                            } else {
                                try {
                                    toApplicationInfo();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    gotoSystemConfig();
                                }
                            }

                        }
                    }
                }).create().show();
        // Runs as soon as the dialog is shown, not when a button is pressed.
        SharedPreferencesUtils.getInstance().put("sp_notification_show", true);
    }

    /**
     * Opens the system settings root. Any failure to start it is printed and swallowed, so the
     * dialog click never crashes.
     */
    private void gotoSystemConfig() {
        try {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Iconics.applicationContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the app details page for this package. Exceptions propagate to the caller, which then
     * falls back to gotoSystemConfig.
     */
    private void toApplicationInfo() {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Uri.fromParts builds a URI of the form package:<this package name>, which the details
        // screen uses to pick the app.
        Uri uri = Uri.fromParts("package", Iconics.applicationContext.getPackageName(), null);
        localIntent.setData(uri);
        Iconics.applicationContext.startActivity(localIntent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Every resume re-sends the device registration and refetches team info, metadata and
        // tags. Results arrive asynchronously on the main thread, so the drawer may update after
        // the screen is already visible.
        pushDevice(1);
        getTeamInfo();
        getMeta();
        getUserTags();
        checkPushMessage();
        refreshFolderList();
    }

    /**
     * Opens the message held in WMPush.msgData, then clears it to an empty string. This way the
     * same push is opened only once, even across later resumes.
     */
    public void checkPushMessage() {
        if (!TextUtils.isEmpty(WMPush.msgData)) {
            MessageActions.actionOpenMessage(this, WMPush.msgData);
            WMPush.msgData = "";
        }
    }

    private void refreshFolderList() {
        // Uses the current account, which is null after openUnifiedInbox.
        MessagingController.getInstance(getApplication()).refreshFolderList(account);
    }

    public void launchMyTeam() {
        // The drawer is closed before launching so it is not still open when the user returns.
        drawer.close();
        MyTeamActivity.launch(this);
    }


    public void showTabBar(boolean show) {
        tabWidget.showTabBar(show);
    }

    public void setDrawerActive(boolean active) {
        if (active) {
            drawer.unlock();
        } else {
            drawer.lock();
        }
    }

    /**
     * The toggle is given no toolbar. syncState aligns its indicator with the drawer's current
     * open state. The drawer is filled with the account picked in initSearchCondition, so this
     * must run after that call.
     */
    private void initializeDrawer(Bundle savedInstanceState) {
        this.drawer = new K9Drawer(this, savedInstanceState);
        final DrawerLayout layout = drawer.getLayout();
        final int toolbarNavigationIcon = R.string.navigation_drawer_open;
        final int closeIcon = R.string.navigation_drawer_close;
        this.drawerToggle = new ActionBarDrawerToggle(this, layout, null,
                toolbarNavigationIcon, closeIcon);
        layout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        drawer.updateUserAccountsAndFolders(account);
    }

    public void setDrawerListener(DrawerLayout.DrawerListener listener) {
        drawer.getLayout().addDrawerListener(listener);
    }

    public void performDrawerSwitch() {
        if (drawer.isOpen()) {
            drawer.close();
        } else {
            drawer.open();
            // The keyboard is hidden only when the drawer opens, not when it closes.
            hideKeyboard(this);
        }
    }

    /**
     * Requires both a non-empty account list and sp_user_online set to true. The first account is
     * used, and the search is scoped to its uuid and its default folder. If either check fails,
     * the user is sent to SplashActivity and this activity finishes.
     */
    private boolean initSearchCondition() {
        boolean isUserOnline = (boolean) SharedPreferencesUtils.getInstance().get("sp_user_online", false);
        List<Account> accounts = preferences.getAccounts();
        if (!accounts.isEmpty() && isUserOnline) {
            account = accounts.get(0);
            String defaultFolderId = defaultFolderProvider.getDefaultFolder(account);
            search = new LocalSearch(defaultFolderId);
            search.addAccountUuid(account.getUuid());
            search.addAllowedFolder(defaultFolderId);
        } else {
            SplashActivity.launch(this);
            finish();
            return false;
        }
        return true;
    }


    public List<Long> getFolderServerIds() {
        return folderServerIds;
    }

    public void updateUserFolders(List<DisplayFolder> userFolders) {
        // Null or empty input is ignored, so the previous folders and ids are kept.
        if (userFolders == null || userFolders.isEmpty()) {
            return;
        }
        this.folders = userFolders;
        this.folderServerIds = new ArrayList<>();
        for (DisplayFolder userFolder : folders) {
            // Long.valueOf throws NumberFormatException on a non-numeric server id. That ends the
            // loop with folderServerIds only partly built.
            long serverId = Long.valueOf(userFolder.getFolder().getServerId());
            // Ids 2, 4, 5 and 6 are left out of folderServerIds but stay in folders. For example,
            // server ids 1, 2 and 7 give [1, 7].
            if (serverId == 2 || serverId == 4 || serverId == 5 || serverId == 6) {
                continue;
            }
            this.folderServerIds.add(serverId);
        }
    }

    private void init() {
        this.tabWidget = findViewById(R.id.tabWidget);
        fragmentList = new ArrayList<>();
        // The mail fragment is built with the search from initSearchCondition. The list order
        // below is exactly what tabWidget.init receives.
        messageListFragment = MessageListFragment.newInstance(search, false, false);
        futureFragment = new FutureFragment();
        contactTabFragment = new ContactTabFragment();
        personalCenterFragment = new PersonalCenterFragment();
        fragmentList.add(messageListFragment);
        fragmentList.add(futureFragment);
        fragmentList.add(contactTabFragment);
        fragmentList.add(personalCenterFragment);
        tabWidget.init(getSupportFragmentManager(), fragmentList);
        // Only the mail tab unlocks the drawer; every other tab locks it. Each tab also sets the
        // status bar color: gray for mail and contacts, white for future and mine.
        tabWidget.setOnTabItemSelectedListener((tab) -> {
            switch (tab) {
                case MAIL:
                    updateStatusBarColor(getString(R.string.color_status_gray));
                    drawer.unlock();
                    break;
                case FUTURE:
                    updateStatusBarColor(getString(R.string.color_status_white));
                    drawer.lock();
                    break;
                case CONTACT:
                    updateStatusBarColor(getString(R.string.color_status_gray));
                    drawer.lock();
                    break;
                case MINE:
                    updateStatusBarColor(getString(R.string.color_status_white));
                    drawer.lock();
                    break;
            }
        });
    }


    /**
     * Builds a fresh search scoped to the given account's default folder, then starts this
     * activity through actionDisplaySearch with clearTop on.
     */
    public void openRealAccount(Account account) {
        String defaultFolderId = defaultFolderProvider.getDefaultFolder(account);

        LocalSearch tmpSearch = new LocalSearch();
        tmpSearch.addAllowedFolder(defaultFolderId);
        tmpSearch.addAccountUuid(account.getUuid());

        actionDisplaySearch(this, tmpSearch, false, false);
    }

    public static void actionDisplaySearch(Context context, SearchSpecification search,
                                           boolean noThreading, boolean newTask) {
        // This overload defaults clearTop to true, so activities above an existing instance are
        // cleared.
        actionDisplaySearch(context, search, noThreading, newTask, true);
    }

    public static void actionDisplaySearch(Context context, SearchSpecification search,
                                           boolean noThreading, boolean newTask, boolean clearTop) {
        context.startActivity(
                intentDisplaySearch(context, search, noThreading, newTask, clearTop));
    }

    /**
     * SINGLE_TOP is always set; CLEAR_TOP and NEW_TASK are added per flag. For example, newTask
     * true and clearTop false gives SINGLE_TOP|NEW_TASK. NEW_TASK is what lets a non-activity
     * context start it.
     */
    public static Intent intentDisplaySearch(Context context, SearchSpecification search,
                                             boolean noThreading, boolean newTask, boolean clearTop) {
        Intent intent = new Intent(context, MainActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;

    }

    public Drawer.OnDrawerListener createOnDrawerListener() {
        return new Drawer.OnDrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {
            }

            @Override
            public void onDrawerOpened(View view) {
                // Team info is reapplied from the account each time the drawer opens, so data
                // fetched by getTeamInfo after the drawer was built still shows. This is skipped
                // when there is no account or no fetched team info.
                drawer.showAvatar();
                if (account != null && account.getUserTeamInfo() != null) {
                    drawer.updateTeamInfo(account.getUserTeamInfo());
                }
            }

            @Override
            public void onDrawerClosed(View view) {
            }
        };
    }

    /**
     * Broadcasts the folder as filter_query with filter_extra 2, switches to the mail tab, then
     * starts a sync of that folder for the current account. The tag and flag openers use 1 and 0
     * instead.
     */
    public void openFolder(String folder) {
        Intent intent = new Intent("EmailProviderCache.ACTION_CACHE_UPDATED");
        intent.putExtra("filter_query", folder);
        intent.putExtra("filter_extra", 2);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        tabWidget.selectTab(CustomBottomTabWidget.MenuTab.MAIL);
        MessagingController.getInstance(getApplication()).synchronizeMailbox(account, folder, null);
    }

    /**
     * RxBus handler for OpenDraftboxEvent. It routes to the drafts folder through openFolder,
     * which includes the tab switch and the sync.
     */
    @Subscribe
    public void openDraftbox(OpenDraftboxEvent event) {
        openFolder(Account.FolderType.DRAFTS.id);
    }

    /**
     * Same broadcast as openFolder but with filter_extra 1 and the tag as the query. No mailbox
     * sync is started.
     */
    public void openTagMails(String tag) {
        Intent intent = new Intent("EmailProviderCache.ACTION_CACHE_UPDATED");
        intent.putExtra("filter_query", tag);
        intent.putExtra("filter_extra", 1);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        tabWidget.selectTab(CustomBottomTabWidget.MenuTab.MAIL);
    }

    /**
     * Sends filter_extra 0 with an empty query. As with tags, no mailbox sync is started.
     */
    public void openFlagMails() {
        Intent intent = new Intent("EmailProviderCache.ACTION_CACHE_UPDATED");
        intent.putExtra("filter_query", "");
        intent.putExtra("filter_extra", 0);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        tabWidget.selectTab(CustomBottomTabWidget.MenuTab.MAIL);
    }

    /**
     * Sends an empty request body. On an ok result with a payload, the tags are stored on the
     * account when one is selected and always pushed to the drawer. Errors are swallowed, so the
     * existing tags stay.
     */
    public void getUserTags() {
        HashMap<String, Object> requestParam = new HashMap<>();
        disposables.add(
                ApiClient.INSTANCE.getApiService().getUserTags(RequestBodyUtil.getBody(requestParam))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                (TagResult result) -> {
                                    if (result.isOk() && result.var != null) {
                                        if (account != null) {
                                            account.setUserTags(result.getTags());
                                        }
                                        drawer.updateUserTags(result.getTags());
                                    }
                                },
                                (Throwable e) -> {
                                }
                        ));
    }

    /**
     * Asks for user info. The drawer is updated only when the result is ok and actually carries
     * userInfo; otherwise, and on errors, nothing changes.
     */
    public void getMeta() {
        Map<String, Object> params = new HashMap<>();
        params.put("userInfo", true);
        disposables.add(
                ApiClient.INSTANCE.getApiService().getMeta(RequestBodyUtil.getBody(params))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                (MetaResult result) -> {
                                    if (!result.isOk() || result.var == null || result.var.userInfo == null)
                                        return;
                                    drawer.updateMetaInfo(result.var.userInfo);
                                },
                                (Throwable e) -> {
                                }
                        ));

    }


    /**
     * Receives the filter panel's open state together with the TagView involved.
     */
    public interface OnFilterPanelChangeListener {
        void onFilterPanelChanged(boolean isOpen, TagView view);
    }


    private void initData() {

    }

    /**
     * Team info is stored on the account, where the drawer's onDrawerOpened reads it back, and is
     * also shown in the drawer right away. Errors are ignored.
     */
    private void getTeamInfo() {
        disposables.add(
                ApiClient.INSTANCE.getApiService().teaminfo()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                (TeamInfoResult result) -> {
                                    if (result.isOk()) {
                                        if (account != null) {
                                            account.setUserTeamInfo(result.var);
                                        }
                                        drawer.updateTeamInfo(result.var);
                                    }
                                },
                                (Throwable e) -> {
                                }
                        ));
    }

    @Subscribe
    public void launchLogin(SessionEvent event) {
    }

    /**
     * Both buttons dismiss the dialog. The positive button passes the typed name on to
     * createFolder as typed.
     */
    public void showCreateFolderDialog() {
        CustomInputDialog dialog = new CustomInputDialog(this);
        dialog.setTitle(getString(R.string.create_folder))
                .setMessage(getString(R.string.create_folder_tips))
                .setNegtive(getString(R.string.cancel_action))
                .setPositive(getString(R.string.okay_action))
                .setOnClickBottomListener(new CustomInputDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick(String name) {
                        dialog.dismiss();
                        createFolder(name);
                    }

                    @Override
                    public void onNegtiveClick() {
                        dialog.dismiss();
                    }
                }).show();

    }

    /**
     * Clears the account so later callbacks and back handling act as if none is selected. It then
     * marks the unified inbox in the drawer and restarts this activity via actionDisplaySearch.
     */
    public void openUnifiedInbox() {
        account = null;
        drawer.selectUnifiedInbox();
        SearchAccount unifiedInboxAccount = SearchAccount.createUnifiedInboxAccount();

        actionDisplaySearch(this, unifiedInboxAccount.getRelatedSearch(), false, false);
    }

    /**
     * Back first closes an open drawer. With an account and an empty fragment back stack, back
     * from a folder other than the default one returns to that folder instead of leaving. In every
     * other case the activity finishes and the app exits.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isOpen()) {
            drawer.close();
            return;
        }
        if (account != null && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            String accountInboxFolderId = defaultFolderProvider.getDefaultFolder(account);
            // The current folder is the first one in the search; an empty list compares as an
            // empty string.
            String currentFolderId = search.getFolderServerIds().isEmpty() ? "" : search.getFolderServerIds().get(0);
            if (!accountInboxFolderId.equals(currentFolderId)) {
                openFolder(accountInboxFolderId);
                return;
            } else {
                super.onBackPressed();
                exitApp();
            }
        } else {
            super.onBackPressed();
            exitApp();
        }
    }

    /**
     * Finishes the onboarding instance if one is held, then every activity tracked by
     * FinishActivityManager.
     */
    private void exitApp() {
        if (OnboardingActivity.instance != null) {
            OnboardingActivity.instance.finish();
        }
        FinishActivityManager.getManager().finishAllActivity();
    }

    /**
     * The request body has the shape {"items": [{"name": name}]}, with the list converted to an
     * array before sending.
     */
    public void createFolder(String name) {
        Map<String, Object> params = new HashMap<>();
        List<Map<String, Object>> items = new ArrayList<>();
        Map<String, Object> item = new HashMap<>();
        try {
            item.put("name", name);
            items.add(item);
            params.put("items", items.toArray());
        } catch (Exception e) {
            e.printStackTrace();
        }

        disposables.add(
                ApiClient.INSTANCE.getApiService().createUserFolders(RequestBodyUtil.getBody(params))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                (CreateUserFolderResult result) -> {
                                    // On an ok result with at least one created entry, a success
                                    // toast shows and the folder list is refreshed. Order matters
                                    // below: a failed result with a message shows that message
                                    // even if its code is FA_NAME_RESERVED, because that code is
                                    // checked later. Anything else, including network errors,
                                    // shows the failure text.
                                    if (result.isOk() && result.var != null && result.var.length > 0) {
                                        Toast.makeText(getApplicationContext(), getString(R.string.create_folder_success), Toast.LENGTH_SHORT).show();
                                        refreshFolderList();
                                    } else if (!result.isOk() && result.message != null) {
                                        Toast.makeText(getApplicationContext(), result.message, Toast.LENGTH_SHORT).show();
                                    } else if ("FA_NAME_RESERVED".equals(result.code)) {
                                        Toast.makeText(getApplicationContext(), getString(R.string.folder_name_exist), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), getString(R.string.create_folder_failure), Toast.LENGTH_SHORT).show();
                                    }
                                },
                                (Throwable e) -> {
                                    Toast.makeText(getApplicationContext(), getString(R.string.create_folder_failure), Toast.LENGTH_SHORT).show();
                                }
                        ));

    }
}
