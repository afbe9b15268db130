package com.tortatix.lib.base.model.user;

import java.io.Serializable;

/**
 * The device entry of the user info the server returns; the app reads none of its fields.
 */
public class DeviceInfo implements Serializable {
}
