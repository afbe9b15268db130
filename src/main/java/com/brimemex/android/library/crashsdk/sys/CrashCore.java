package com.brimemex.android.library.crashsdk.sys;

import android.content.Context;

/**
 * The crash SDK's entry settings. The host sets both fields before it touches NetCoreAPI or a
 * crash handler, then picks the server with NetCoreAPI.INSTANCE.initNet and creates the handlers
 * through HandlerFactory.
 */
public final class CrashCore {

  public static Context sContext;

  public static UserStrategy sUserStrategy;

  private CrashCore() {
  }

  /**
   * The host app as the crash server knows it; the key signs every request.
   */
  public static final class UserStrategy {
    private final String appID;
    private final String appKEY;
    private final String appChannel;
    private final String appSubChannel;

    public UserStrategy(String appID, String appKEY, String appChannel, String appSubChannel) {
      this.appID = appID;
      this.appKEY = appKEY;
      this.appChannel = appChannel;
      this.appSubChannel = appSubChannel;
    }

    public String getAppID() {
      return appID;
    }

    public String getAppKEY() {
      return appKEY;
    }

    public String getAppChannel() {
      return appChannel;
    }

    public String getAppSubChannel() {
      return appSubChannel;
    }
  }
}
