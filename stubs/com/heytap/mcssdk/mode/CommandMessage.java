// Stand-in for the OPPO (HeyTap) push SDK (not served by any registry here): a command result the
// push service hands to the app's PushService.
package com.heytap.mcssdk.mode;

public class CommandMessage {
}
