package com.tortatix.push.bean;

import java.util.Objects;

/**
 * The user and role the host reports for targeted pushes, built with {@link Builder}.
 */
public class GameInfo {
    private String userId;
    private String roleId;
    private int serverId;

    public String getUserId() {
        return userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public int getServerId() {
        return serverId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GameInfo)) return false;
        GameInfo that = (GameInfo) o;
        return serverId == that.serverId && Objects.equals(userId, that.userId) && Objects.equals(roleId, that.roleId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, roleId, serverId);
    }

    /**
     * Nothing in the app sets a user or role yet, so a built info is empty and initGameInfo
     * rejects it.
     */
    public static class Builder {
        public GameInfo build() {
            return new GameInfo();
        }
    }
}
