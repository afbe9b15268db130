// Stand-in for the vivo push SDK (not served by any registry here): a clicked notification.
package com.vivo.push.model;

import java.io.Serializable;

public class UPSNotificationMessage implements Serializable {
}
