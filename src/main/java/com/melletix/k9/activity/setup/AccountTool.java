/*
 * Builds a mail account for a user, or reuses the cached one, and then fills in its owner name,
 * email, server URIs and delete policy from provider settings discovered for the email address.
 * getAccount picks or creates the account, and settingAccount applies the discovery result.
 * getOwnerName supplies the default account's name, or an empty string. The cached account and its
 * user are static state shared by every caller.
 */
package com.melletix.k9.activity.setup;

import android.content.Context;
import android.text.TextUtils;

import com.melletix.k9.Account;
import com.melletix.k9.DI;
import com.melletix.k9.Preferences;
import com.melletix.k9.account.AccountCreator;
import com.melletix.k9.autodiscovery.ConnectionSettings;
import com.melletix.k9.autodiscovery.providersxml.ProvidersXmlDiscovery;
import com.melletix.k9.backend.BackendManager;
import com.melletix.k9.mail.ServerSettings;

import timber.log.Timber;

public class AccountTool {

	/**
	 * Holds only one account at a time, paired with accountUser.
	 */
	private static Account account;
	private static String accountUser;

	private AccountTool() {
	}

	public static Account getAccount(Context context, String user, String pass) {
		// The first call for a user creates an account; later calls for the same user reuse it,
		// whatever password they pass. A call for another user creates a new account.
		if (account == null || !TextUtils.equals(user, accountUser)) {
			synchronized (AccountTool.class) {
				// Testing again inside the lock means two threads racing for the same user create
				// only one account.
				if (account == null || !TextUtils.equals(user, accountUser)) {
					AccountCreator accountCreator = DI.get(AccountCreator.class);
					account = Preferences.getPreferences(context).newAccount();
					account.setChipColor(accountCreator.pickColor());
					accountUser = user;
				}
			}
		}
		// Runs on every call, so each call overwrites the account's password and server settings
		// with those it passes.
		settingAccount(context, account, user, pass);
		return account;
	}

	private static void settingAccount(Context context, Account account, String email, String password) {
		BackendManager backendManager = DI.get(BackendManager.class);
		ProvidersXmlDiscovery providersXmlDiscovery = DI.get(ProvidersXmlDiscovery.class);
		AccountCreator accountCreator = DI.get(AccountCreator.class);
		ConnectionSettings connectionSettings = providersXmlDiscovery.discover(email);
		// When discovery finds nothing for the address, the account is left unchanged, so a newly
		// created account gets no email or server URIs.
		if (connectionSettings != null) {
			account.setName(getOwnerName(context));
			account.setEmail(email);
			// The password goes into both the incoming and outgoing settings before they are
			// turned into URIs.
			ServerSettings incoming = connectionSettings.getIncoming().newPassword(password);
			account.setStoreUri(backendManager.createStoreUri(incoming));
			ServerSettings outgoing = connectionSettings.getOutgoing().newPassword(password);
			account.setTransportUri(backendManager.createTransportUri(outgoing));
			// The delete policy follows the incoming server type.
			account.setDeletePolicy(accountCreator.getDefaultDeletePolicy(incoming.type));
		}
	}

	private static String getOwnerName(Context context) {
		String name = null;
		try {
			name = getDefaultAccountName(context);
		} catch (Exception e) {
			// Any failure is logged and treated as having no name.
			Timber.e(e, "Could not get default account name");
		}
		// A missing default account or a failure ends here as an empty string, so setName never
		// receives null.
		if (name == null) {
			name = "";
		}
		return name;
	}

	private static String getDefaultAccountName(Context context) {
		String name = null;
		Account account = Preferences.getPreferences(context).getDefaultAccount();
		if (account != null) {
			name = account.getName();
		}
		return name;
	}

}
