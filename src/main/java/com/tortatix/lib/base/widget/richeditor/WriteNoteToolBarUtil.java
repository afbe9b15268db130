/*
 * Drives a rich-text editor's toolbar. attachToolbarItemListener2Editor looks up the buttons,
 * wires their clicks to a caller-supplied item listener, and on a RichEditor registers a
 * decoration listener so the bold, centre, list and underline buttons follow the formatting the
 * editor reports. Two toggles open sub-menus in place, one with three font sizes and one with five
 * colours. Opening one hides the main buttons, including the other sub-menu's toggle, so taps can
 * open only one sub-menu at a time. Each show or hide method sets visibility at once and then
 * plays one AnimatorSet of slides and fades scaled to the bottom menu's width; the chosen size and
 * colour live in fields and mark the selected option when a sub-menu reopens.
 */
package com.tortatix.lib.base.widget.richeditor;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.manager.ChangeSkinManager;

import java.util.ArrayList;
import java.util.List;

public class WriteNoteToolBarUtil {
    /**
     * Size codes stored in fontSize; showFontSizeMenu marks the large option for any value other
     * than SMALL or MEDIUM.
     */
    public static final int FONT_SIZE_SMALL = 1;
    public static final int FONT_SIZE_MEDIUM = 2;
    public static final int FONT_SIZE_LARGE = 3;
    /**
     * Colour codes stored in fontColor; showFontColorMenu marks green for any value outside 1 to
     * 4.
     */
    public static final int FONT_COLOR_BLACK = 1;
    public static final int FONT_COLOR_GRAY = 2;
    public static final int FONT_COLOR_RED = 3;
    public static final int FONT_COLOR_BLUE = 4;
    public static final int FONT_COLOR_GREEN = 5;
    /**
     * Root view given to attachToolbarItemListener2Editor. The colour, bold, list and centre
     * buttons are searched in it directly, while the confirm button and size controls are searched
     * inside mainMenu.
     */
    private View toolBar;
    View fontSizeButton;
    ImageView fontBold;
    ImageView listBullets;
    ImageView listNumber;
    ImageView alignCenter;

    /**
     * Reports RichEditor.NoteType.INSERT_IMAGE when tapped.
     */
    ImageView confirmButton;

    View fontSmall;
    View fontMedium;
    View fontLarge;

    View fontColorButton;
    View fontColorBlack;
    View fontColorGray;
    View fontColorRed;
    View fontColorBlue;
    View fontColorGreen;

    /**
     * Last size picked from the sub-menu. It starts at MEDIUM, so the medium option is marked the
     * first time the menu opens. Only the size option handlers change it, never the editor's
     * decoration callback.
     */
    private int fontSize = FONT_SIZE_MEDIUM;
    /**
     * Last colour picked from the sub-menu. It starts at BLACK, and only the swatch handlers
     * change it.
     */
    private int fontColor = FONT_COLOR_BLACK;

    /**
     * Bottom menu container. Its current width is the distance unit for every slide, so with a
     * zero width (not yet laid out) every translation is 0 and the items only fade.
     */
    View mainMenu;
    /**
     * Set by setOnMenuItemClickListener. The click handlers in attachToolbarItemListener2Editor
     * use that method's own listener parameter, not this field.
     */
    private OnMenuItemClickListener onClickListener;
    private ViewTreeObserver.OnGlobalLayoutListener listener;
    private Activity mcontext;
    private boolean isEditorFocus = false;

    private boolean isSubMenuOpen = false;
    /**
     * Toggle state read by the size and colour button handlers. Only the matching show and hide
     * methods set these flags, and they do so before any animation starts.
     */
    private boolean isFontSizeOpen = false;
    private boolean isFontColorOpen = false;

    public WriteNoteToolBarUtil(Activity mcontext) {
        this.mcontext = mcontext;
        // The screen height is read from the default display only while the static height is still
        // zero, so the first instance measures it and later instances in the process reuse that
        // value.
        if (height == 0) {
            Display dis = mcontext.getWindowManager().getDefaultDisplay();
            Point point = new Point();
            dis.getSize(point);
            height = point.y;
        }
    }

    /**
     * Shared by all instances and zero until the first constructor call fills it.
     */
    static private int height;

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onClickListener = listener;
    }

    /**
     * Opens the size sub-menu. It hides the colour toggle and the four formatting buttons, shows
     * the three options with the current fontSize marked, and plays 500 ms of slides and fades
     * together. fontSizeButton stays visible, so a second tap closes the menu through
     * hideFontSizeMenu.
     */
    private void showFontSizeMenu() {
        int width = mainMenu.getWidth();
        // Negative, so the translations move left. With a 600 px menu, slideWidth is -600, the
        // options start at -100, -200 and -300, and the hidden buttons end at -120, -240, -360,
        // -480 and -600. Integer division truncates toward zero, so a 601 px width still gives
        // -100 for the first option.
        int slideWidth = -width;
        isFontSizeOpen = true;
        fontColorButton.setVisibility(View.GONE);
        fontBold.setVisibility(View.GONE);
        listBullets.setVisibility(View.GONE);
        listNumber.setVisibility(View.GONE);
        alignCenter.setVisibility(View.GONE);
        fontSmall.setVisibility(View.VISIBLE);
        fontMedium.setVisibility(View.VISIBLE);
        fontLarge.setVisibility(View.VISIBLE);

        // Exactly one option ends up selected. A stored value outside 1 and 2 falls to the final
        // branch.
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

        // Every animator goes into one list so that playTogether starts them all at the same
        // moment.
        List<Animator> animators = new ArrayList<>();
        /**
         * fontSmall fontMedium fontLarge移入
         */
        ObjectAnimator smallIn = ObjectAnimator.ofFloat(fontSmall, "translationX", new float[]{slideWidth * 1 / 6, 0});
        // Each option starts one sixth of the width further left than the one before and ends at
        // its layout position. Farther options therefore move faster, and all three land together
        // when the shared duration ends.
        ObjectAnimator mediumIn = ObjectAnimator.ofFloat(fontMedium, "translationX", new float[]{slideWidth * 2 / 6, 0});
        ObjectAnimator largeIn = ObjectAnimator.ofFloat(fontLarge, "translationX", new float[]{slideWidth * 3 / 6, 0});

        animators.add(smallIn);
        animators.add(mediumIn);
        animators.add(largeIn);

        // 菜单位置移动 全部向左移动
        ObjectAnimator fontColorButtonLeft = ObjectAnimator.ofFloat(fontColorButton, "translationX", new float[]{0, 1 * slideWidth / 5});
        // The hidden buttons keep these left offsets after the set ends. hideFontSizeMenu later
        // animates each of them from a positive offset back to zero, so the offset jumps when that
        // animation starts.
        ObjectAnimator fontBoldLeft = ObjectAnimator.ofFloat(fontBold, "translationX", new float[]{0, 2 * slideWidth / 5});
        ObjectAnimator listBulletsLeft = ObjectAnimator.ofFloat(listBullets, "translationX", new float[]{0, 3 * slideWidth / 5});
        ObjectAnimator listNumbersLeft = ObjectAnimator.ofFloat(listNumber, "translationX", new float[]{0, 4 * slideWidth / 5});
        ObjectAnimator alignCenterLeft = ObjectAnimator.ofFloat(alignCenter, "translationX", new float[]{0, slideWidth});

        animators.add(fontColorButtonLeft);
        animators.add(fontBoldLeft);
        animators.add(listBulletsLeft);
        animators.add(listNumbersLeft);
        animators.add(alignCenterLeft);

        // 文字渐渐出现
        ObjectAnimator smallTextIn = ObjectAnimator.ofFloat(fontSmall, "alpha", new float[]{0, 1});
        ObjectAnimator mediumTextIn = ObjectAnimator.ofFloat(fontMedium, "alpha", new float[]{0, 1});
        ObjectAnimator largeTextIn = ObjectAnimator.ofFloat(fontLarge, "alpha", new float[]{0, 1});
        animators.add(smallTextIn);
        animators.add(mediumTextIn);
        animators.add(largeTextIn);
        // 这些字渐渐消失
        ObjectAnimator fontSizeTxtOut = ObjectAnimator.ofFloat(fontColorButton, "alpha", new float[]{1, 0});
        // These views were set GONE above, so the fades are not drawn, but their alpha still ends
        // at 0. The hide methods fade the same views from 0 back to 1 when they return.
        ObjectAnimator fontBoldTxtOut = ObjectAnimator.ofFloat(fontBold, "alpha", new float[]{1, 0});
        ObjectAnimator listBulletsTxtOut = ObjectAnimator.ofFloat(listBullets, "alpha", new float[]{1, 0});
        ObjectAnimator listNumbersTxtOut = ObjectAnimator.ofFloat(listNumber, "alpha", new float[]{1, 0});
        ObjectAnimator alignCenterTxtOut = ObjectAnimator.ofFloat(alignCenter, "alpha", new float[]{1, 0});
        animators.add(fontSizeTxtOut);
        animators.add(fontBoldTxtOut);
        animators.add(listBulletsTxtOut);
        animators.add(listNumbersTxtOut);
        animators.add(alignCenterTxtOut);

        // Nothing waits for the set to finish. The open flag and visibilities are already final
        // when this method returns, so a quick second tap starts the reverse animation over the
        // running one.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(500);
        animatorSet.start();
    }

    /**
     * Closes the colour sub-menu over 300 ms. The size toggle and formatting buttons become
     * visible and slide back to their places, while the five swatches are hidden, slide left and
     * fade out.
     */
    private void hideFontColorMenu() {
        int width = mainMenu.getWidth();
        int slideWidth = -width;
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

        List<Animator> animators = new ArrayList<>();

        // Swatches slide left in fifths of the width, which for a 500 px menu is -100, -200, -300,
        // -400 and -500. Those end offsets stay until showFontColorMenu sets new start values.
        ObjectAnimator blackButtonOut = ObjectAnimator.ofFloat(fontColorBlack, "translationX", new float[]{0, 1 * slideWidth / 5});
        ObjectAnimator grayButtonOut = ObjectAnimator.ofFloat(fontColorGray, "translationX", new float[]{0, 2 * slideWidth / 5});
        ObjectAnimator redButtonOut = ObjectAnimator.ofFloat(fontColorRed, "translationX", new float[]{0, 3 * slideWidth / 5});
        ObjectAnimator blueButtonOut = ObjectAnimator.ofFloat(fontColorBlue, "translationX", new float[]{0, 4 * slideWidth / 5});
        ObjectAnimator greenButtonOut = ObjectAnimator.ofFloat(fontColorGreen, "translationX", new float[]{0, slideWidth});
        animators.add(blackButtonOut);
        animators.add(grayButtonOut);
        animators.add(redButtonOut);
        animators.add(blueButtonOut);
        animators.add(greenButtonOut);
        // The animation runs from 0 to 0, so fontSizeButton only fades in. Its start value also
        // resets the left fifth offset that showFontColorMenu left on it.
        ObjectAnimator fontColorButtonIn = ObjectAnimator.ofFloat(fontSizeButton, "translationX", new float[]{0, 0});
        // Each animator targets the view in its first argument; the local names follow a different
        // pattern. fontColorButton comes in from one fifth of the width on the left. Bold,
        // bullets, numbers and centre come in from the right at 2/5, 3/5, 4/5 and the full width,
        // the offsets showFontColorMenu moved them to.
        ObjectAnimator fontBoldIn = ObjectAnimator.ofFloat(fontColorButton, "translationX", new float[]{slideWidth / 5, 0});
        ObjectAnimator listBulletsIn = ObjectAnimator.ofFloat(fontBold, "translationX", new float[]{2 * width / 5, 0});
        ObjectAnimator listNumbersIn = ObjectAnimator.ofFloat(listBullets, "translationX", new float[]{3 * width / 5, 0});
        ObjectAnimator alignCenterIn = ObjectAnimator.ofFloat(listNumber, "translationX", new float[]{4 * width / 5, 0});
        ObjectAnimator alignCenterIn2 = ObjectAnimator.ofFloat(alignCenter, "translationX", new float[]{width, 0});

        animators.add(fontColorButtonIn);
        animators.add(fontBoldIn);
        animators.add(listBulletsIn);
        animators.add(listNumbersIn);
        animators.add(alignCenterIn);
        animators.add(alignCenterIn2);

        // 这些字渐渐消失
        ObjectAnimator fontColorTxtOut = ObjectAnimator.ofFloat(fontColorBlack, "alpha", new float[]{1, 0});
        // The swatches fade from 1 to 0 while they are already GONE, which leaves their alpha at 0
        // until the next open fades them in.
        ObjectAnimator fontColorTxtOut2 = ObjectAnimator.ofFloat(fontColorGray, "alpha", new float[]{1, 0});
        ObjectAnimator fontColorTxtOut3 = ObjectAnimator.ofFloat(fontColorRed, "alpha", new float[]{1, 0});
        ObjectAnimator fontColorTxtOut4 = ObjectAnimator.ofFloat(fontColorBlue, "alpha", new float[]{1, 0});
        ObjectAnimator fontColorTxtOut5 = ObjectAnimator.ofFloat(fontColorGreen, "alpha", new float[]{1, 0});

        animators.add(fontColorTxtOut);
        animators.add(fontColorTxtOut2);
        animators.add(fontColorTxtOut3);
        animators.add(fontColorTxtOut4);
        animators.add(fontColorTxtOut5);

        // 文字渐渐出现
        ObjectAnimator fontColorTxtIn = ObjectAnimator.ofFloat(fontSizeButton, "alpha", new float[]{0, 1});
        // The restored main buttons fade from 0 to 1, undoing the alpha 0 that showFontColorMenu
        // left on them.
        ObjectAnimator fontBoldTxtIn = ObjectAnimator.ofFloat(fontBold, "alpha", new float[]{0, 1});
        ObjectAnimator listBulletsTxtIn = ObjectAnimator.ofFloat(listBullets, "alpha", new float[]{0, 1});
        ObjectAnimator listNumbersTxtIn = ObjectAnimator.ofFloat(listNumber, "alpha", new float[]{0, 1});
        ObjectAnimator alignCenterTxtIn = ObjectAnimator.ofFloat(alignCenter, "alpha", new float[]{0, 1});
        animators.add(fontColorTxtIn);
        animators.add(fontBoldTxtIn);
        animators.add(listBulletsTxtIn);
        animators.add(listNumbersTxtIn);
        animators.add(alignCenterTxtIn);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    /**
     * Opens the colour sub-menu. It hides the size toggle and the four formatting buttons, shows
     * five swatches with the current fontColor marked, and plays 300 ms of slides and fades.
     * fontColorButton stays visible and acts as the close toggle.
     */
    private void showFontColorMenu() {
        int width = mainMenu.getWidth();
        int slideWidth = -width;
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
        // Exactly one swatch is selected. Any code other than black, gray, red or blue reaches the
        // final branch and marks green.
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

        List<Animator> animators = new ArrayList<>();
        // 颜色按钮移入
        ObjectAnimator fontColorButtonLeft = ObjectAnimator.ofFloat(fontColorButton, "translationX", new float[]{width * 1 / 5, 0});
        // fontColorButton slides in from one fifth of the width on the right. Black runs from 0 to
        // 0 and only fades in; gray, red and blue start 1/6, 2/6 and 3/6 of the width to the left,
        // and green starts a full width left. With width 600 the swatch starts are 0, -100, -200,
        // -300 and -600.
        ObjectAnimator fontBoldLeft = ObjectAnimator.ofFloat(fontColorBlack, "translationX", new float[]{0, 0});
        ObjectAnimator listBulletsLeft = ObjectAnimator.ofFloat(fontColorGray, "translationX", new float[]{1 * slideWidth / 6, 0});
        ObjectAnimator listNumbersLeft = ObjectAnimator.ofFloat(fontColorRed, "translationX", new float[]{2 * slideWidth / 6, 0});
        ObjectAnimator alignCenterLeft = ObjectAnimator.ofFloat(fontColorBlue, "translationX", new float[]{3 * slideWidth / 6, 0});
        ObjectAnimator alignCenterLeft2 = ObjectAnimator.ofFloat(fontColorGreen, "translationX", new float[]{slideWidth, 0});

        animators.add(fontColorButtonLeft);
        animators.add(fontBoldLeft);
        animators.add(listBulletsLeft);
        animators.add(listNumbersLeft);
        animators.add(alignCenterLeft);
        animators.add(alignCenterLeft2);

        // 其余按钮移出
        ObjectAnimator fontSizeButtonLeft = ObjectAnimator.ofFloat(fontSizeButton, "translationX", new float[]{0, 1 * slideWidth / 5});
        // fontSizeButton slides one fifth left, while bold, bullets, numbers and centre slide
        // right to 2/5, 3/5, 4/5 and the full width. hideFontColorMenu starts those four from the
        // same positive offsets.
        ObjectAnimator fontBoldButtonLeft = ObjectAnimator.ofFloat(fontBold, "translationX", new float[]{0, 2 * width / 5});
        ObjectAnimator listBulletsButtonLeft = ObjectAnimator.ofFloat(listBullets, "translationX", new float[]{0, 3 * width / 5});
        ObjectAnimator listNumbersButtonLeft = ObjectAnimator.ofFloat(listNumber, "translationX", new float[]{0, 4 * width / 5});
        ObjectAnimator alignCenterButtonLeft = ObjectAnimator.ofFloat(alignCenter, "translationX", new float[]{0, width});
        animators.add(fontSizeButtonLeft);
        animators.add(fontBoldButtonLeft);
        animators.add(listBulletsButtonLeft);
        animators.add(listNumbersButtonLeft);
        animators.add(alignCenterButtonLeft);

        // 文字渐渐出现
        ObjectAnimator fontColorButtonTxtIn = ObjectAnimator.ofFloat(fontColorBlack, "alpha", new float[]{0, 1});
        // The swatches fade in from 0, which also hides any alpha left from an earlier close.
        ObjectAnimator fontBoldTxtIn = ObjectAnimator.ofFloat(fontColorGray, "alpha", new float[]{0, 1});
        ObjectAnimator listBulletsTxtIn = ObjectAnimator.ofFloat(fontColorRed, "alpha", new float[]{0, 1});
        ObjectAnimator listNumbersTxtIn = ObjectAnimator.ofFloat(fontColorBlue, "alpha", new float[]{0, 1});
        ObjectAnimator alignCenterTxtIn = ObjectAnimator.ofFloat(fontColorGreen, "alpha", new float[]{0, 1});
        animators.add(fontColorButtonTxtIn);
        animators.add(fontBoldTxtIn);
        animators.add(listBulletsTxtIn);
        animators.add(listNumbersTxtIn);
        animators.add(alignCenterTxtIn);

        // 这些字渐渐消失
        ObjectAnimator fontColorTxtOut = ObjectAnimator.ofFloat(fontSizeButton, "alpha", new float[]{1, 0});
        // The hidden main buttons fade to 0 and keep that alpha until a hide method fades them
        // back in.
        ObjectAnimator fontBoldTxtOut = ObjectAnimator.ofFloat(fontBold, "alpha", new float[]{1, 0});
        ObjectAnimator listBulletsTxtOut = ObjectAnimator.ofFloat(listBullets, "alpha", new float[]{1, 0});
        ObjectAnimator listNumbersTxtOut = ObjectAnimator.ofFloat(listNumber, "alpha", new float[]{1, 0});
        ObjectAnimator alignCenterTxtOut = ObjectAnimator.ofFloat(alignCenter, "alpha", new float[]{1, 0});
        animators.add(fontColorTxtOut);
        animators.add(fontBoldTxtOut);
        animators.add(listBulletsTxtOut);
        animators.add(listNumbersTxtOut);
        animators.add(alignCenterTxtOut);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    /**
     * Closes the size sub-menu over 300 ms. The options slide left and fade out, and the colour
     * toggle and formatting buttons return from positive offsets. With width 500 the returning
     * buttons start at 100, 200, 300, 400 and 500.
     */
    private void hideFontSizeMenu() {
        int width = mainMenu.getWidth();
        int slideWidth = -width;
        isFontSizeOpen = false;
        fontColorButton.setVisibility(View.VISIBLE);
        fontBold.setVisibility(View.VISIBLE);
        listBullets.setVisibility(View.VISIBLE);
        listNumber.setVisibility(View.VISIBLE);
        alignCenter.setVisibility(View.VISIBLE);
        fontSmall.setVisibility(View.GONE);
        fontMedium.setVisibility(View.GONE);
        fontLarge.setVisibility(View.GONE);

        List<Animator> animators = new ArrayList<>();

        // The options end 2/5, 3/5 and 4/5 of the width to the left. These differ from the sixths
        // they start from in showFontSizeMenu, so the next open jumps them to those start values.
        ObjectAnimator smallButtonOut = ObjectAnimator.ofFloat(fontSmall, "translationX", new float[]{0, 2 * slideWidth / 5});
        ObjectAnimator mediumButtonOut = ObjectAnimator.ofFloat(fontMedium, "translationX", new float[]{0, 3 * slideWidth / 5});
        ObjectAnimator largeButtonOut = ObjectAnimator.ofFloat(fontLarge, "translationX", new float[]{0, 4 * slideWidth / 5});
        animators.add(smallButtonOut);
        animators.add(mediumButtonOut);
        animators.add(largeButtonOut);
        ObjectAnimator fontColorButtonIn = ObjectAnimator.ofFloat(fontColorButton, "translationX", new float[]{width * 1 / 5, 0});
        ObjectAnimator fontBoldIn = ObjectAnimator.ofFloat(fontBold, "translationX", new float[]{2 * width / 5, 0});
        ObjectAnimator listBulletsIn = ObjectAnimator.ofFloat(listBullets, "translationX", new float[]{3 * width / 5, 0});
        ObjectAnimator listNumbersIn = ObjectAnimator.ofFloat(listNumber, "translationX", new float[]{4 * width / 5, 0});
        ObjectAnimator alignCenterIn = ObjectAnimator.ofFloat(alignCenter, "translationX", new float[]{width, 0});
        animators.add(fontColorButtonIn);
        animators.add(fontBoldIn);
        animators.add(listBulletsIn);
        animators.add(listNumbersIn);
        animators.add(alignCenterIn);

        // 这些字渐渐消失
        ObjectAnimator fontColorTxtOut = ObjectAnimator.ofFloat(fontSmall, "alpha", new float[]{1, 0});
        ObjectAnimator fontBoldTxtOut = ObjectAnimator.ofFloat(fontMedium, "alpha", new float[]{1, 0});
        ObjectAnimator listBulletsTxtOut = ObjectAnimator.ofFloat(fontLarge, "alpha", new float[]{1, 0});
        animators.add(fontColorTxtOut);
        animators.add(fontBoldTxtOut);
        animators.add(listBulletsTxtOut);

        // 文字渐渐出现
        ObjectAnimator fontSizeTxtIn = ObjectAnimator.ofFloat(fontColorButton, "alpha", new float[]{0, 1});
        // The restored buttons fade back from 0, matching the alpha 0 that showFontSizeMenu left
        // on them.
        ObjectAnimator fontBoldTxtIn = ObjectAnimator.ofFloat(fontBold, "alpha", new float[]{0, 1});
        ObjectAnimator listBulletsTxtIn = ObjectAnimator.ofFloat(listBullets, "alpha", new float[]{0, 1});
        ObjectAnimator listNumbersTxtIn = ObjectAnimator.ofFloat(listNumber, "alpha", new float[]{0, 1});
        ObjectAnimator alignCenterTxtIn = ObjectAnimator.ofFloat(alignCenter, "alpha", new float[]{0, 1});
        animators.add(fontSizeTxtIn);
        animators.add(fontBoldTxtIn);
        animators.add(listBulletsTxtIn);
        animators.add(listNumbersTxtIn);
        animators.add(alignCenterTxtIn);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    /**
     * Keeps the toolbar in step with the editor. On each decoration change, the reported types
     * become their enum names. Each formatting button whose name is present is selected and tinted
     * with the skin's main colour; otherwise it is deselected and tinted #111112. The state
     * argument is not read.
     */
    private void setEditorDecorationChangedListener(RichEditor richEditor) {
        richEditor.setOnDecorationChangeListener((state, types) -> {
                    ArrayList<String> list = new ArrayList<>();
                    for (int i = 0; i < types.size(); i++) {
                        // The cast requires every element to be a RichEditor.Type; any other
                        // element throws ClassCastException and stops the update.
                        list.add(((RichEditor.Type) types.get(i)).name());
                    }
                    // 主色调
                    int colorMainInt;
                    // The tint is applied on every callback whether or not the state changed, so
                    // each change repaints the button.
                    if (list.contains("BOLD")) {
                        fontBold.setSelected(true);
                        colorMainInt = ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor();
                    } else {
                        fontBold.setSelected(false);
                        colorMainInt = Color.parseColor("#111112");
                    }
                    ChangeSkinManager.getInstance().changeImageColor(colorMainInt, fontBold);

                    // Underline sets only the colour toggle's selected state and leaves its tint
                    // unchanged.
                    if (list.contains("UNDERLINE")) {
                        fontColorButton.setSelected(true);
                    } else {
                        fontColorButton.setSelected(false);
                    }

                    if (list.contains("JUSTIFYCENTER")) {
                        alignCenter.setSelected(true);
                        colorMainInt = ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor();
                    } else {
                        alignCenter.setSelected(false);
                        colorMainInt = Color.parseColor("#111112");
                    }
                    ChangeSkinManager.getInstance().changeImageColor(colorMainInt, alignCenter);
                    // The two list buttons are settled in order, ordered list first and then
                    // unordered. If both names are present, the unordered branch runs last and
                    // leaves bullets selected and numbers deselected. If only ORDEREDLIST is
                    // present, the unordered else branch resets bullets to unselected and #111112
                    // once more.
                    if (list.contains("ORDEREDLIST")) {
                        listNumber.setSelected(true);
                        colorMainInt = ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor();
                        listBullets.setSelected(false);
                        // 默认
                        int defaultColor = Color.parseColor("#111112");
                        ChangeSkinManager.getInstance().changeImageColor(defaultColor, listBullets);
                    } else {
                        listNumber.setSelected(false);
                        colorMainInt = Color.parseColor("#111112");
                    }
                    ChangeSkinManager.getInstance().changeImageColor(colorMainInt, listNumber);
                    if (list.contains("UNORDEREDLIST")) {
                        listNumber.setSelected(false);
                        colorMainInt = Color.parseColor("#111112");
                        ChangeSkinManager.getInstance().changeImageColor(colorMainInt, listNumber);
                        listBullets.setSelected(true);
                        colorMainInt = ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor();
                    } else {
                        listBullets.setSelected(false);
                        colorMainInt = Color.parseColor("#111112");
                    }
                    // The bullets tint is applied last, after both list branches have decided its
                    // state.
                    ChangeSkinManager.getInstance().changeImageColor(colorMainInt, listBullets);
                }
        );
    }

    /**
     * Returns visibility to the main layout: size options and swatches GONE, and both toggles and
     * the four formatting buttons VISIBLE. Only animations and visibility change. isFontSizeOpen,
     * isFontColorOpen, alpha, translationX and selection keep their values, so views with alpha 0
     * from an earlier open stay invisible.
     */
    private void resetToolbar() {
        mainMenu.clearAnimation();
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
     * Must run before any show or hide method, because it fills every view field those methods
     * use. Each handler calls the listener only when it is non-null, but it still records fontSize
     * or fontColor and closes its sub-menu, so the toolbar works without a listener. The lambdas
     * capture this parameter, which shadows the onClickListener field.
     */
    public void attachToolbarItemListener2Editor(WebView editor, View toolbar, OnRichEditorItemClickListener onClickListener) {
        toolBar = toolbar;
        // Decoration syncing is set up only for a RichEditor. For any other WebView the bold, list
        // and centre buttons are never marked selected, because only the decoration callback sets
        // their state.
        if (editor instanceof RichEditor) {
            setEditorDecorationChangedListener((RichEditor) editor);
        }
        ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor();
        // 底部主菜单
        mainMenu = toolbar.findViewById(R.id.toolbar_bottom);
        // 确认按钮
        confirmButton = mainMenu.findViewById(R.id.action_confirm);
        // 字号按钮
        fontSizeButton = mainMenu.findViewById(R.id.action_fontsize);
        // 小号字体
        fontSmall = mainMenu.findViewById(R.id.action_fontsize_small);
        // 中号字体
        fontMedium = mainMenu.findViewById(R.id.action_fontsize_middle);
        // 大号字体
        fontLarge = mainMenu.findViewById(R.id.action_fontsize_big);
        // Reports the confirm button with INSERT_IMAGE.
        confirmButton.setOnClickListener((View v) -> {
            if (onClickListener != null) {
                onClickListener.onEditorItemClick(this.confirmButton, RichEditor.NoteType.INSERT_IMAGE);
            }
        });
        // Each size option records its code before reporting, so the next showFontSizeMenu marks
        // it. Medium reports FONT_SIZE_NORMAL and large reports FONT_SIZE_BIG. Then the option
        // closes the sub-menu.
        fontSmall.setOnClickListener((View v) -> {
            fontSize = FONT_SIZE_SMALL;
            if (onClickListener != null) {
                onClickListener.onEditorItemClick(this.fontSmall, RichEditor.NoteType.FONT_SIZE_SMALL);
            }
            hideFontSizeMenu();
        });
        fontMedium.setOnClickListener((View v) -> {
            fontSize = FONT_SIZE_MEDIUM;
            if (onClickListener != null) {
                onClickListener.onEditorItemClick(this.fontMedium, RichEditor.NoteType.FONT_SIZE_NORMAL);
            }
            hideFontSizeMenu();
        });
        fontLarge.setOnClickListener((View v) -> {
            fontSize = FONT_SIZE_LARGE;
            if (onClickListener != null) {
                onClickListener.onEditorItemClick(fontLarge, RichEditor.NoteType.FONT_SIZE_BIG);
            }
            hideFontSizeMenu();
        });
        // Searched in the whole toolbar, unlike the size controls, which are searched inside
        // mainMenu.
        fontColorButton = toolbar.findViewById(R.id.action_fontcolor);
        // Toggles on the open flag, which showFontColorMenu and hideFontColorMenu keep in step.
        fontColorButton.setOnClickListener((View v) -> {
            if (isFontColorOpen) {
                hideFontColorMenu();
            } else {
                showFontColorMenu();
            }
        });
        // 字体颜色黑色
        fontColorBlack = toolbar.findViewById(R.id.action_fontcolor_black);
        // Each swatch stores its code, reports its NoteType, switches the toggle's icon to the
        // matching underline drawable and then closes the menu. The cast requires the
        // action_fontcolor view to be an ImageButton; any other view type throws
        // ClassCastException on tap.
        fontColorBlack.setOnClickListener(v -> {
            fontColor = FONT_COLOR_BLACK;
            if (onClickListener != null) {
                onClickListener.onEditorItemClick(this.fontColorBlack, RichEditor.NoteType.COLOR_BLACK);
            }
            ((ImageButton) this.fontColorButton).setImageResource(R.drawable.richeditor_underline_black);
            hideFontColorMenu();
        });
        // 字体颜色灰色
        fontColorGray = toolbar.findViewById(R.id.action_fontcolor_gray);
        fontColorGray.setOnClickListener(v -> {
            fontColor = FONT_COLOR_GRAY;
            if (onClickListener != null) {
                onClickListener.onEditorItemClick(this.fontColorGray, RichEditor.NoteType.COLOR_GREY);
            }
            ((ImageButton) this.fontColorButton).setImageResource(R.drawable.richeditor_underline_gray);
            hideFontColorMenu();
        });
        fontColorRed = toolbar.findViewById(R.id.action_fontcolor_red);
        fontColorRed.setOnClickListener(v -> {
            fontColor = FONT_COLOR_RED;
            if (onClickListener != null) {
                onClickListener.onEditorItemClick(this.fontColorRed, RichEditor.NoteType.COLOR_RED);
            }
            ((ImageButton) this.fontColorButton).setImageResource(R.drawable.richeditor_underline_red);
            hideFontColorMenu();
        });
        fontColorBlue = toolbar.findViewById(R.id.action_fontcolor_blue);
        fontColorBlue.setOnClickListener(v -> {
            fontColor = FONT_COLOR_BLUE;
            if (onClickListener != null) {
                onClickListener.onEditorItemClick(this.fontColorBlue, RichEditor.NoteType.COLOR_BLUE);
            }
            ((ImageButton) this.fontColorButton).setImageResource(R.drawable.richeditor_underline_blue);
            hideFontColorMenu();
        });
        fontColorGreen = toolbar.findViewById(R.id.action_fontcolor_green);
        fontColorGreen.setOnClickListener(v -> {
            fontColor = FONT_COLOR_GREEN;
            if (onClickListener != null) {
                onClickListener.onEditorItemClick(this.fontColorGreen, RichEditor.NoteType.COLOR_GREEN);
            }
            ((ImageButton) this.fontColorButton).setImageResource(R.drawable.richeditor_underline_green);
            hideFontColorMenu();
        });
        // These four are assigned only here, after the decoration listener was registered. That
        // callback and both show methods read them, so they depend on this assignment having run.
        fontBold = toolbar.findViewById(R.id.action_bold);
        listBullets = toolbar.findViewById(R.id.action_insert_bullets);
        listNumber = toolbar.findViewById(R.id.action_insert_numbers);
        alignCenter = toolbar.findViewById(R.id.action_align_center);
        // Toggles on isFontSizeOpen, which only showFontSizeMenu and hideFontSizeMenu change.
        fontSizeButton.setOnClickListener((View v) -> {
            if (isFontSizeOpen) {
                hideFontSizeMenu();
            } else {
                showFontSizeMenu();
            }
        });
        // Bold, bullets and numbers only report their NoteType. Their selected look comes from the
        // decoration listener, not from these taps.
        fontBold.setOnClickListener((View v) -> {
            if (onClickListener != null) {
                onClickListener.onEditorItemClick(this.fontBold, RichEditor.NoteType.BOLD);
            }
        });
        listBullets.setOnClickListener((View v) -> {
            if (onClickListener != null) {
                onClickListener.onEditorItemClick(this.listBullets, RichEditor.NoteType.LIST_UNORDER);
            }
        });
        listNumber.setOnClickListener((View v) -> {

            if (onClickListener != null) {
                onClickListener.onEditorItemClick(this.listNumber, RichEditor.NoteType.LIST_ORDER);
            }
        });
    }

    /**
     * Callback type accepted by setOnMenuItemClickListener and held in the onClickListener field.
     * The toolbar's click handlers report through OnRichEditorItemClickListener instead.
     */
    public interface OnMenuItemClickListener {
        /**
         * 工具条样式改变接口
         *
         * @param state true/false
         * @param type  Type样式
         */
        void onStateChangeListener(int type, boolean state);
    }
}
