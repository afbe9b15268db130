/*
 * Builds fixed skin palettes and tells callers which drawable, color resource or parsed color the
 * current skin uses for the signed-in default account. The current-skin getters share one path.
 * getSkinList picks one of three static lists by the suffix of the default account's email.
 * getCurrentSkinThemeIndex turns that account's 1-based skinID into a position, and the getter
 * reads one Skin field at that position minus one. Many getters wrap this lookup in try/catch and
 * fall back to a fixed value, while the rest let an exception reach the caller.
 * changeAccountAndSkin applies the chosen skin through the skin-support library and then posts an
 * event on RxBus.
 */
package com.tortatix.lib.base.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.hwangjr.rxbus.RxBus;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.event.ChangeAccountAndSkinEvent;
import com.tortatix.lib.base.model.common.Skin;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.util.StatusBarUtil;

import java.util.ArrayList;

import skin.support.SkinCompatManager;

/**
 * Lazily created single instance. The constructor fills the static skin lists, so callers are
 * expected to go through getInstance, which constructs the object only while instance is still
 * null.
 */
public class ChangeSkinManager {
    /**
     * Null until the first getInstance call, then reused by every later call.
     */
    private static ChangeSkinManager instance;
    /**
     * One list per domain group. A Skin's position in its list plus one is the skinID stored on
     * the account, so the valid skinIDs are 1 to 4 for the first two lists and 1 to 3 for the
     * email list.
     */
    private static ArrayList<Skin> _88SkinList = new ArrayList<>();
    private static ArrayList<Skin> _111SkinList = new ArrayList<>();
    private static ArrayList<Skin> _emailSkinList = new ArrayList<>();

    /**
     * These six-entry arrays line up element by element. Methods in this class read only element 0
     * of them, as the fallback value when a skin lookup throws.
     */
    private static String[] _88BlackColors = new String[]{
            "#111112",
            "#FFFFFF",
            "#FFFFFF",
            "#E5C49B",
            "#111112",
            "#ffffff"
    };
    private static String[] _88MainColors = new String[]{
            "#5124E8",
            "#5124E8",
            "#2B90FF",
            "#C79156",
            "#F2BF23",
            "#1E9C6C"
    };
    private static String[] _88AlphaMainColors = new String[]{
            "#4C5124E8",
            "#4C5124E8",
            "#4C2B90FF",
            "#4CC79156",
            "#4CF2BF23",
            "#4C1E9C6C"
    };
    /**
     * The ARGB int form of _88MainColors, where the 0xFF top byte makes each entry fully opaque.
     * getCurrentSkinThemeMainHexColor returns element 0 without parsing.
     */
    private static int[] _88MainHexColors = new int[]{
            0xFF5124E8,
            0xFF5124E8,
            0xFF2B90FF,
            0xFFC79156,
            0xFFF2BF23,
            0xFF1E9C6C
    };
    private static String[] _88DarkGrayColors = new String[]{
            "#767A7F",
            "#B3FFFFFF",
            "#B3FFFFFF",
            "#B3E5C49B",
            "#B3111112",
            "#B3FFFFFF"
    };
    private static String[] _88MediumGrayColors = new String[]{
            "#BCBDC3",
            "#FFFFFF",
            "#FFFFFF",
            "#E5C49B",
            "#111112",
            "#FFFFFF"
    };
    private static String[] _88StatusColors = new String[]{
            "#F6F7F8",
            "#5124E8",
            "#159EF1",
            "#2F3237",
            "#F7D748",
            "#1E9C6C"
    };

    /**
     * Cache of the last index computed by getCurrentSkinThemeIndex. It starts at 1 and that method
     * overwrites it on each call.
     */
    private int skinConfig = 1;
    private String currentDomain = "88";

    /**
     * Fills the shared static lists on construction, so the lists are empty until an instance
     * exists.
     */
    public ChangeSkinManager() {
        initSkins();
    }

    /**
     * Builds eight Skin objects and appends them in a fixed order. The order matters because a
     * skinID is only a list position, and moving an entry changes which skin every stored skinID
     * selects.
     */
    private void initSkins() {
        //88
        Skin write = new Skin();
        // extensionsName is the key that changeAccountAndSkin hands to SkinCompatManager and that
        // isLightColor tests. The value "write" restores the default theme instead of loading a
        // skin, which is why this skin's drawables carry no suffix (tag_view_select_bg rather than
        // tag_view_select_bg_purple).
        write.extensionsName = "write";
        write.name = "皓月白";
        write.previewImageRes = R.drawable.ic_change_skin_image_white;
        write.titleImageRes = R.drawable.ic_change_skin_title_white;
        // These string colors are later passed to Color.parseColor, so each must be #RRGGBB or
        // #AARRGGBB. A malformed value makes parseColor throw IllegalArgumentException, which only
        // the guarded getters catch.
        write.black = "#111112";
        write.mainColor = "#5124E8";
        // Holds the same color as mainColor as a ready ARGB int with an opaque 0xFF alpha byte, so
        // the getter can return it without parsing.
        write.hexMainColor = 0xFF5124E8;
        // The same RGB as mainColor with a leading alpha byte of 0x4C. parseColor reads the first
        // two hex digits of an eight-digit value as alpha.
        write.alphaMainColor = "#4C5124E8";
        write.stringMainColor = "#5124E8";
        write.darkGray = "#767A7F";
        write.mediumGray = "#BCBDC3";
        write.stringSpecialColor = "#ffffff";
        // From here the fields hold resource ids from R.drawable or R.color, not color values.
        // Callers must resolve them through Resources, as setTitleBarBackgroundColor does.
        write.tagBackgroundColor = R.drawable.tag_view_select_bg;
        write.titleBarBackgroundColor = R.drawable.main_gradient_bg;
        write.itemSelectBackgroundColor = R.drawable.bg_folder_item;
        write.composeSelectBackgroundColor = R.drawable.circle_shape_select;
        write.composeNormalBackgroundColor = R.drawable.circle_shape_normal;
        // Color resource id handed on by setStatusColors. This value, colorLightGray, is also the
        // fallback that getStatusColor returns.
        write.statusColor = R.color.colorLightGray;
        write.commonBtnBackgroundWithDisable = R.drawable.bg_common_selector_btn;
        write.commonButtonTextColor = R.color.common_button_font_color;
        write.commonTextColor = "#ffffff";
        write.otherColor = "#5124E8";

        write.calendarBackToday = R.drawable.bg_calendar_back_today;
        write.calendarSelectBackground = R.drawable.bg_calendar_date_select;
        write.calendarTodayUnSelectBackground = R.drawable.bg_calendar_date_today_unselect;
        write.calendarListIconSelectBackground = R.drawable.bg_calendar_list_icon;
        write.commonBtnTextColor = "#ffffff";
        // A string color with alpha byte 0x1A, parsed by getCalendarTodayUnSelectBackground. It is
        // separate from the drawable id calendarTodayUnSelectBackground read by
        // getCalendarTodayUnSelectBackgroundColor.
        write.calendarTodayUnSelectBackgroundString = "#1a5124e8";

        Skin _111white = new Skin();
        // Placed at position 2 of _111SkinList. getMineFragmentStatusColor returns white for index
        // 2 outside the first domain group, which selects this skin there.
        _111white.extensionsName = "111white";
        _111white.name = "皓月白";
        _111white.previewImageRes = R.drawable.ic_change_skin_image_white;
        _111white.titleImageRes = R.drawable.ic_change_skin_title_white;
        _111white.black = "#111112";
        _111white.mainColor = "#f2bf23";
        _111white.hexMainColor = 0xFFF2BF23;
        _111white.alphaMainColor = "#4Cf2bf23";
        _111white.stringMainColor = "#f2bf23";
        _111white.darkGray = "#767A7F";
        _111white.mediumGray = "#BCBDC3";
        _111white.stringSpecialColor = "#ffffff";
        _111white.tagBackgroundColor = R.drawable.tag_view_select_bg_111white;
        _111white.titleBarBackgroundColor = R.drawable.main_gradient_bg_111white;
        _111white.itemSelectBackgroundColor = R.drawable.bg_folder_item_111white;
        _111white.composeSelectBackgroundColor = R.drawable.circle_shape_select_111white;
        _111white.composeNormalBackgroundColor = R.drawable.circle_shape_normal_111white;
        _111white.statusColor = R.color.color_colorBrand_111white;
        _111white.commonBtnBackgroundWithDisable = R.drawable.bg_common_selector_btn_111white;
        _111white.commonButtonTextColor = R.color.common_button_font_color_111white;
        _111white.commonTextColor = "#111112";
        _111white.otherColor = "#f2bf23";

        _111white.calendarBackToday = R.drawable.bg_calendar_back_today_111white;
        _111white.calendarSelectBackground = R.drawable.bg_calendar_date_select_111white;
        _111white.calendarTodayUnSelectBackground = R.drawable.bg_calendar_date_today_unselect_111white;
        _111white.calendarListIconSelectBackground = R.drawable.bg_calendar_list_icon_111white;
        _111white.commonBtnTextColor = "#111112";
        _111white.calendarTodayUnSelectBackgroundString = "#1af2bf23";

        Skin write_111 = new Skin();
        // This object carries extensionsName "emailwhite" and is placed at position 2 of
        // _emailSkinList. It is one of the three names that isLightColor treats as light.
        write_111.extensionsName = "emailwhite";
        write_111.name = "皓月白";
        write_111.previewImageRes = R.drawable.ic_change_skin_image_white;
        write_111.titleImageRes = R.drawable.ic_change_skin_title_white;
        write_111.black = "#111112";
        write_111.mainColor = "#24B27C";
        write_111.hexMainColor = 0xFF24B27C;
        write_111.alphaMainColor = "#4C24B27C";
        write_111.stringMainColor = "#24B27C";
        write_111.darkGray = "#767A7F";
        write_111.mediumGray = "#BCBDC3";
        write_111.stringSpecialColor = "#ffffff";
        write_111.tagBackgroundColor = R.drawable.tag_view_select_bg_emailwhite;
        write_111.titleBarBackgroundColor = R.drawable.main_gradient_bg_emailwhite;
        write_111.itemSelectBackgroundColor = R.drawable.bg_folder_item_emailwhite;
        write_111.composeSelectBackgroundColor = R.drawable.circle_shape_select_emailwhite;
        write_111.composeNormalBackgroundColor = R.drawable.circle_shape_normal_emailwhite;
        write_111.statusColor = R.color.color_colorBrand_emailwhite;
        write_111.commonBtnBackgroundWithDisable = R.drawable.bg_common_selector_btn_emailwhite;
        write_111.commonButtonTextColor = R.color.common_button_font_color_emailwhite;
        write_111.commonTextColor = "#ffffff";
        write_111.otherColor = "#24B27C";

        write_111.calendarBackToday = R.drawable.bg_calendar_back_today_emailwhite;
        write_111.calendarSelectBackground = R.drawable.bg_calendar_date_select_emailwhite;
        write_111.calendarTodayUnSelectBackground = R.drawable.bg_calendar_date_today_unselect_emailwhite;
        write_111.calendarListIconSelectBackground = R.drawable.bg_calendar_list_icon_emailwhite;
        write_111.commonBtnTextColor = "#ffffff";
        write_111.calendarTodayUnSelectBackgroundString = "#1a24B27C";

        Skin purple = new Skin();
        purple.extensionsName = "purple";
        purple.name = "星夜紫";
        purple.previewImageRes = R.drawable.ic_change_skin_image_purple;
        purple.titleImageRes = R.drawable.ic_change_skin_title_purple;
        purple.black = "#FFFFFF";
        purple.mainColor = "#5124E8";
        purple.hexMainColor = 0xFF5124E8;
        purple.alphaMainColor = "#4C5124E8";
        purple.stringMainColor = "#5124E8";
        purple.darkGray = "#B3FFFFFF";
        purple.mediumGray = "#FFFFFF";
        purple.stringSpecialColor = "#5124E8";
        purple.tagBackgroundColor = R.drawable.tag_view_select_bg_purple;
        purple.titleBarBackgroundColor = R.drawable.main_gradient_bg_purple;
        purple.itemSelectBackgroundColor = R.drawable.bg_folder_item_purple;
        purple.composeSelectBackgroundColor = R.drawable.circle_shape_select_purple;
        purple.composeNormalBackgroundColor = R.drawable.circle_shape_normal_purple;
        purple.statusColor = R.color.colorBrand;
        purple.commonBtnBackgroundWithDisable = R.drawable.bg_common_selector_btn_purple;
        purple.commonButtonTextColor = R.color.common_button_font_color_purple;
        purple.commonTextColor = "#ffffff";
        purple.otherColor = "#FFFFFF";

        purple.calendarBackToday = R.drawable.bg_calendar_back_today_purple;
        purple.calendarSelectBackground = R.drawable.bg_calendar_date_select_purple;
        purple.calendarTodayUnSelectBackground = R.drawable.bg_calendar_date_today_unselect_purple;
        purple.calendarListIconSelectBackground = R.drawable.bg_calendar_list_icon_purple;
        purple.commonBtnTextColor = "#FFFFFF";
        purple.calendarTodayUnSelectBackgroundString = "#1a5124E8";

        Skin blue = new Skin();
        blue.extensionsName = "blue";
        blue.name = "天空蓝";
        blue.previewImageRes = R.drawable.ic_change_skin_image_blue;
        blue.titleImageRes = R.drawable.ic_change_skin_title_blue;
        blue.black = "#FFFFFF";
        blue.mainColor = "#2B90FF";
        blue.hexMainColor = 0xFF2B90FF;
        blue.alphaMainColor = "#4C2B90FF";
        blue.stringMainColor = "#2B90FF";
        blue.darkGray = "#B3FFFFFF";
        blue.mediumGray = "#FFFFFF";
        blue.stringSpecialColor = "#159EF1";
        blue.tagBackgroundColor = R.drawable.tag_view_select_bg_blue;
        blue.titleBarBackgroundColor = R.drawable.main_gradient_bg_blue;
        blue.itemSelectBackgroundColor = R.drawable.bg_folder_item_blue;
        blue.composeSelectBackgroundColor = R.drawable.circle_shape_select_blue;
        blue.composeNormalBackgroundColor = R.drawable.circle_shape_normal_blue;
        blue.statusColor = R.color.color_colorBrand_blue;
        blue.commonBtnBackgroundWithDisable = R.drawable.bg_common_selector_btn_blue;
        blue.commonButtonTextColor = R.color.common_button_font_color_blue;
        blue.commonTextColor = "#ffffff";
        blue.otherColor = "#FFFFFF";

        blue.calendarBackToday = R.drawable.bg_calendar_back_today_blue;
        blue.calendarSelectBackground = R.drawable.bg_calendar_date_select_blue;
        blue.calendarTodayUnSelectBackground = R.drawable.bg_calendar_date_today_unselect_blue;
        blue.calendarListIconSelectBackground = R.drawable.bg_calendar_list_icon_blue;
        blue.commonBtnTextColor = "#ffffff";
        blue.calendarTodayUnSelectBackgroundString = "#1a2B90FF";

        Skin black = new Skin();
        black.extensionsName = "black";
        black.name = "至臻黑";
        // Only this skin sets paid in this class, so the other seven keep Skin's default for that
        // field.
        black.paid = true;
        black.previewImageRes = R.drawable.ic_change_skin_image_black;
        black.titleImageRes = R.drawable.ic_change_skin_title_black;
        black.black = "#E5C49B";
        black.mainColor = "#C79156";
        black.hexMainColor = 0xFFC79156;
        black.alphaMainColor = "#4CC79156";
        // stringMainColor differs from mainColor here. For this skin,
        // getCurrentSkinThemeMainColorString and getCurrentSkinThemeMainColor therefore return
        // different colors.
        black.stringMainColor = "#E5C49B";
        black.darkGray = "#B3E5C49B";
        black.mediumGray = "#E5C49B";
        black.stringSpecialColor = "#2F3237";
        black.tagBackgroundColor = R.drawable.tag_view_select_bg_black;
        black.titleBarBackgroundColor = R.drawable.main_gradient_bg_black;
        black.itemSelectBackgroundColor = R.drawable.bg_folder_item_black;
        black.composeSelectBackgroundColor = R.drawable.circle_shape_select_black;
        black.composeNormalBackgroundColor = R.drawable.circle_shape_normal_black;
        black.statusColor = R.color.color_colorBrand_black;
        black.commonBtnBackgroundWithDisable = R.drawable.bg_common_selector_btn_black;
        black.commonButtonTextColor = R.color.common_button_font_color_black;
        black.commonTextColor = "#ffffff";
        black.otherColor = "#E5C49B";

        black.calendarBackToday = R.drawable.bg_calendar_back_today_black;
        black.calendarSelectBackground = R.drawable.bg_calendar_date_select_black;
        black.calendarTodayUnSelectBackground = R.drawable.bg_calendar_date_today_unselect_black;
        black.calendarListIconSelectBackground = R.drawable.bg_calendar_list_icon_black;
        black.commonBtnTextColor = "#865519";
        black.calendarTodayUnSelectBackgroundString = "#1aC79156";

        //111
        Skin yellow = new Skin();
        // First entry of _111SkinList, so it is the skin chosen in that group when skinID is 0,
        // negative, or there is no default account.
        yellow.extensionsName = "yellow";
        yellow.name = "橄榄黄";
        yellow.previewImageRes = R.drawable.ic_change_skin_image_yellow;
        yellow.titleImageRes = R.drawable.ic_change_skin_title_yellow;
        yellow.black = "#111112";
        yellow.mainColor = "#F2BF23";
        yellow.hexMainColor = 0xFFF2BF23;
        yellow.alphaMainColor = "#4CF2BF23";
        yellow.stringMainColor = "#F2BF23";
        yellow.darkGray = "#B3111112";
        yellow.mediumGray = "#111112";
        yellow.stringSpecialColor = "#F7D748";
        yellow.tagBackgroundColor = R.drawable.tag_view_select_bg_yellow;
        yellow.titleBarBackgroundColor = R.drawable.main_gradient_bg_yellow;
        yellow.itemSelectBackgroundColor = R.drawable.bg_folder_item_yellow;
        yellow.composeSelectBackgroundColor = R.drawable.circle_shape_select_yellow;
        yellow.composeNormalBackgroundColor = R.drawable.circle_shape_normal_yellow;
        yellow.statusColor = R.color.color_colorBrand_yellow;
        yellow.commonBtnBackgroundWithDisable = R.drawable.bg_common_selector_btn_yellow;
        yellow.commonButtonTextColor = R.color.common_button_font_color_yellow;
        yellow.commonTextColor = "#111112";
        yellow.otherColor = "#111112";

        yellow.calendarBackToday = R.drawable.bg_calendar_back_today_yellow;
        yellow.calendarSelectBackground = R.drawable.bg_calendar_date_select_yellow;
        yellow.calendarTodayUnSelectBackground = R.drawable.bg_calendar_date_today_unselect_yellow;
        yellow.calendarListIconSelectBackground = R.drawable.bg_calendar_list_icon_yellow;
        yellow.commonBtnTextColor = "#111112";
        yellow.calendarTodayUnSelectBackgroundString = "#1aF2BF23";

        //email
        Skin green = new Skin();
        // First entry of _emailSkinList, used as the default skin for that group.
        green.extensionsName = "green";
        green.name = "翡冷翠";
        green.previewImageRes = R.drawable.ic_change_skin_image_green;
        green.titleImageRes = R.drawable.ic_change_skin_title_green;
        green.black = "#ffffff";
        green.mainColor = "#24B27C";
        green.hexMainColor = 0xFF24B27C;
        green.alphaMainColor = "#4C24B27C";
        green.stringMainColor = "#24B27C";
        green.darkGray = "#B3FFFFFF";
        green.mediumGray = "#FFFFFF";
        green.stringSpecialColor = "#24B27C";
        green.tagBackgroundColor = R.drawable.tag_view_select_bg_green;
        green.titleBarBackgroundColor = R.drawable.main_gradient_bg_green;
        green.itemSelectBackgroundColor = R.drawable.bg_folder_item_green;
        green.composeSelectBackgroundColor = R.drawable.circle_shape_select_green;
        green.composeNormalBackgroundColor = R.drawable.circle_shape_normal_green;
        green.statusColor = R.color.color_colorBrand_green;
        green.commonBtnBackgroundWithDisable = R.drawable.bg_common_selector_btn_green;
        green.commonButtonTextColor = R.color.common_button_font_color_green;
        green.commonTextColor = "#ffffff";
        green.otherColor = "#FFFFFF";

        green.calendarBackToday = R.drawable.bg_calendar_back_today_green;
        green.calendarSelectBackground = R.drawable.bg_calendar_date_select_green;
        green.calendarTodayUnSelectBackground = R.drawable.bg_calendar_date_today_unselect_green;
        green.calendarListIconSelectBackground = R.drawable.bg_calendar_list_icon_green;
        green.commonBtnTextColor = "#ffffff";
        green.calendarTodayUnSelectBackgroundString = "#1a24B27C";

        // Insertion order fixes the skinID mapping for the first group: write is 1, purple 2, blue
        // 3 and black 4.
        _88SkinList.add(write);
        _88SkinList.add(purple);
        _88SkinList.add(blue);
        _88SkinList.add(black);

        // blue and black are the same object instances already added to _88SkinList, so changing a
        // field on either affects both groups.
        _111SkinList.add(yellow);
        _111SkinList.add(_111white);
        _111SkinList.add(blue);
        _111SkinList.add(black);

        // The email list has three entries, so a stored skinID of 4 makes get(3) throw
        // IndexOutOfBoundsException. Guarded getters return their fallback in that case, and
        // unguarded ones pass the exception to the caller.
        _emailSkinList.add(green);
        _emailSkinList.add(write_111);
        _emailSkinList.add(blue);
    }

    /**
     * The first call builds the instance and, through the constructor, the skin lists.
     */
    public static ChangeSkinManager getInstance() {
        if (instance == null) {
            instance = new ChangeSkinManager();
        }
        return instance;
    }

    /**
     * Picks the list by comparing the end of the given string, case-sensitively, against two
     * suffixes per group, checked in the order first group, second group, email group.
     * TextUtils.isEmpty is true for null too, so a null or empty domain gets the first list
     * instead of throwing.
     */
    public ArrayList<Skin> getSkinList(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return _88SkinList;
        }

        if (domain.endsWith("88.com") || domain.endsWith("corp.internal.example")) {
            return _88SkinList;
        }

        if (domain.endsWith("111.com") || domain.endsWith("alpha.testhost.example")) {
            return _111SkinList;
        }

        if (domain.endsWith("email.cn") || domain.endsWith("beta.testhost.example")) {
            return _emailSkinList;
        }

        // Any value that matches none of the suffixes also gets the first list.
        return _88SkinList;
    }

    /**
     * Uses the default account's email, so the chosen list follows whichever account is currently
     * the default.
     */
    public ArrayList<Skin> getSkinList() {
        return getSkinList(getCurrentDomain());
    }

    /**
     * Returns "" when there is no default account or it has no user info, which sends getSkinList
     * to the first list. If getEmail returns null, the isEmpty checks in callers still treat it as
     * empty.
     */
    private String getCurrentDomain() {
        String userName = "";
        Account defaultAccount = AccountStore.getDefaultAccount();
        if (defaultAccount != null && defaultAccount.getUserInfo() != null) {
            userName = defaultAccount.getUserInfo().getEmail();
        }
        return userName;
    }

    /**
     * Returns the 1-based skin position. There is no upper bound check. For example, skinID 3 on
     * an account in the second group gives index 3, and callers read _111SkinList.get(2), the
     * shared blue skin.
     */
    public int getCurrentSkinThemeIndex() {
        if (AccountStore.getDefaultAccount() == null) {
            // Without a default account the first skin of the list is used.
            return 1;
        }
        skinConfig = AccountStore.getDefaultAccount().skinID;
        // Zero or negative ids are clamped to 1 so the callers' index minus one never goes below
        // 0.
        if (skinConfig <= 0) {
            skinConfig = 1;
        }

        return skinConfig;
    }

    /**
     * 修改图标颜色
     *
     * @param imageView
     */
    public void changeImageColor(int color, ImageView... imageView) {
        // setColorFilter(int) tints each image with the color using SRC_ATOP. An empty argument
        // list does nothing, and a null element throws NullPointerException, which is caught here
        // after the images before it were already tinted.
        try {
            for (ImageView image : imageView) {
                image.setColorFilter(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the current skin's title bar drawable id through the context's Resources and sets
     * it as the view background. The lookup is unguarded, so an out-of-range skinID throws here.
     */
    public void setTitleBarBackgroundColor(Context context, View view) {
        int titleBarBackgroundColor = getCurrentTitleBarBackgroundColor();
        view.setBackground(context.getResources().getDrawable(titleBarBackgroundColor));
    }

    /**
     * This getter and the four after it have no try/catch, so an index past the end of the
     * selected list reaches the caller as IndexOutOfBoundsException.
     */
    public int getCurrentTTagBackgroundColor() {
        return getSkinList().get(getCurrentSkinThemeIndex() - 1).tagBackgroundColor;
    }

    public int getCurrentTitleBarBackgroundColor() {
        return getSkinList().get(getCurrentSkinThemeIndex() - 1).titleBarBackgroundColor;
    }

    public int getCurrentItemSelectBackgroundColor() {
        return getSkinList().get(getCurrentSkinThemeIndex() - 1).itemSelectBackgroundColor;
    }

    public int getComposeSelectBackgroundColor() {
        return getSkinList().get(getCurrentSkinThemeIndex() - 1).composeSelectBackgroundColor;
    }

    public int getComposeNormalBackgroundColor() {
        return getSkinList().get(getCurrentSkinThemeIndex() - 1).composeNormalBackgroundColor;
    }

    /**
     * Passes the color resource id from getStatusColor, not a resolved color value, to
     * StatusBarUtil.
     */
    public void setStatusColors(Activity activity) {
        StatusBarUtil.setStatusBarColor(activity, getStatusColor());
    }

    /**
     * Falls back to colorLightGray, the same id the write skin uses, when the lookup throws.
     */
    public int getStatusColor() {
        try {
            return getSkinList().get(getCurrentSkinThemeIndex() - 1).statusColor;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return R.color.colorLightGray;
    }

    /**
     * Returns white only for the list's white-style slot. For the first domain group that is index
     * 1 (write). For any other non-empty domain it is index 2, which is _111white in the second
     * list and emailwhite in the email list. Every other case, including an empty domain, uses
     * getStatusColor.
     */
    public int getMineFragmentStatusColor() {
        String currentDomain = getCurrentDomain();
        if (TextUtils.isEmpty(currentDomain)) {
            return getStatusColor();
        }

        if (currentDomain.endsWith("88.com") || currentDomain.endsWith("corp.internal.example")) {
            if (1 == getCurrentSkinThemeIndex()) {
                return R.color.white;
            }
        } else if (2 == getCurrentSkinThemeIndex()) {
            return R.color.white;
        }

        return getStatusColor();
    }

    /**
     * Parses the skin's black field. Any exception from the lookup or the parse falls back to
     * element 0 of _88BlackColors.
     */
    public int getCurrentSkinThemeBlackColor() {
        try {
            return Color.parseColor(getSkinList().get(getCurrentSkinThemeIndex() - 1).black);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Color.parseColor(_88BlackColors[0]);
    }

    /**
     * Fallback literal equals element 0 of _88BlackColors, so both black-style getters fail to the
     * same color.
     */
    public int getCurrentSkinThemeOtherColor() {
        try {
            return Color.parseColor(getSkinList().get(getCurrentSkinThemeIndex() - 1).otherColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Color.parseColor("#111112");
    }

    /**
     * Parsed mainColor, with element 0 of _88MainColors as fallback. Compare
     * getCurrentSkinThemeMainColorString, which reads a different field.
     */
    public int getCurrentSkinThemeMainColor() {
        try {
            return Color.parseColor(getSkinList().get(getCurrentSkinThemeIndex() - 1).mainColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Color.parseColor(_88MainColors[0]);
    }

    /**
     * Parsed eight-digit color that keeps its 0x4C alpha byte in the returned int.
     */
    public int getCurrentSkinThemeAlphaMainColor() {
        try {
            return Color.parseColor(getSkinList().get(getCurrentSkinThemeIndex() - 1).alphaMainColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Color.parseColor(_88AlphaMainColors[0]);
    }

    /**
     * Returns the raw string without parsing, so only a lookup failure reaches the catch. The
     * fallback is the unparsed element 0 of _88MainColors.
     */
    public String getCurrentSkinThemeMainColorString() {
        try {
            return getSkinList().get(getCurrentSkinThemeIndex() - 1).stringMainColor;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return _88MainColors[0];
    }

    /**
     * Returns a parsed int from stringSpecialColor. On failure it uses element 0 of
     * _88DarkGrayColors, not a special-color value.
     */
    public int getCurrentSkinThemeSpecialColorString() {
        try {
            return Color.parseColor(getSkinList().get(getCurrentSkinThemeIndex() - 1).stringSpecialColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Color.parseColor(_88DarkGrayColors[0]);
    }

    /**
     * Returns the stored int directly, so no parse can fail and only an index error triggers the
     * fallback.
     */
    public int getCurrentSkinThemeMainHexColor() {
        try {
            return getSkinList().get(getCurrentSkinThemeIndex() - 1).hexMainColor;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return _88MainHexColors[0];
    }

    /**
     * Parsed darkGray. Several skins store this as eight digits with alpha byte 0xB3, which
     * parseColor keeps.
     */
    public int getCurrentSkinThemeDarkGrayColor() {
        try {
            return Color.parseColor(getSkinList().get(getCurrentSkinThemeIndex() - 1).darkGray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Color.parseColor(_88DarkGrayColors[0]);
    }

    public int getCurrentSkinThemeMediumGrayColor() {
        try {
            return Color.parseColor(getSkinList().get(getCurrentSkinThemeIndex() - 1).mediumGray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Color.parseColor(_88MediumGrayColors[0]);
    }

    /**
     * Drawable resource id. The fallback is bg_common_selector_btn, the value the write skin uses.
     */
    public int getCommonBtnBackgroundWithDisable() {
        try {
            return getSkinList().get(getCurrentSkinThemeIndex() - 1).commonBtnBackgroundWithDisable;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return R.drawable.bg_common_selector_btn;
    }

    /**
     * Color resource id. The fallback is the write skin's common_button_font_color.
     */
    public int getCommonButtonTextColor() {
        try {
            return getSkinList().get(getCurrentSkinThemeIndex() - 1).commonButtonTextColor;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return R.color.common_button_font_color;
    }

    /**
     * Parsed commonTextColor, with a fixed literal as fallback.
     */
    public int getCommonTextColor() {
        try {
            return Color.parseColor(getSkinList().get(getCurrentSkinThemeIndex() - 1).commonTextColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Color.parseColor("#ffffff");
    }

    /**
     * Unguarded like the other calendar drawable getters, so an out-of-range skinID throws to the
     * caller.
     */
    public int getCalendarBackTodayBackgroundColor() {
        return getSkinList().get(getCurrentSkinThemeIndex() - 1).calendarBackToday;
    }

    public int getCalendarSelectBackgroundColor() {
        return getSkinList().get(getCurrentSkinThemeIndex() - 1).calendarSelectBackground;
    }

    public int getCalendarTodayUnSelectBackgroundColor() {
        return getSkinList().get(getCurrentSkinThemeIndex() - 1).calendarTodayUnSelectBackground;
    }

    /**
     * Reads the string field and returns a parsed color int. It differs from
     * getCalendarTodayUnSelectBackgroundColor, which returns a drawable id. The fallback is
     * element 0 of _88BlackColors.
     */
    public int getCalendarTodayUnSelectBackground() {
        try {
            return Color.parseColor(getSkinList().get(getCurrentSkinThemeIndex() - 1).calendarTodayUnSelectBackgroundString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Color.parseColor(_88BlackColors[0]);
    }

    /**
     * Falls back to element 0 of _88BlackColors, although the write skin itself stores a different
     * commonBtnTextColor.
     */
    public int getCommonBtnTextColor() {
        try {
            return Color.parseColor(getSkinList().get(getCurrentSkinThemeIndex() - 1).commonBtnTextColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Color.parseColor(_88BlackColors[0]);
    }

    public int getCalendarListIconSelectBackgroundColor() {
        return getSkinList().get(getCurrentSkinThemeIndex() - 1).calendarListIconSelectBackground;
    }

    /**
     * Applies the skin before posting the event, so subscribers to ChangeAccountAndSkinEvent
     * already see the new skin. The lookup is unguarded and throws on an out-of-range skinID.
     */
    public void changeAccountAndSkin() {
        String skin = getSkinList().get(getCurrentSkinThemeIndex() - 1).extensionsName;
        if ("write".equals(skin)) {
            SkinCompatManager.getInstance().restoreDefaultTheme();
        } else {
            // Non-default skins pass their extensionsName, the same suffix that ends this class's
            // per-skin resource names, for example "purple" with main_gradient_bg_purple.
            SkinCompatManager.getInstance().loadSkin(skin, 1); // 后缀加载
        }

        RxBus.get().post(new ChangeAccountAndSkinEvent());
    }

    /**
     * Returns true when the current skin is one of the three white-style skins, whatever color is
     * passed. Otherwise it is true only when the argument equals the int value of
     * R.color.actionBar_background, a resource id.
     */
    public boolean isLightColor(int color) {
        String skin = getSkinList().get(getCurrentSkinThemeIndex() - 1).extensionsName;
        return "write".equals(skin) ||
                "111white".equals(skin) ||
                "emailwhite".equals(skin) ||
                R.color.actionBar_background == color;
    }

    /**
     * setSystemUiVisibility replaces the decor view's whole flag set, so any flags set earlier are
     * cleared and only the light-status-bar flag, which draws dark status bar icons, remains.
     */
    public void changeStatusTextColor(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
