/*
 * Gathers UI helpers for mail-address entry: showing and hiding the keyboard, opening a contact's
 * detail screen, and turning pasted text into addresses. Contact lookups check the account's
 * personal contacts first and team contacts second. Pasted addresses are appended to a
 * SelectMailView, then an RxBus event is posted for subscribers.
 */
package com.tortatix.lib.base.widget.mail;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hwangjr.rxbus.RxBus;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.event.PerformChangeEvent;
import com.tortatix.lib.base.model.common.MailAddress;
import com.tortatix.lib.base.model.contact.Address;
import com.tortatix.lib.base.model.contact.ContactBean;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.model.user.TeamAddressResult;
import com.tortatix.lib.base.widget.SelectMailView;

import java.util.ArrayList;
import java.util.List;

public class SelectMailPanelHelper {

    public void hideKeyBoard(Activity context){
        // The hide runs 200 ms later on a Handler bound to the calling thread's looper. Any
        // exception is caught and printed, including the one thrown when getCurrentFocus returns
        // null.
        new Handler().postDelayed(() -> {
            try {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 200);
    }

    public void showKeyBoard(Activity context,EditText editText){
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Requests that the keyboard always show and that the window resize around it, after the
        // field has taken focus.
        context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void goContactDetail(String email,String name) {
        // Both lookups run before branching, so a personal contact wins even when a team contact
        // with the same email also exists.
        ContactBean contact = AccountStore.getDefaultAccount().getUserContact().searchContactExact(email);
        TeamAddressResult.UserBean teamContact = AccountStore.getDefaultAccount().getUserContact().searchTeamContactExact(email);
        if (contact != null) {
            ARouter.getInstance().build("/user/contactDetailActivity")
                    .withString("name", name)
                    .withString("email", email)
                    .navigation();
        } else if (teamContact != null) {
            ARouter.getInstance().build("/user/teamDetailActivity")
                    .withSerializable("contact", teamContact)
                    .navigation();
        } else {
            // An email matching neither list still opens the contact detail screen, with the same
            // extras as the personal-contact case.
            ARouter.getInstance().build("/user/contactDetailActivity")
                    .withString("name", name)
                    .withString("email", email)
                    .navigation();
        }
    }

    /**
     * Works like the single-account overload but searches the given account and passes uid. The
     * contact detail route starts for a result with request code 210 on the given activity, while
     * the team route does not.
     */
    public void goContactDetail(Activity context,String email,String name,Account account,String uid) {
        ContactBean contact = account.getUserContact().searchContactExact(email);
        TeamAddressResult.UserBean teamContact = account.getUserContact().searchTeamContactExact(email);
        if (contact != null) {
            ARouter.getInstance().build("/user/contactDetailActivity")
                    .withString("name", name)
                    .withString("email", email)
                    .withString("uid", uid)
                    .withString("K_from_where", "/mail/composeMessageActivity")
                    .navigation(context, 210);
        } else if (teamContact != null) {
            ARouter.getInstance().build("/user/teamDetailActivity")
                    .withSerializable("contact", teamContact)
                    .withString("uid", uid)
                    .navigation();
        } else {
            ARouter.getInstance().build("/user/contactDetailActivity")
                    .withString("name", name)
                    .withString("email", email)
                    .withString("uid", uid)
                    .withString("K_from_where", "/mail/composeMessageActivity")
                    .navigation(context, 210);
        }
    }

    public void parsePasteEmail(String input, SelectMailView selectMailView) {
        if (TextUtils.isEmpty(input)) {
            return;
        }
        Address[] addressArray = Address.parseUnencoded(input.replaceAll("\n", ";"));
        if (addressArray != null && addressArray.length > 0) {
            List<MailAddress> list = new ArrayList<>();
            for (Address address : addressArray) {
                if (address == null) {
                    continue;
                }
                // Entries with neither an address nor a display name are dropped; one with only a
                // name is still kept.
                if (TextUtils.isEmpty(address.getAddress()) && TextUtils.isEmpty(address.getPersonal())) {
                    continue;
                }
                list.add(new MailAddress(address.getPersonal(), address.getAddress()));
            }
            // Runs whenever parsing gave a non-empty array, so if every entry was filtered out, an
            // empty list is still added and the event still posts.
            selectMailView.addMailAddressList(list);
            PerformChangeEvent event = new PerformChangeEvent();
            event.isClickAble = true;
            RxBus.get().post(event);
        }
    }
}
