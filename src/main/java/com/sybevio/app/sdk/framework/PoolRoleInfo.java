/*
 * Holds one role's data that the game fills for a proxy's submitRoleData; PoolProxyChannel copies
 * the server and role fields into NB's map.
 */
package com.sybevio.app.sdk.framework;

public class PoolRoleInfo {
    /**
     * PoolProxyChannel maps "2" to a new role, "3" to a level up and any other value, null
     * included, to entering the game.
     */
    private String callType;
    private String roleID;
    private String roleName;
    /**
     * Kept as text and passed to NB as is; PoolReport.reportRoleDataEvent takes an int, so a
     * caller must parse it for that.
     */
    private String roleLevel;
    private String serverID;
    private String serverName;
    /**
     * PoolProxyChannel's submitRoleData does not read it.
     */
    private String custom;

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }
}
