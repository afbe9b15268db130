/*
 * Turns a comma-separated address string in a TextView into a list of tappable names, one per
 * line. fillRCView sets the text and calls expandToAddressDetails, which removes the line limit
 * and then either rebuilds the text through setSpannableBuilder or hides the view when the text is
 * empty. Each entry is resolved to a display name through the default account's contacts. Its
 * EmailClickSpan opens a contact or team detail screen on tap.
 */
package com.tortatix.module.mail.read.view;

import android.content.Context;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.model.contact.ContactBean;
import com.tortatix.lib.base.model.user.TeamAddressResult;

public class HeaderViewHelper {
    public static void fillRCView(TextView view, String text) {
        view.setText(text);
        expandToAddressDetails(view);
    }

    public static void expandToAddressDetails(TextView view) {
        // Unlimited lines and no ellipsis are needed because each address gets its own line after
        // the rebuild.
        view.setMaxLines(Integer.MAX_VALUE);
        view.setEllipsize(null);
        String text = view.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            setSpannableBuilder(view, text);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private static void setSpannableBuilder(TextView view, CharSequence s) {
        String text = s.toString();
        String[] addressArr = text.split(",");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < addressArr.length; i++) {
            String address = addressArr[i];
            String email = address;
            if (address.contains("<") && address.contains(">")) {
                email = address.substring(address.lastIndexOf("<") + 1, address.lastIndexOf(">"));

                String userEmail = WMKV.getString("kv_user_email", "");
                address = AccountStore.getDefaultAccount().getUserContact().getDisplayName(email, userEmail, "");
            }
            // Without a display name, show the local part of the address
            if (TextUtils.isEmpty(address) || address.equals("null")) {
                int at = email.indexOf("@");
                address = at >= 0 ? email.substring(0, at) : addressArr[i];
            }

            SpannableString string = new SpannableString(address);
            EmailClickSpan emailClickSpan = new EmailClickSpan();
            emailClickSpan.context = view.getContext();
            emailClickSpan.displayName = address;
            emailClickSpan.address = email;
            // The span covers the whole name and carries both the shown name and the extracted
            // email, which onClick uses for the lookup.
            string.setSpan(emailClickSpan, 0, address.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(string);
            if (i < addressArr.length - 1) {
                builder.append("\n");
            }
        }

        view.setText(builder);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the names would not
        // respond.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    static class EmailClickSpan extends ClickableSpan {
        public String displayName;
        public String address;
        public Context context;

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws every name in one fixed opaque colour, with no underline or shadow.
            ds.setColor(0xFF5124E8);
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }

        @Override
        public void onClick(View widget) {
            // Both lookups run on every tap. A personal contact match wins over a team match, and
            // with no match at all the contact detail screen still opens with just the name and
            // email.
            ContactBean contact = AccountStore.getDefaultAccount().getUserContact().searchContactExact(address);
            TeamAddressResult.UserBean contactBean = AccountStore.getDefaultAccount().getUserContact().searchTeamContactExact(address);
            if (contact != null) {
                ARouter.getInstance().build("/user/contactDetailActivity")
                        .withString("name", displayName)
                        .withString("email", address)
                        .navigation();
            } else if (contactBean != null) {
                ARouter.getInstance().build("/user/teamDetailActivity")
                        .withSerializable("contact", contactBean)
                        .navigation();
            } else {
                ARouter.getInstance().build("/user/contactDetailActivity")
                        .withString("name", displayName)
                        .withString("email", address)
                        .navigation();
            }
        }
    }
}
