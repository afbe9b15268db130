package com.tortatix.push.base.manifest;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.tortatix.push.util.Logger;

import java.util.List;

/**
 * Reads this app's own package info to confirm that manifest entries are declared. Null or empty
 * names always count as present. PackageManager errors propagate to the caller.
 */
public class ManifestChecker {

	/**
     * match componentName
     *
     * @param componentInStack
     *            to find
     * @param componentInConfig
     *            in config
     * @return match or not
     */
    private static boolean matchComponentName(ComponentInfo componentInStack, String componentInConfig) {
        // A null or empty name from config counts as a match, so blank list entries never fail a
        // check.
        if (componentInConfig == null || "".equals(componentInConfig)) {
            return true;
        }

        if (componentInStack == null) {
            return false;
        }

        // Exact comparison against ComponentInfo.name, which holds the fully qualified class name.
        // A config entry in short ".Name" form never matches.
        return componentInConfig.equals(componentInStack.name);
    }

    /**
     * check if [name] in meta data
     *
     * @param context
     *            context
     * @param metaDataNames
     *            to find
     * @return exist or not
     * @throws Exception
     */
    public static boolean hasMetaDataAll(Context context, List<String> metaDataNames) throws Exception {
        // An empty or null list counts as satisfied. Otherwise every name must be present, and the
        // loop stops at the first missing one.
        if (metaDataNames == null || metaDataNames.size() == 0) {
            return true;
        }

        for (String name : metaDataNames) {
            if (!hasMetaData(context, name)) {
                return false;
            }
        }
        return true;
    }

    /**
     * check if {@code permission} is requested in AndroidManifest.xml file
     *
     * @param context
     *            context
     * @param permission
     *            permission to find
     * @return exist or not
     * @throws Exception
     *             exception
     */
    public static boolean hasPermission(Context context, String permission) throws Exception {
        if (permission == null || "".equals(permission)) {
            return true;
        }

        String pkgName = context.getPackageName();
        // GET_PERMISSIONS is required. Without it, requestedPermissions is not populated.
        PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
        String[] permissions = pkgInfo.requestedPermissions;
        // requestedPermissions is null when the manifest requests no permissions, so every lookup
        // fails.
        if (permissions == null) {
            return false;
        }
        for (String p : permissions) {
            if (permission.equals(p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * find component provider
     *
     * @param context
     *            context
     * @param providers
     *            to find providers
     * @return exist or not
     * @throws Exception
     *             exception
     */
    public static boolean hasProviders(Context context, List<String> providers) throws Exception {
        if (providers == null || providers.size() == 0) {
            return true;
        }
        for (String provider : providers) {
            if (!hasProvider(context, provider)) {
                return false;
            }
        }
        return true;
    }

    /**
     * find component receiver
     *
     * @param context
     *            context
     * @param receiver
     *            to find receiver
     * @return exist or not
     * @throws Exception
     *             exception
     */
    public static boolean hasReceiver(Context context, String receiver) throws Exception {
        if (receiver == null || "".equals(receiver)) {
            return true;
        }

        String pkgName = context.getPackageName();
        // GET_RECEIVERS is required. Without it, receivers stays null and every lookup fails.
        PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_RECEIVERS);
        ActivityInfo[] receivers = pkgInfo.receivers;
        if (receivers == null) {
            return false;
        }
        for (ActivityInfo r : receivers) {
            if (matchComponentName(r, receiver)) {
                return true;
            }
        }
        return false;
    }

    /**
     * find component service
     *
     * @param context
     *            context
     * @param services
     *            to find services
     * @return exist or not
     * @throws Exception
     *             exception
     */
    public static boolean hasServices(Context context, List<String> services) throws Exception {
        // A null or empty list returns true, matching the other list checks.
        if (services != null && services.size() > 0) {
            for (String service : services) {
                if (!hasService(context, service)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * check whether classname exist
     *
     * @param context context
     * @param className classname
     * @return true exist or false not exist
     */
    public static boolean isClassPresent(Context context, String className) {
        // A null context or a blank class name counts as absent. This differs from the manifest
        // lookups, where a blank name counts as present.
        if (context == null) {
            return false;
        }

        if (className == null || "".equals(className)) {
            return false;
        }
        try {
            // initialize=false loads the class without running its static initializers.
            Class<?> claxx = Class.forName(className, false, context.getClassLoader());
            Logger.debug("findClass " + claxx.getName());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("findClass exception :: " + e.toString());
        }
        return false;
    }

    /**
     * check if key present in AndroidManifest.xml file
     *
     * @param context
     *            context
     * @param key
     *            key to find
     * @return found or not
     * @throws Exception
     *             exception
     */
    public static boolean hasMetaData(Context context, String key) throws Exception {
        if (key == null || "".equals(key)) {
            return true;
        }

        String pkgName = context.getPackageName();
        // GET_META_DATA is required. Without it, appInfo.metaData is null.
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pkgName,
                PackageManager.GET_META_DATA);
        if (appInfo == null) {
            return false;
        }
        Bundle metaData = appInfo.metaData;
        if (metaData == null) {
            return false;
        }
        // Only a non-empty string value counts. An empty string, or a value stored as a number or
        // boolean, reads back as "" and fails.
        String val = metaData.getString(key, "");
        if ("".equals(val)) {
            return false;
        }
        return true;
    }

    /**
     * find component provider
     *
     * @param context
     *            context
     * @param provider
     *            to find provider
     * @return exist or not
     * @throws Exception
     *             exception
     */
    public static boolean hasProvider(Context context, String provider) throws Exception {
        if (provider == null || "".equals(provider)) {
            return true;
        }

        String pkgName = context.getPackageName();
        // GET_PROVIDERS is required. Without it, providers stays null.
        PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_PROVIDERS);
        ProviderInfo[] providers = pkgInfo.providers;
        if (providers == null) {
            return false;
        }
        for (ProviderInfo p : providers) {
            if (matchComponentName(p, provider)) {
                return true;
            }
        }
        return false;
    }

    /**
     * find component service
     *
     * @param context
     *            context
     * @param service
     *            to find service
     * @return exist or not
     * @throws Exception
     *             exception
     */
    public static boolean hasService(Context context, String service) throws Exception {
        if (service == null || "".equals(service)) {
            return true;
        }

        String pkgName = context.getPackageName();
        // GET_SERVICES is required. Without it, services stays null.
        PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SERVICES);
        ServiceInfo[] services = pkgInfo.services;
        if (services == null) {
            return false;
        }
        for (ServiceInfo p : services) {
            if (matchComponentName(p, service)) {
                return true;
            }
        }
        return false;
    }

    /**
     * check if every {@code permission} is requested in AndroidManifest.xml file
     *
     * @param context
     *            context
     * @param permissions
     *            permission to find
     * @return exist or not
     * @throws Exception
     *             exception
     */
    public static boolean hasPermissions(Context context, List<String> permissions) throws Exception {
        if (permissions == null || permissions.size() == 0) {
            return true;
        }

        // Each call to hasPermission re-queries PackageManager, once per name.
        for (String name : permissions) {
            if (!hasPermission(context, name)) {
                return false;
            }
        }
        return true;
    }

    /**
     * find component activities
     *
     * @param context
     *            context
     * @param activities
     *            to find activities
     * @return exist or not
     * @throws Exception
     *             exception
     */
    public static boolean hasActivities(Context context, List<String> activities) throws Exception {
        if (activities == null || activities.size() == 0) {
            return true;
        }
        for (String activity : activities) {
            if (!hasActivity(context, activity)) {
                return false;
            }
        }
        return true;
    }

    /**
     * find component receivers
     *
     * @param context
     *            context
     * @param receivers
     *            to find receiver
     * @return exist or not
     * @throws Exception
     *             exception
     */
    public static boolean hasReceivers(Context context, List<String> receivers) throws Exception {
        if (receivers == null || receivers.size() == 0) {
            return true;
        }
        for (String receiver : receivers) {
            if (!hasReceiver(context, receiver)) {
                return false;
            }
        }
        return true;
    }

    /**
     * find component activity
     *
     * @param context
     *            context
     * @param activity
     *            activity to find
     * @return exist or not
     * @throws Exception
     *             exception
     */
    public static boolean hasActivity(Context context, String activity) throws Exception {
        if (activity == null || "".equals(activity)) {
            return true;
        }

        String pkgName = context.getPackageName();
        // GET_ACTIVITIES is required. Without it, activities stays null.
        PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
        ActivityInfo[] activities = pkgInfo.activities;
        if (activities != null) {
            for (ActivityInfo a : activities) {
                // Compares names directly rather than through matchComponentName, with the same
                // fully qualified name rule.
                if (activity.equals(a.name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reports a failed manifest check: the package and what its AndroidManifest.xml must change.
     */
    public static void printCheckError(Context context, String errorMsg) {
        Logger.error("AndroidManifest.xml of " + context.getPackageName() + " :: " + errorMsg);
    }
}
