/*
 * Panel of eight TagView children inflated from a layout, held in a SparseArray under keys 0 to 7,
 * with one selection index shared by clicks and outside calls. A tag click clears every tag,
 * selects the clicked one, stores its index in currentIndex and only then reports that index to
 * the optional TagClickListener. setSelectedByIndex changes the selection from outside without
 * calling the listener. showPanel slides the whole panel up or down by its own height over 150 ms
 * and reports animation start and end to the caller only when hiding. Only the two-argument
 * constructor inflates the layout and calls init.
 */
package com.tortatix.module.mail.receive.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.widget.TagView;
import com.tortatix.module.mail.R;

public class TagPanel extends FrameLayout implements View.OnClickListener {

    /**
     * The tag fields and the root are looked up in init, so they stay null when the one-argument
     * constructor is used.
     */
    private TagView tgAll, tgUnread, tgRedFlag, tgAttach, tgWeek, tgTask, tgApprove, tgVacation;

    private LinearLayout mLlRoot;
    /**
     * Filled in init so that a key equals the index used by onClick and setSelectedByIndex; the
     * loops over it depend on the keys being the contiguous range 0 to 7.
     */
    private SparseArray<TagView> tagViewArray;
    /**
     * 当前选中的tag index
     */
    private int currentIndex = 0;

    private int getCurrentTagIndex() {
        return currentIndex;
    }

    /**
     * Stores the index first, then clears every tag so that at most one ends up selected; only 0
     * to 6 are matched, so any other value leaves all tags unselected while currentIndex still
     * holds it. TagClickListener is not called from here.
     */
    public void setSelectedByIndex(int index) {
        this.currentIndex = index;
        setAllTagViewSelected(false);
        switch (currentIndex) {
            case 0:
                tgAll.setSelected(true);
                break;
            case 1:
                tgUnread.setSelected(true);
                break;
            case 2:
                tgRedFlag.setSelected(true);
                break;
            case 3:
                tgAttach.setSelected(true);
                break;
            case 4:
                tgWeek.setSelected(true);
                break;
            case 5:
                tgTask.setSelected(true);
                break;
            case 6:
                tgApprove.setSelected(true);
                break;
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Called from onClick with the clicked tag's index, 0 to 7, after currentIndex has already
     * been updated.
     */
    public interface TagClickListener {
        void onTagClick(int index);
    }

    /**
     * Optional; while it is null, clicks still change the selection but report nothing.
     */
    private TagClickListener tagClickListener;

    public void setTagClickListener(TagClickListener listener) {
        tagClickListener = listener;
    }

    /**
     * Does not inflate or call init, so tagViewArray stays null and showPanel skips its tag
     * refresh.
     */
    public TagPanel(Context context) {
        super(context);
    }

    public TagPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come before init, because init finds the tags with findViewById among the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.mail_tag_panel_layout, this);
        init();
    }

    /**
     * 显示或隐藏tag panel.
     */
    public void showPanel(boolean isShow, PanelAnimatorListener listener) {
        ObjectAnimator animator;
        if (isShow) {
            // Showing slides the panel from one height above its place down to 0; with a height of
            // 120 px it runs from -120 to 0 in 150 ms. Before layout getHeight() is 0, so the
            // slide covers no distance.
            animator = ObjectAnimator.ofFloat(this, "translationY", -getHeight(), 0).setDuration(150);
            // The null and size checks cover a panel built without init; otherwise the tag at
            // currentIndex is refreshed through changeStatus(true).
            if (tagViewArray != null && tagViewArray.size() > 0) {
                tagViewArray.get(currentIndex).changeStatus(true);
            }
        } else {
            // Hiding is the reverse slide, from 0 to minus the height. The listener is attached
            // only in this branch, so a show never reaches PanelAnimatorListener.
            animator = ObjectAnimator.ofFloat(this, "translationY", 0, -getHeight()).setDuration(150);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (listener != null) {
                        listener.onAnimationStart(animation);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }
                }

                // Cancel and repeat events are not forwarded to the caller's listener.
                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        animator.start();
    }

    /**
     * Runs once from the two-argument constructor. The root also gets this click listener, but its
     * id matches no branch in onClick, so a click on the root changes nothing.
     */
    private void init() {
        // The capacity of 8 matches the eight put calls below.
        tagViewArray = new SparseArray<>(8);
        tgAll = findViewById(R.id.tgAll);
        tgUnread = findViewById(R.id.tgUnread);
        tgRedFlag = findViewById(R.id.tgRedFlag);
        tgAttach = findViewById(R.id.tgAttach);
        tgWeek = findViewById(R.id.tgWeek);
        tgTask = findViewById(R.id.tgTask);
        tgApprove = findViewById(R.id.tgApprove);
        tgVacation = findViewById(R.id.tgVacation);
        mLlRoot = findViewById(R.id.ll_root);
        mLlRoot.setOnClickListener(this);
        tagViewArray.put(0, tgAll);
        tagViewArray.put(1, tgUnread);
        tagViewArray.put(2, tgRedFlag);
        tagViewArray.put(3, tgAttach);
        tagViewArray.put(4, tgWeek);
        tagViewArray.put(5, tgTask);
        tagViewArray.put(6, tgApprove);
        tagViewArray.put(7, tgVacation);

        // get(i) with i below size() finds every tag only because the keys run from 0 to 7 with no
        // gaps.
        for (int i = 0; i < tagViewArray.size(); i++) {
            TagView tagView = tagViewArray.get(i);
            // The skin color is read again for each tag, so all eight take whatever color
            // ChangeSkinManager returns at init time.
            int tagColor = ChangeSkinManager.getInstance().getCurrentTTagBackgroundColor();
            tagView.setUnSelectBackground(R.drawable.tag_view_unselect_bg);
            tagView.setSelectBackground(tagColor);
            tagView.setOnClickListener(this);
            tagView.setUnselectedTextColor(ContextCompat.getColor(getContext(), R.color.colorDark));
            tagView.setSelectTextColor(ChangeSkinManager.getInstance().getCommonTextColor());
            // Every tag starts unselected; a selection appears only after a click or
            // setSelectedByIndex.
            tagView.setSelected(false);
        }
    }

    /**
     * Relies on the same contiguous 0 to 7 keys as init to reach every tag.
     */
    private void setAllTagViewSelected(boolean isSelected) {
        for (int i = 0; i < tagViewArray.size(); i++) {
            tagViewArray.get(i).setSelected(isSelected);
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch follows the same order: clear all, store the index, select the tag, notify.
        // A listener that calls getCurrentIndex() therefore already sees the new index.
        if (v.getId() == R.id.tgAll) {
            setAllTagViewSelected(false);
            currentIndex = 0;
            tgAll.setSelected(true);
            if (tagClickListener != null) {
                tagClickListener.onTagClick(0);
            }
        } else if (v.getId() == R.id.tgUnread) {
            setAllTagViewSelected(false);
            currentIndex = 1;
            tgUnread.setSelected(true);
            if (tagClickListener != null) {
                tagClickListener.onTagClick(1);
            }
        } else if (v.getId() == R.id.tgRedFlag) {
            setAllTagViewSelected(false);
            currentIndex = 2;
            tgRedFlag.setSelected(true);
            if (tagClickListener != null) {
                tagClickListener.onTagClick(2);
            }
        } else if (v.getId() == R.id.tgAttach) {
            setAllTagViewSelected(false);
            currentIndex = 3;
            tgAttach.setSelected(true);
            if (tagClickListener != null) {
                tagClickListener.onTagClick(3);
            }
        } else if (v.getId() == R.id.tgWeek) {
            setAllTagViewSelected(false);
            currentIndex = 4;
            tgWeek.setSelected(true);
            if (tagClickListener != null) {
                tagClickListener.onTagClick(4);
            }
        } else if (v.getId() == R.id.tgTask) {
            setAllTagViewSelected(false);
            currentIndex = 5;
            tgTask.setSelected(true);
            if (tagClickListener != null) {
                tagClickListener.onTagClick(5);
            }
        } else if (v.getId() == R.id.tgApprove) {
            setAllTagViewSelected(false);
            currentIndex = 6;
            tgApprove.setSelected(true);
            if (tagClickListener != null) {
                tagClickListener.onTagClick(6);
            }
        } else if (v.getId() == R.id.tgVacation) {
            setAllTagViewSelected(false);
            currentIndex = 7;
            tgVacation.setSelected(true);
            if (tagClickListener != null) {
                tagClickListener.onTagClick(7);
            }
        }

    }

    /**
     * Receives only the start and end of the hide animation started by showPanel(false, listener).
     */
    public interface PanelAnimatorListener {
        void onAnimationStart(Animator animation);

        void onAnimationEnd(Animator animation);
    }
}
