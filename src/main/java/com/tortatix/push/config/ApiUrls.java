/*
 * Holds the push server endpoint addresses, each built by appending a path to one shared base
 * address.
 */
package com.tortatix.push.config;

public final class ApiUrls
{
  public static String baseUrl = "https://pushapi.example";
  /**
   * Each final URL is joined once when the class initialises, so assigning baseUrl later does not
   * change them.
   */
  public static final String activateCancelUrl = baseUrl + "/app/activate/cancel";
  public static final String activateCheckUrl = baseUrl + "/app/activate/check";
  public static final String configPullUrl = baseUrl + "/app/config/pull";
  public static final String deviceInfoUploadUrl = baseUrl + "/app/upload/deviceInfo";
  public static final String stateUpdateUrl = baseUrl + "/app/state/update";

  public static final String msgReceiptUrl = baseUrl + "/callback/msg/receipt";
  public static final String msgClickUrl = baseUrl + "/callback/msg/click";

  public static final String mappingIdUrl = baseUrl + "/sdk/app/mapping/id";
}
