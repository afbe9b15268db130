/*
 * Binds each contact to a list row: the name line, the address line and an avatar. The avatar is
 * built from the same name and address, with a default drawable to fall back on.
 */
package com.tortatix.lib.base.widget.mail;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.model.contact.ContactBean;
import com.tortatix.lib.base.util.AvatarViewHelper;
import com.tortatix.lib.base.widget.AvatarView;

import java.util.List;

public class SelectContactAdapter extends BaseQuickAdapter<ContactBean, BaseViewHolder> {

  public SelectContactAdapter(int layoutResId, List<ContactBean> data) {
    super(layoutResId, data);
  }

  @Override
  protected void convert(BaseViewHolder helper, ContactBean item) {
    // A contact with an empty name shows its email in the name slot, so the row is never blank
    // when only an address is known.
    helper.setText(R.id.tv_name, TextUtils.isEmpty(item.name) ? item.email : item.name)
        .setText(R.id.tv_mail, item.email);
      AvatarView imageView = helper.findView(R.id.avatar_layout);
      AvatarViewHelper.with(getContext()).nameAndEmail(item.name,item.email).networkIconFromEmail(item.email).level(3).defaultIcon(R.drawable.ic_default_avatar).into(imageView);
  }
}
