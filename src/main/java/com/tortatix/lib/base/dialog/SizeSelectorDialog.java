package com.tortatix.lib.base.dialog;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.hwangjr.rxbus.RxBus;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.databinding.BaseDialogBottomSizeSelectorBinding;
import com.tortatix.lib.base.event.AdjustTextSizeEvent;

/**
 * Sheet with the reader's text size slider. A chosen size (a text zoom percentage) is stored
 * under "key_text_size" and announced with AdjustTextSizeEvent, so open readers apply it.
 */
public class SizeSelectorDialog extends BottomSheetDialog {

    public SizeSelectorDialog(Context context) {
        super(context);
        BaseDialogBottomSizeSelectorBinding binding = BaseDialogBottomSizeSelectorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.tvSize.setOnTextSizeLeveClickListener(size -> {
            WMKV.setInt("key_text_size", size);
            RxBus.get().post(new AdjustTextSizeEvent());
        });
    }
}
