/*
 * Init-chain step that verifies the app's manifest declares the permissions, components and
 * meta-data a push provider needs. Subclasses name the provider and fill the protected lists
 * inside getPushName, which check calls before checkConfig reads those lists. checkConfig asks
 * ManifestChecker about each non-empty list and stores the answer in a matching flag.
 * throwInitError then reads those flags, so its message lists only the groups that failed.
 */
package com.tortatix.push.base.init;

import android.content.Context;

import com.tortatix.push.base.PushClient;
import com.tortatix.push.base.exception.PushClientInitException;
import com.tortatix.push.base.manifest.ManifestChecker;

import java.util.ArrayList;
import java.util.List;

public abstract class ManifestConfigHandler extends InitHandler {
	
	private String pushName = "";
	
	/**
	 * Required manifest entries per group; an empty list skips that group's check and leaves its
	 * flag true.
	 */
	protected List<String> permissions = new ArrayList<String>();
	protected List<String> receivers = new ArrayList<String>();
	protected List<String> services = new ArrayList<String>();
	protected List<String> activities = new ArrayList<String>();
	protected List<String> providers = new ArrayList<String>();
	protected List<String> metaData = new ArrayList<String>();
	
	/**
	 * Each flag starts true and is only changed by checkConfig, so groups that were never checked
	 * count as valid.
	 */
	private boolean permissionsValid = true;
	private boolean activitiesValid = true;
	private boolean receiversValid = true;
	private boolean servicesValid = true;
	private boolean providersValid = true;
	private boolean metaDataValid = true;
	
	protected abstract String getPushName(Context context);

	@Override
	protected final boolean check(Context context, PushClient pushClient)
			throws Exception {
		// getPushName must run first, because subclasses add their requirements to the lists
		// there.
		pushName = getPushName(context);
		checkConfig(context, pushClient);
		return true;
	}
	
	/**
	 * Wraps every item in hash marks, e.g. [a, b] becomes "#a##b#"; a null or empty list gives "".
	 */
	protected String formatList(List<String> list) {
		if (isEmptyList(list)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String item : list) {
            sb.append("#").append(item).append("#");
        }
        return sb.toString();
	}


	protected boolean checkConfig(Context context, PushClient pushClient) throws Exception {

        if (!isEmptyList(permissions)) {
        	permissionsValid = ManifestChecker.hasPermissions(context, permissions);
        }
        if (!isEmptyList(activities)) {
            activitiesValid = ManifestChecker.hasActivities(context, activities);
        }
        if (!isEmptyList(receivers)) {
            receiversValid = ManifestChecker.hasReceivers(context, receivers);
        }
        if (!isEmptyList(providers)) {
            providersValid = ManifestChecker.hasProviders(context, providers);
        }
        if (!isEmptyList(services)) {
        	servicesValid = ManifestChecker.hasServices(context, services);
        }
        if (!isEmptyList(metaData)) {
            metaDataValid = ManifestChecker.hasMetaDataAll(context, metaData);
        }
        // A false result never returns, because throwInitError always throws
        // RESULT_MANIFEST_CONFIG_ERROR, so callers only ever see true.
        boolean valid = (permissionsValid && activitiesValid && receiversValid && servicesValid
                && metaDataValid && providersValid);
        if (!valid) {
        	throwInitError(pushName);
        }
        return valid;
    }
	
	protected void throwInitError(String pushProviderName) throws PushClientInitException{
		// The provider name leads the message, followed by the formatted lists of the failed
		// groups, e.g. "OnePush Push init failed. ... :
		// #com.tortatix.push.receiver.SupportPushReceiver#" when only the receiver is missing.
		StringBuilder sb = new StringBuilder(pushProviderName
                + " Push init failed. Please check the following configuration in your AndroidManifest.xml : ");
        if (!permissionsValid) {
        	sb.append(formatList(permissions));
        }
        if (!activitiesValid) {
            sb.append(formatList(activities));
        }
        if (!receiversValid) {
            sb.append(formatList(receivers));
        }
        if (!servicesValid) {
        	sb.append(formatList(services));
        }
        if (!providersValid) {
            sb.append(formatList(providers));
        }
        if (!metaDataValid) {
            sb.append(formatList(metaData));
        }
        throw new PushClientInitException(PushClientInitException.RESULT_MANIFEST_CONFIG_ERROR, sb.toString());
	}
	
	/**
     * is list empty
     *
     * @param list
     *            list
     * @return empty or not
     */
	private boolean isEmptyList(List<?> list) {
        return list == null || list.size() == 0;
    }


}
