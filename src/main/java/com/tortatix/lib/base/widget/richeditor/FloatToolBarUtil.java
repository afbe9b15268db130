/*
 * Drives a two-row floating formatting toolbar for a RichEditor. The main row holds font style,
 * feedback, timer send, encrypt and contact; the sub-row holds size, color, bold, bullets,
 * numbers, center and confirm. attachToolbarItemListener2Editor finds every button in the given
 * toolbar layout and wires its click handler, so it has to run before any other public method
 * touches the buttons. Clicks either call editor formatting methods or swap rows and pickers
 * through ObjectAnimator sets, while boolean flags record which row or picker is open so toggle
 * buttons know which way to go. Editor focus and decoration callbacks flow back to show buttons
 * and set selected states and colors.
 */
package com.tortatix.lib.base.widget.richeditor;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.manager.ChangeSkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Instance state belongs to one toolbar; only the cached screen height is static and shared by
 * every instance.
 */
public class FloatToolBarUtil {

    /**
     * Item ids passed as the first argument to onStateChangeListener; FEEDBACK, TIMER, ENCRYPT and
     * CONTACT are the ones reported by the perform methods in this class.
     */
    public final static int TOOLBAR_ITEM_FONT = 0;
    public final static int TOOLBAR_ITEM_FEEDBACK = 1;
    public final static int TOOLBAR_ITEM_TIMER = 2;
    public final static int TOOLBAR_ITEM_ENCRYPT = 3;
    public final static int TOOLBAR_ITEM_CONTACT = 4;
    /**
     * Activity used for the display size in the constructor and for resolving framework color
     * resources in the swatch click handlers.
     */
    private Activity mcontext;
    /**
     * Display height in pixels, static so the window manager is queried only while it is still 0,
     * that is by the first instance; later instances keep that value even when built in another
     * Activity.
     */
    private static int height = 0;
    /**
     * Currently chosen size, one of FONT_SIZE_*; starts at 2 (FONT_SIZE_MEDIUM) and is read only
     * to mark the selected option when the size picker opens.
     */
    private int fontSize = 2;
    /**
     * Currently chosen color, one of FONT_COLOR_*; starts at 1 (FONT_COLOR_BLACK) and decides
     * which swatch is marked selected when the color picker opens.
     */
    private int fontColor = 1;
    /**
     * Values stored in fontSize; fontSize itself is never sent to the editor, because the click
     * handlers translate each choice to editor sizes 2, 4 and 6.
     */
    public static final int FONT_SIZE_SMALL = 1, FONT_SIZE_MEDIUM = 2, FONT_SIZE_LARGE = 3;
    /**
     * Values stored in fontColor to remember the last swatch; the editor receives Android color
     * resources, not these numbers.
     */
    public static final int FONT_COLOR_BLACK = 1, FONT_COLOR_GRAY = 2, FONT_COLOR_RED = 3, FONT_COLOR_BLUE = 4, FONT_COLOR_GREEN = 5;
    private boolean isEditorFocus = false;
    /**
     * True while the formatting sub-row is shown in place of the main row; initToolBarStatus reads
     * it to decide whether a focus change must slide back to the main row.
     */
    private boolean isSubMenuOpen = false;
    /**
     * The size and color buttons act as toggles on these flags: their handlers open the picker
     * when the flag is false and close it when true.
     */
    private boolean isFontSizeOpen = false;
    private boolean isFontColorOpen = false;
    /**
     * Optional receiver for main-row changes; every perform method checks it for null, so leaving
     * it unset just drops the notifications.
     */
    private OnMenuItemClickListener onClickListener;
    private ViewTreeObserver.OnGlobalLayoutListener listener;
    /**
     * Root toolbar layout passed to attachToolbarItemListener2Editor; both rows and all buttons
     * are looked up inside it.
     */
    private View toolBar;
    /**
     * The two rows that swap places vertically; the height of their parent layout sets how far
     * they slide.
     */
    View mainMenu, subMenu;
    ImageView fontStyleButton;
    ImageView feedBackButton, onTimerSendButton, encryptButton, contactButton;

    /**
     * Sub-row button that returns to the main row.
     */
    ImageView confirmButton;
    View fontSizeButton, fontColorButton;
    ImageView fontBold, listBullets, listNumber, alignCenter;
    /**
     * Size choices, GONE until showFontSizeMenu makes them visible.
     */
    View fontSmall, fontMedium, fontLarge;
    /**
     * Color swatches, GONE until showFontColorMenu makes them visible.
     */
    View fontColorBlack, fontColorGray, fontColorRed, fontColorBlue, fontColorGreen;

    /**
     * Replaces any previous listener; passing null stops notifications.
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onClickListener = listener;
    }

    /**
     * Feedback is the only main-row toggle that flips its own selected state on click; it recolors
     * from the new state, then reports that state.
     */
    private void performFeedBackAction() {
        feedBackButton.setSelected(!feedBackButton.isSelected());
        changeSkinFeedBack(feedBackButton.isSelected(), feedBackButton);
        if (onClickListener != null) {
            onClickListener.onStateChangeListener(TOOLBAR_ITEM_FEEDBACK, feedBackButton.isSelected());
        }
    }

    /**
     * Does not flip the button: it reports the selected state last set during attach or by
     * updateOntimeSendItemStatus, so the caller decides the new state and pushes it back.
     */
    private void performOntimerSendAction() {
        if (onClickListener != null) {
            onClickListener.onStateChangeListener(TOOLBAR_ITEM_TIMER, onTimerSendButton.isSelected());
        }
    }

    /**
     * Like the timer action, reports the current encrypt state unchanged; updateEncryptItemStatus
     * is what changes it.
     */
    private void performEncryptAction() {
        if (onClickListener != null) {
            onClickListener.onStateChangeListener(TOOLBAR_ITEM_ENCRYPT, encryptButton.isSelected());
        }
    }

    /**
     * Reports contactButton's selected state, which this class never sets, so the boolean is
     * whatever the view already carries.
     */
    private void performInsertContactAction() {
        if (onClickListener != null) {
            onClickListener.onStateChangeListener(TOOLBAR_ITEM_CONTACT, contactButton.isSelected());
        }
    }

    /**
     * Callback for main-row items; item is one of the TOOLBAR_ITEM_* ids and selected is the
     * button's selected state at click time.
     */
    public interface OnMenuItemClickListener {
        void onStateChangeListener(int item, boolean selected);
    }

    /**
     * Only keeps the Activity and fills the static screen height; no views exist yet, and they are
     * assigned by attachToolbarItemListener2Editor.
     */
    public FloatToolBarUtil(Activity context) {
        mcontext = context;
        if (height == 0) {
            Display display = context.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        }
    }

    /**
     * Swaps to the formatting row in one 300 ms set. The main row slides up by its own bottom
     * coordinate while fading out, and the sub-row rises from the parent's height to its laid-out
     * position while fading in. For example, with a 120 px parent and a main row whose bottom is
     * 120, the main row moves 0 to -120 and the sub-row 120 to 0.
     */
    private void showFontStyleMenuBar() {
        // Set before animating so a focus change during the animation already sees the sub-row as
        // open.
        isSubMenuOpen = true;
        ViewGroup rootLayout = (ViewGroup) mainMenu
                .getParent();
        int distance = rootLayout.getHeight();
        Log.e("FloatToolBarUtil", "distance:" + distance + ", height=" + rootLayout.getHeight() + ", top=" + rootLayout.getTop());
        ObjectAnimator animator_back = ObjectAnimator.ofFloat(mainMenu,
                "translationY", 0, -mainMenu.getBottom());
        ObjectAnimator animator_back_alpha = ObjectAnimator.ofFloat(mainMenu,
                "alpha", 1, 0);
        ObjectAnimator animator = ObjectAnimator.ofFloat(subMenu,
                "translationY", distance, 0);
        ObjectAnimator animator_alpha = ObjectAnimator.ofFloat(subMenu,
                "alpha", 0, 1);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animator_back, animator, animator_back_alpha,
                animator_alpha);
        animSet.setDuration(300);
        animSet.start();
    }

    /**
     * Opens the size picker in place of the other sub-row buttons: visibility is switched first,
     * then every animator runs together for 500 ms with deceleration. Offsets are parent-width
     * fractions using integer division. For width 600 the three choices start at -100, -200 and
     * -300 and slide to 0, while the color, bold, bullets, numbers and center buttons slide from 0
     * to -120, -240, -360, -480 and -600 as they fade out.
     */
    private void showFontSizeMenu() {
        ViewGroup rootLayout = (ViewGroup) subMenu
                .getParent();
        int width = rootLayout.getWidth();
        isFontSizeOpen = true;
        fontColorButton.setVisibility(View.GONE);
        fontBold.setVisibility(View.GONE);
        listBullets.setVisibility(View.GONE);
        listNumber.setVisibility(View.GONE);
        alignCenter.setVisibility(View.GONE);
        fontSmall.setVisibility(View.VISIBLE);
        fontMedium.setVisibility(View.VISIBLE);
        fontLarge.setVisibility(View.VISIBLE);

        // Marks exactly one size option from fontSize; any value other than small or medium,
        // including an unexpected one, selects large.
        if (fontSize == FONT_SIZE_SMALL) {
            fontSmall.setSelected(true);
            fontMedium.setSelected(false);
            fontLarge.setSelected(false);
        } else if (fontSize == FONT_SIZE_MEDIUM) {
            fontSmall.setSelected(false);
            fontMedium.setSelected(true);
            fontLarge.setSelected(false);
        } else {
            fontSmall.setSelected(false);
            fontMedium.setSelected(false);
            fontLarge.setSelected(true);
        }

        // Translation and alpha animators for incoming and outgoing views are gathered in one list
        // so playTogether starts them at the same moment.
        List<Animator> rollIn = new ArrayList<>();
        ObjectAnimator animator_font_small = ObjectAnimator.ofFloat(fontSmall,
                "translationX", -width * 1 / 6, 0);
        ObjectAnimator animator_font_middle = ObjectAnimator.ofFloat(fontMedium,
                "translationX", -width * 1 / 3, 0);
        ObjectAnimator animator_font_big = ObjectAnimator.ofFloat(fontLarge,
                "translationX", -width * 1 / 2, 0);
        rollIn.add(animator_font_small);
        rollIn.add(animator_font_middle);
        rollIn.add(animator_font_big);
        ObjectAnimator animator_front_color = ObjectAnimator.ofFloat(fontColorButton,
                "translationX", 0, -width * 1 / 5);
        ObjectAnimator animator_font_bold = ObjectAnimator.ofFloat(fontBold,
                "translationX", 0, -width * 2 / 5);
        ObjectAnimator animator_list_bullets = ObjectAnimator.ofFloat(listBullets,
                "translationX", 0, -width * 3 / 5);
        ObjectAnimator animator_list_number = ObjectAnimator.ofFloat(listNumber,
                "translationX", 0, -width * 4 / 5);
        ObjectAnimator animator_align_center = ObjectAnimator.ofFloat(alignCenter,
                "translationX", 0, -width);
        rollIn.add(animator_front_color);
        rollIn.add(animator_font_bold);
        rollIn.add(animator_list_bullets);
        rollIn.add(animator_list_number);
        rollIn.add(animator_align_center);

        ObjectAnimator animator_font_small_alpha = ObjectAnimator.ofFloat(fontSmall,
                "alpha", 0, 1);
        ObjectAnimator animator_font_middle_alpha = ObjectAnimator.ofFloat(fontMedium,
                "alpha", 0, 1);
        ObjectAnimator animator_font_big_alpha = ObjectAnimator.ofFloat(fontLarge,
                "alpha", 0, 1);
        rollIn.add(animator_font_small_alpha);
        rollIn.add(animator_font_middle_alpha);
        rollIn.add(animator_font_big_alpha);

        ObjectAnimator animator_bullets_alpha = ObjectAnimator.ofFloat(fontColorButton,
                "alpha", 1, 0);
        ObjectAnimator animator_alpha_center_k = ObjectAnimator.ofFloat(fontBold,
                "alpha", 1, 0);
        ObjectAnimator animator_alpha_center_r = ObjectAnimator.ofFloat(listBullets,
                "alpha", 1, 0);
        ObjectAnimator animator_alpha_score = ObjectAnimator.ofFloat(listNumber,
                "alpha", 1, 0);
        ObjectAnimator animator_alpha_star = ObjectAnimator.ofFloat(alignCenter,
                "alpha", 1, 0);
        rollIn.add(animator_bullets_alpha);
        rollIn.add(animator_alpha_center_k);
        rollIn.add(animator_alpha_center_r);
        rollIn.add(animator_alpha_score);
        rollIn.add(animator_alpha_star);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(rollIn);
        // The size picker alone uses 500 ms; the other picker transitions use 300 ms.
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.setDuration(500);
        animSet.start();
    }

    /**
     * Closes the color picker and restores the regular sub-row. Size, bold, bullets, numbers and
     * center become visible and move back to 0 while fading in, and the five swatches become GONE
     * and move left while fading out. With width 500, fontColorButton returns from -100, bold from
     * 200, bullets from 300, numbers from 400 and center from 500.
     */
    private void hideFontColorMenu() {
        ViewGroup rootLayout = (ViewGroup) subMenu
                .getParent();
        int width = rootLayout.getWidth();
        // Cleared at the start so the color button's toggle opens the picker on its next click
        // even while this animation is still running.
        isFontColorOpen = false;
        fontSizeButton.setVisibility(View.VISIBLE);
        fontBold.setVisibility(View.VISIBLE);
        listBullets.setVisibility(View.VISIBLE);
        listNumber.setVisibility(View.VISIBLE);
        alignCenter.setVisibility(View.VISIBLE);
        fontColorBlack.setVisibility(View.GONE);
        fontColorGray.setVisibility(View.GONE);
        fontColorRed.setVisibility(View.GONE);
        fontColorBlue.setVisibility(View.GONE);
        fontColorGreen.setVisibility(View.GONE);

        List<Animator> rollOut = new ArrayList<>();
        ObjectAnimator animator_font_colorblack = ObjectAnimator.ofFloat(fontColorBlack,
                "translationX", 0, -width * 1 / 5);
        ObjectAnimator animator_font_colorgray = ObjectAnimator.ofFloat(fontColorGray,
                "translationX", 0, -width * 2 / 5);
        ObjectAnimator animator_font_colorred = ObjectAnimator.ofFloat(fontColorRed,
                "translationX", 0, -width * 3 / 5);
        ObjectAnimator animator_font_colorblue = ObjectAnimator.ofFloat(fontColorBlue,
                "translationX", 0, -width * 4 / 5);
        ObjectAnimator animator_font_colorgreen = ObjectAnimator.ofFloat(fontColorGreen,
                "translationX", 0, -width);
        rollOut.add(animator_font_colorblack);
        rollOut.add(animator_font_colorgray);
        rollOut.add(animator_font_colorred);
        rollOut.add(animator_font_colorblue);
        rollOut.add(animator_font_colorgreen);

        // fontSizeButton animates from 0 to 0, so here it only fades in and has no horizontal
        // travel.
        ObjectAnimator animator_front_color = ObjectAnimator.ofFloat(fontSizeButton,
                "translationX", 0, 0);
        ObjectAnimator animator_font_color = ObjectAnimator.ofFloat(fontColorButton,
                "translationX", -width * 1 / 5, 0);
        ObjectAnimator animator_font_bold = ObjectAnimator.ofFloat(fontBold,
                "translationX", width * 2 / 5, 0);
        ObjectAnimator animator_list_bullets = ObjectAnimator.ofFloat(listBullets,
                "translationX", width * 3 / 5, 0);
        ObjectAnimator animator_list_number = ObjectAnimator.ofFloat(listNumber,
                "translationX", width * 4 / 5, 0);
        ObjectAnimator animator_align_center = ObjectAnimator.ofFloat(alignCenter,
                "translationX", width, 0);
        rollOut.add(animator_front_color);
        rollOut.add(animator_font_color);
        rollOut.add(animator_font_bold);
        rollOut.add(animator_list_bullets);
        rollOut.add(animator_list_number);
        rollOut.add(animator_align_center);

        ObjectAnimator animator_colorblack_alpha = ObjectAnimator.ofFloat(fontColorBlack,
                "alpha", 1, 0);
        ObjectAnimator animator_colorgray_alpha = ObjectAnimator.ofFloat(fontColorGray,
                "alpha", 1, 0);
        ObjectAnimator animator_colorred_alpha = ObjectAnimator.ofFloat(fontColorRed,
                "alpha", 1, 0);
        ObjectAnimator animator_colorblue_alpha = ObjectAnimator.ofFloat(fontColorBlue,
                "alpha", 1, 0);
        ObjectAnimator animator_colorgreen_alpha = ObjectAnimator.ofFloat(fontColorGreen,
                "alpha", 1, 0);
        rollOut.add(animator_colorblack_alpha);
        rollOut.add(animator_colorgray_alpha);
        rollOut.add(animator_colorred_alpha);
        rollOut.add(animator_colorblue_alpha);
        rollOut.add(animator_colorgreen_alpha);

        ObjectAnimator animator_fontsize_alpha = ObjectAnimator.ofFloat(fontSizeButton,
                "alpha", 0, 1);
        ObjectAnimator animator_alpha_center_k = ObjectAnimator.ofFloat(fontBold,
                "alpha", 0, 1);
        ObjectAnimator animator_alpha_center_r = ObjectAnimator.ofFloat(listBullets,
                "alpha", 0, 1);
        ObjectAnimator animator_alpha_score = ObjectAnimator.ofFloat(listNumber,
                "alpha", 0, 1);
        ObjectAnimator animator_alpha_star = ObjectAnimator.ofFloat(alignCenter,
                "alpha", 0, 1);
        rollOut.add(animator_fontsize_alpha);
        rollOut.add(animator_alpha_center_k);
        rollOut.add(animator_alpha_center_r);
        rollOut.add(animator_alpha_score);
        rollOut.add(animator_alpha_star);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(rollOut);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.setDuration(300);
        animSet.start();
    }

    /**
     * Opens the color picker in a 300 ms decelerating set. The five swatches appear and slide in
     * from the left, and fontColorButton slides from width/5 back to 0. Meanwhile the size, bold,
     * bullets, numbers and center buttons fade out and slide away. With width 600, gray, red and
     * blue start at -100, -200 and -300, green at -600 and black at 0, so black only fades in.
     */
    private void showFontColorMenu() {
        ViewGroup rootLayout = (ViewGroup) subMenu
                .getParent();
        int width = rootLayout.getWidth();
        isFontColorOpen = true;
        fontSizeButton.setVisibility(View.GONE);
        fontBold.setVisibility(View.GONE);
        listBullets.setVisibility(View.GONE);
        listNumber.setVisibility(View.GONE);
        alignCenter.setVisibility(View.GONE);
        fontColorBlack.setVisibility(View.VISIBLE);
        fontColorGray.setVisibility(View.VISIBLE);
        fontColorRed.setVisibility(View.VISIBLE);
        fontColorBlue.setVisibility(View.VISIBLE);
        fontColorGreen.setVisibility(View.VISIBLE);
        // Selects exactly one swatch from fontColor; anything that is not black, gray, red or blue
        // falls through to green.
        if (fontColor == FONT_COLOR_BLACK) {
            fontColorBlack.setSelected(true);
            fontColorGray.setSelected(false);
            fontColorRed.setSelected(false);
            fontColorGreen.setSelected(false);
            fontColorBlue.setSelected(false);
        } else if (fontColor == FONT_COLOR_GRAY) {
            fontColorBlack.setSelected(false);
            fontColorGray.setSelected(true);
            fontColorRed.setSelected(false);
            fontColorGreen.setSelected(false);
            fontColorBlue.setSelected(false);
        } else if (fontColor == FONT_COLOR_RED) {
            fontColorBlack.setSelected(false);
            fontColorGray.setSelected(false);
            fontColorRed.setSelected(true);
            fontColorGreen.setSelected(false);
            fontColorBlue.setSelected(false);
        } else if (fontColor == FONT_COLOR_BLUE) {
            fontColorBlack.setSelected(false);
            fontColorGray.setSelected(false);
            fontColorRed.setSelected(false);
            fontColorGreen.setSelected(false);
            fontColorBlue.setSelected(true);
        } else {
            fontColorBlack.setSelected(false);
            fontColorGray.setSelected(false);
            fontColorRed.setSelected(false);
            fontColorGreen.setSelected(true);
            fontColorBlue.setSelected(false);
        }
        List<Animator> rollIn = new ArrayList<>();
        ObjectAnimator animator_font_color = ObjectAnimator.ofFloat(fontColorButton,
                "translationX", width * 1 / 5, 0);
        ObjectAnimator animator_font_colorblack = ObjectAnimator.ofFloat(fontColorBlack,
                "translationX", 0, 0);
        ObjectAnimator animator_font_colorgray = ObjectAnimator.ofFloat(fontColorGray,
                "translationX", -width * 1 / 6, 0);
        ObjectAnimator animator_font_colorred = ObjectAnimator.ofFloat(fontColorRed,
                "translationX", -width * 2 / 6, 0);
        ObjectAnimator animator_font_colorblue = ObjectAnimator.ofFloat(fontColorBlue,
                "translationX", -width * 3 / 6, 0);
        ObjectAnimator animator_font_colorgreen = ObjectAnimator.ofFloat(fontColorGreen,
                "translationX", -width, 0);
        rollIn.add(animator_font_color);
        rollIn.add(animator_font_colorblack);
        rollIn.add(animator_font_colorgray);
        rollIn.add(animator_font_colorred);
        rollIn.add(animator_font_colorblue);
        rollIn.add(animator_font_colorgreen);

        // fontSizeButton moves left by a fifth of the width while bold, bullets, numbers and
        // center move right by 2/5 up to the full width, so the outgoing buttons spread both ways.
        ObjectAnimator animator_front_color = ObjectAnimator.ofFloat(fontSizeButton,
                "translationX", 0, -width * 1 / 5);
        ObjectAnimator animator_font_bold = ObjectAnimator.ofFloat(fontBold,
                "translationX", 0, width * 2 / 5);
        ObjectAnimator animator_list_bullets = ObjectAnimator.ofFloat(listBullets,
                "translationX", 0, width * 3 / 5);
        ObjectAnimator animator_list_number = ObjectAnimator.ofFloat(listNumber,
                "translationX", 0, width * 4 / 5);
        ObjectAnimator animator_align_center = ObjectAnimator.ofFloat(alignCenter,
                "translationX", 0, width);
        rollIn.add(animator_front_color);
        rollIn.add(animator_font_bold);
        rollIn.add(animator_list_bullets);
        rollIn.add(animator_list_number);
        rollIn.add(animator_align_center);

        ObjectAnimator animator_colorblack_alpha = ObjectAnimator.ofFloat(fontColorBlack,
                "alpha", 0, 1);
        ObjectAnimator animator_colorgray_alpha = ObjectAnimator.ofFloat(fontColorGray,
                "alpha", 0, 1);
        ObjectAnimator animator_colorred_alpha = ObjectAnimator.ofFloat(fontColorRed,
                "alpha", 0, 1);
        ObjectAnimator animator_colorblue_alpha = ObjectAnimator.ofFloat(fontColorBlue,
                "alpha", 0, 1);
        ObjectAnimator animator_colorgreen_alpha = ObjectAnimator.ofFloat(fontColorGreen,
                "alpha", 0, 1);
        rollIn.add(animator_colorblack_alpha);
        rollIn.add(animator_colorgray_alpha);
        rollIn.add(animator_colorred_alpha);
        rollIn.add(animator_colorblue_alpha);
        rollIn.add(animator_colorgreen_alpha);

        ObjectAnimator animator_fontsize_alpha = ObjectAnimator.ofFloat(fontSizeButton,
                "alpha", 1, 0);
        ObjectAnimator animator_alpha_center_k = ObjectAnimator.ofFloat(fontBold,
                "alpha", 1, 0);
        ObjectAnimator animator_alpha_center_r = ObjectAnimator.ofFloat(listBullets,
                "alpha", 1, 0);
        ObjectAnimator animator_alpha_score = ObjectAnimator.ofFloat(listNumber,
                "alpha", 1, 0);
        ObjectAnimator animator_alpha_star = ObjectAnimator.ofFloat(alignCenter,
                "alpha", 1, 0);
        rollIn.add(animator_fontsize_alpha);
        rollIn.add(animator_alpha_center_k);
        rollIn.add(animator_alpha_center_r);
        rollIn.add(animator_alpha_score);
        rollIn.add(animator_alpha_star);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(rollIn);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.setDuration(300);
        animSet.start();
    }

    /**
     * Closes the size picker and restores the regular sub-row. Color, bold, bullets, numbers and
     * center become visible and slide from width/5, 2/5, 3/5, 4/5 and the full width back to 0
     * while fading in. The three size choices become GONE and move left while fading out. With
     * width 500 the restored buttons start at 100, 200, 300, 400 and 500.
     */
    private void hideFontSizeMenu() {
        ViewGroup rootLayout = (ViewGroup) subMenu
                .getParent();
        int width = rootLayout.getWidth();
        // Cleared first so the size button's toggle opens the picker on its next click.
        isFontSizeOpen = false;
        fontColorButton.setVisibility(View.VISIBLE);
        fontBold.setVisibility(View.VISIBLE);
        listBullets.setVisibility(View.VISIBLE);
        listNumber.setVisibility(View.VISIBLE);
        alignCenter.setVisibility(View.VISIBLE);
        fontSmall.setVisibility(View.GONE);
        fontMedium.setVisibility(View.GONE);
        fontLarge.setVisibility(View.GONE);

        List<Animator> rollOut = new ArrayList<>();
        ObjectAnimator animator_font_small = ObjectAnimator.ofFloat(fontSmall,
                "translationX", 0, -width * 2 / 5);
        ObjectAnimator animator_font_middle = ObjectAnimator.ofFloat(fontMedium,
                "translationX", 0, -width * 3 / 5);
        ObjectAnimator animator_font_big = ObjectAnimator.ofFloat(fontLarge,
                "translationX", 0, -width * 4 / 5);
        rollOut.add(animator_font_small);
        rollOut.add(animator_font_middle);
        rollOut.add(animator_font_big);

        ObjectAnimator animator_front_color = ObjectAnimator.ofFloat(fontColorButton,
                "translationX", width * 1 / 5, 0);
        ObjectAnimator animator_font_bold = ObjectAnimator.ofFloat(fontBold,
                "translationX", width * 2 / 5, 0);
        ObjectAnimator animator_list_bullets = ObjectAnimator.ofFloat(listBullets,
                "translationX", width * 3 / 5, 0);
        ObjectAnimator animator_list_number = ObjectAnimator.ofFloat(listNumber,
                "translationX", width * 4 / 5, 0);
        ObjectAnimator animator_align_center = ObjectAnimator.ofFloat(alignCenter,
                "translationX", width, 0);
        rollOut.add(animator_front_color);
        rollOut.add(animator_font_bold);
        rollOut.add(animator_list_bullets);
        rollOut.add(animator_list_number);
        rollOut.add(animator_align_center);

        ObjectAnimator animator_font_small_alpha = ObjectAnimator.ofFloat(fontSmall,
                "alpha", 1, 0);
        ObjectAnimator animator_font_middle_alpha = ObjectAnimator.ofFloat(fontMedium,
                "alpha", 1, 0);
        ObjectAnimator animator_font_big_alpha = ObjectAnimator.ofFloat(fontLarge,
                "alpha", 1, 0);
        rollOut.add(animator_font_small_alpha);
        rollOut.add(animator_font_middle_alpha);
        rollOut.add(animator_font_big_alpha);

        ObjectAnimator animator_bullets_alpha = ObjectAnimator.ofFloat(fontColorButton,
                "alpha", 0, 1);
        ObjectAnimator animator_alpha_center_k = ObjectAnimator.ofFloat(fontBold,
                "alpha", 0, 1);
        ObjectAnimator animator_alpha_center_r = ObjectAnimator.ofFloat(listBullets,
                "alpha", 0, 1);
        ObjectAnimator animator_alpha_score = ObjectAnimator.ofFloat(listNumber,
                "alpha", 0, 1);
        ObjectAnimator animator_alpha_star = ObjectAnimator.ofFloat(alignCenter,
                "alpha", 0, 1);
        rollOut.add(animator_bullets_alpha);
        rollOut.add(animator_alpha_center_k);
        rollOut.add(animator_alpha_center_r);
        rollOut.add(animator_alpha_score);
        rollOut.add(animator_alpha_star);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(rollOut);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.setDuration(300);
        animSet.start();
    }

    /**
     * Reverse of showFontStyleMenuBar in 300 ms: the main row drops from minus the parent height
     * to 0 and fades in, while the sub-row slides down by the parent height and fades out. Both
     * distances come from the sub-row parent's height, so with a 120 px parent the main row
     * travels -120 to 0 and the sub-row 0 to 120.
     */
    private void showMainMenuBar() {
        // Cleared before animating so the next focus change does not try to return to the main row
        // again.
        isSubMenuOpen = false;
        int distance = ((ViewGroup) subMenu.getParent()).getHeight();
        ObjectAnimator animator_back = ObjectAnimator.ofFloat(mainMenu, "translationY", -distance, 0);
        ObjectAnimator animator_back_alpha = ObjectAnimator.ofFloat(mainMenu, "alpha", 0, 1);
        ObjectAnimator animator = ObjectAnimator.ofFloat(subMenu, "translationY", 0, distance);
        ObjectAnimator animator_alpha = ObjectAnimator.ofFloat(subMenu, "alpha", 1, 0);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animator_back, animator, animator_back_alpha, animator_alpha);
        animSet.setDuration(300);
        animSet.start();
    }

    /**
     * Mirrors the editor's current decorations on the sub-row buttons. Selected buttons get the
     * skin's main color and unselected ones the fixed color parsed from the hex string, both
     * passed to ChangeSkinManager.changeImageColor.
     */
    private void setEditorDecorationChangedListener(final RichEditor editor) {
        editor.setOnDecorationChangeListener((text, types) -> {
            int currentColor;
            ArrayList<String> typeName = new ArrayList<>();
            // Collected as name strings because the checks below compare against literal names,
            // not enum constants, so a renamed constant would stop matching.
            for (int i = 0; i < types.size(); i++) {
                typeName.add(types.get(i).name());
            }
            // currentColor is reused for each button in turn: it is reassigned in every branch
            // before being applied.
            if (typeName.contains("BOLD")) {
                fontBold.setSelected(true);
                currentColor = ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor();
            } else {
                fontBold.setSelected(false);
                currentColor = Color.parseColor("#111112");
            }
            ChangeSkinManager.getInstance().changeImageColor(currentColor, fontBold);
            // UNDERLINE only sets fontColorButton's selected state; its color is not changed here,
            // and its image is set by the swatch click handlers.
            if (typeName.contains("UNDERLINE")) {
                fontColorButton.setSelected(true);
            } else {
                fontColorButton.setSelected(false);
            }
            if (typeName.contains("JUSTIFYCENTER")) {
                alignCenter.setSelected(true);
                currentColor = ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor();
            } else {
                alignCenter.setSelected(false);
                currentColor = Color.parseColor("#111112");
            }
            ChangeSkinManager.getInstance().changeImageColor(currentColor, alignCenter);
            // Numbered and bulleted lists exclude each other on the toolbar, because selecting one
            // clears and recolors the other. The unordered block runs last, so if both names
            // arrive, bullets end up selected and numbers cleared. For [ORDEREDLIST], numbers are
            // selected and themed and bullets cleared; the second else then clears bullets again
            // with the fixed color.
            if (typeName.contains("ORDEREDLIST")) {
                listNumber.setSelected(true);
                currentColor = ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor();
                listBullets.setSelected(false);
                int currentColor1 = Color.parseColor("#111112");
                ChangeSkinManager.getInstance().changeImageColor(currentColor1, listBullets);

            } else {
                listNumber.setSelected(false);
                currentColor = Color.parseColor("#111112");
            }
            ChangeSkinManager.getInstance().changeImageColor(currentColor, listNumber);

            // For [UNORDEREDLIST] alone, the first else has already cleared numbers; this block
            // clears and recolors them once more before selecting bullets.
            if (typeName.contains("UNORDEREDLIST")) {
                listNumber.setSelected(false);
                int currentColor1 = Color.parseColor("#111112");
                ChangeSkinManager.getInstance().changeImageColor(currentColor1, listNumber);
                listBullets.setSelected(true);
                currentColor = ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor();
            } else {
                listBullets.setSelected(false);
                currentColor = Color.parseColor("#111112");
            }
            ChangeSkinManager.getInstance().changeImageColor(currentColor, listBullets);
        });
    }


    /**
     * 重置工具栏状态
     */
    private void resetToolbar() {
        // Calls clearAnimation on every toolbar view before the visibility reset below.
        mainMenu.clearAnimation();
        fontStyleButton.clearAnimation();
        feedBackButton.clearAnimation();
        onTimerSendButton.clearAnimation();
        encryptButton.clearAnimation();
        contactButton.clearAnimation();
        subMenu.clearAnimation();
        confirmButton.clearAnimation();
        fontSizeButton.clearAnimation();
        fontColorButton.clearAnimation();
        fontBold.clearAnimation();
        listBullets.clearAnimation();
        listNumber.clearAnimation();
        alignCenter.clearAnimation();
        fontSmall.clearAnimation();
        fontMedium.clearAnimation();
        fontLarge.clearAnimation();
        fontColorBlack.clearAnimation();
        fontColorGray.clearAnimation();
        fontColorRed.clearAnimation();
        fontColorBlue.clearAnimation();
        fontColorGreen.clearAnimation();
        // Leaves the sub-row in its default layout: both pickers hidden and the six regular
        // buttons visible.
        fontSmall.setVisibility(View.GONE);
        fontMedium.setVisibility(View.GONE);
        fontLarge.setVisibility(View.GONE);
        fontColorBlack.setVisibility(View.GONE);
        fontColorGray.setVisibility(View.GONE);
        fontColorRed.setVisibility(View.GONE);
        fontColorBlue.setVisibility(View.GONE);
        fontColorGreen.setVisibility(View.GONE);
        fontSizeButton.setVisibility(View.VISIBLE);
        fontColorButton.setVisibility(View.VISIBLE);
        fontBold.setVisibility(View.VISIBLE);
        listBullets.setVisibility(View.VISIBLE);
        listNumber.setVisibility(View.VISIBLE);
        alignCenter.setVisibility(View.VISIBLE);
    }


    /**
     * Driven by the editor's focus listener. Font style and contact buttons are shown only while
     * the editor has focus. When the sub-row is open, focus moving either way slides back to the
     * main row; when it is closed, nothing else happens.
     */
    public void initToolBarStatus(boolean isFocusForRichEditor) {
        fontStyleButton.setVisibility(isFocusForRichEditor ? View.VISIBLE : View.GONE);
        contactButton.setVisibility(isFocusForRichEditor ? View.VISIBLE : View.GONE);
        if (!isSubMenuOpen) {
            return;
        }
        isEditorFocus = isFocusForRichEditor;
        if (isSubMenuOpen) {
            showMainMenuBar();
            return;
        }
        ViewGroup rootLayout = (ViewGroup) subMenu
                .getParent();
        int width = rootLayout.getWidth();
        ObjectAnimator animator_alpha = null;
        ObjectAnimator animator = null;
        if (isFocusForRichEditor) {
            animator = ObjectAnimator.ofFloat(fontStyleButton, "translationX", -width / 4, 0);
            animator_alpha = ObjectAnimator.ofFloat(fontStyleButton, "alpha", 0, 1);
        } else {
            animator = ObjectAnimator.ofFloat(fontStyleButton, "translationX", 0, -width / 4);
            animator_alpha = ObjectAnimator.ofFloat(fontStyleButton, "alpha", 1, 0);
        }
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animator, animator_alpha);
        animSet.setDuration(300);
        animSet.start();
    }

    /**
     * Because performEncryptAction does not flip the button, this is how its selected state and
     * color change after setup; it needs attachToolbarItemListener2Editor to have run so
     * encryptButton is assigned.
     */
    public void updateEncryptItemStatus(boolean on) {
        encryptButton.setSelected(on);
        changeSkinFeedBack(on, encryptButton);
    }

    /**
     * Counterpart for the timer button, whose click handler also leaves its selected state
     * unchanged; requires the buttons to be attached first.
     */
    public void updateOntimeSendItemStatus(boolean on) {
        onTimerSendButton.setSelected(on);
        changeSkinFeedBack(on, onTimerSendButton);
    }


    /**
     * Must run before any other public method, since every button field is assigned here. It looks
     * up both rows and wires the size, color, formatting and main-row handlers. It also seeds
     * feedback, timer and encrypt with the given states and colors and installs the focus and
     * decoration listeners on the editor. The swatch handlers cast fontColorButton to ImageButton,
     * so the layout must use that type for action_fontcolor.
     */
    public void attachToolbarItemListener2Editor(final RichEditor editor, View toolBar, boolean feekBack, boolean isOnTimerSend, boolean isEncrypt) {
        this.toolBar = toolBar;
        View strategyBar = toolBar;
        // Theme color read once here for the confirm button; later colors are read fresh from
        // ChangeSkinManager when applied.
        int currentColor = ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor();
        mainMenu = strategyBar.findViewById(R.id.richeditor_mainmenu);
        subMenu = strategyBar.findViewById(R.id.richeditor_submenu);
        fontStyleButton = mainMenu.findViewById(R.id.action_font);
        feedBackButton = mainMenu.findViewById(R.id.action_feedback);
        onTimerSendButton = mainMenu.findViewById(R.id.action_timer);
        encryptButton = (ImageView) mainMenu.findViewById(R.id.action_encrypt);
        contactButton = mainMenu.findViewById(R.id.action_contact);
        confirmButton = subMenu.findViewById(R.id.action_confirm);
        ChangeSkinManager.getInstance().changeImageColor(currentColor, confirmButton);
        fontSizeButton = subMenu.findViewById(R.id.action_fontsize);
        fontSmall = subMenu.findViewById(R.id.action_fontsize_small);
        fontMedium = subMenu.findViewById(R.id.action_fontsize_middle);
        fontLarge = subMenu.findViewById(R.id.action_fontsize_big);
        // Size choices map FONT_SIZE_SMALL, MEDIUM and LARGE (1, 2, 3) to editor sizes 2, 4 and 6.
        // Each handler stores the choice for the picker's next opening and then closes the picker.
        fontSmall.setOnClickListener(view -> {
            fontSize = FONT_SIZE_SMALL;
            editor.setFontSize(2);
            hideFontSizeMenu();
        });
        fontMedium.setOnClickListener(view -> {
            fontSize = FONT_SIZE_MEDIUM;
            editor.setFontSize(4);
            hideFontSizeMenu();
        });
        fontLarge.setOnClickListener(view -> {
            fontSize = FONT_SIZE_LARGE;
            editor.setFontSize(6);
            hideFontSizeMenu();
        });
        // Color views are looked up in the whole toolbar rather than in subMenu, so their ids only
        // need to be unique within the toolbar.
        fontColorButton = strategyBar.findViewById(R.id.action_fontcolor);
        fontColorButton.setOnClickListener(view -> {
            if (isFontColorOpen) {
                hideFontColorMenu();
            } else {
                showFontColorMenu();
            }
        });

        // Each swatch stores its FONT_COLOR_* value, sends the matching Android framework color
        // resource to the editor, shows the matching underline image on fontColorButton and closes
        // the picker.
        fontColorBlack = strategyBar.findViewById(R.id.action_fontcolor_black);
        fontColorBlack.setOnClickListener(view -> {
            fontColor = FONT_COLOR_BLACK;
            editor.setTextColor(mcontext.getResources().getColor(android.R.color.black));
            ((ImageButton) fontColorButton).setImageResource(R.drawable.richeditor_underline_black);

            hideFontColorMenu();
        });
        fontColorGray = strategyBar.findViewById(R.id.action_fontcolor_gray);
        fontColorGray.setOnClickListener(view -> {
            fontColor = FONT_COLOR_GRAY;
            editor.setTextColor(mcontext.getResources().getColor(android.R.color.darker_gray));
            ((ImageButton) fontColorButton).setImageResource(R.drawable.richeditor_underline_gray);

            hideFontColorMenu();
        });
        fontColorRed = strategyBar.findViewById(R.id.action_fontcolor_red);
        fontColorRed.setOnClickListener(view -> {
            fontColor = FONT_COLOR_RED;
            editor.setTextColor(mcontext.getResources().getColor(android.R.color.holo_red_light));
            ((ImageButton) fontColorButton).setImageResource(R.drawable.richeditor_underline_red);
            hideFontColorMenu();
        });
        fontColorBlue = strategyBar.findViewById(R.id.action_fontcolor_blue);
        fontColorBlue.setOnClickListener(view -> {
            fontColor = FONT_COLOR_BLUE;
            editor.setTextColor(mcontext.getResources().getColor(android.R.color.holo_blue_light));
            ((ImageButton) fontColorButton).setImageResource(R.drawable.richeditor_underline_blue);
            hideFontColorMenu();
        });
        fontColorGreen = strategyBar.findViewById(R.id.action_fontcolor_green);
        fontColorGreen.setOnClickListener(view -> {
            fontColor = FONT_COLOR_GREEN;
            editor.setTextColor(mcontext.getResources().getColor(android.R.color.holo_green_dark));
            ((ImageButton) fontColorButton).setImageResource(R.drawable.richeditor_underline_green);
            hideFontColorMenu();
        });

        fontBold = strategyBar.findViewById(R.id.action_bold);
        listBullets = strategyBar.findViewById(R.id.action_insert_bullets);
        listNumber = strategyBar.findViewById(R.id.action_insert_numbers);
        alignCenter = strategyBar.findViewById(R.id.action_align_center);

        // Initial states come from the caller; each button is colored to match its state before
        // its click handler is attached.
        feedBackButton.setSelected(feekBack);
        changeSkinFeedBack(feekBack, feedBackButton);
        feedBackButton.setOnClickListener(view -> performFeedBackAction());
        onTimerSendButton.setSelected(isOnTimerSend);
        changeSkinFeedBack(isOnTimerSend, onTimerSendButton);
        onTimerSendButton.setOnClickListener(view -> performOntimerSendAction());
        encryptButton.setSelected(isEncrypt);
        changeSkinFeedBack(isEncrypt, encryptButton);
        encryptButton.setOnClickListener(view -> performEncryptAction());
        contactButton.setOnClickListener(view -> performInsertContactAction());

        // Replaces any focus listener already set on the editor; every focus change runs
        // initToolBarStatus.
        editor.setOnFocusChangeListener((view, hasFocus) -> initToolBarStatus(hasFocus));

        fontStyleButton.setOnClickListener(view -> showFontStyleMenuBar());
        confirmButton.setOnClickListener(view -> showMainMenuBar());
        // Toggle whose direction comes from the flag that the show and hide methods set.
        fontSizeButton.setOnClickListener(view -> {
            if (isFontSizeOpen) {
                hideFontSizeMenu();
            } else {
                showFontSizeMenu();
            }
        });
        // Formatting buttons only call the editor; their selected state changes afterwards through
        // the decoration listener.
        fontBold.setOnClickListener(view -> editor.setBold());
        listBullets.setOnClickListener(view -> editor.setBullets());
        listNumber.setOnClickListener(view -> editor.setNumbers());
        // Chooses the alignment from the button's selected state, which the decoration listener
        // sets from JUSTIFYCENTER, so it follows the editor's current alignment rather than the
        // last click.
        alignCenter.setOnClickListener(view -> {
            if (alignCenter.isSelected()) {
                editor.setAlignLeft();
            } else {
                editor.setAlignCenter();
            }
        });
        // Installed last, after every sub-row button field is assigned, because the callback
        // dereferences them.
        setEditorDecorationChangedListener(editor);
    }

    /**
     * Applies the on/off coloring used across the toolbar: the skin main color when on, the fixed
     * hex color otherwise. The parameter shadows the feedBackButton field, so it colors whichever
     * view is passed in, not necessarily the feedback button.
     */
    private void changeSkinFeedBack(boolean feekBack, ImageView feedBackButton) {
        int currentColor = feekBack ? ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor() : Color.parseColor("#111112");
        ChangeSkinManager.getInstance().changeImageColor(currentColor, feedBackButton);
    }


}
