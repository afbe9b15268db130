/*
 * Holds the one boolean status of a reply. equals and hashCode use only status, so two instances
 * are equal exactly when their flags match. A new instance starts with status false until
 * setStatus is called.
 */
package com.brimemex.android.library.crashsdk.net.json;

import java.util.Objects;

/**
 * 响应-响应体-扫地机-数据
 */
public final class DataJSON {

    /**
     * 上报状态
     */
    private boolean status;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || DataJSON.class != o.getClass())
            return false;
        DataJSON dataJSON = (DataJSON) o;
        return status == dataJSON.status;
    }

    public boolean getStatus() {
        return status;
    }

    @Override
    public int hashCode() {
        return Objects.hash(status);
    }
    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "DataJSON{"
                + "status=" + status
                + '}';
    }
}
