/*
 * A value object whose constructor sets every field once. Only getters follow, so a role is
 * replaced rather than edited. Levels and times are kept as the caller's strings; appid is the
 * only numeric field.
 */
package com.cyviza.sdk.data;

/**
 * A game role as the SDK server keeps it for a session.
 */
public class RoleInfo {
    private String serverid;
    private String servername;
    private String roleid;
    private String rolename;
    private String rolelevel;
    private String rolectime;
    private int appid;

    /**
     * Every string is stored unchecked, so a null or empty value passes straight through to its
     * getter.
     */
    public RoleInfo(String serverid, String servername, String roleid, String rolename,
                    String rolelevel, String rolectime, int appid) {
        this.serverid = serverid;
        this.servername = servername;
        this.roleid = roleid;
        this.rolename = rolename;
        this.rolelevel = rolelevel;
        this.rolectime = rolectime;
        this.appid = appid;
    }

    public String getServerid() {
        return serverid;
    }

    public String getServername() {
        return servername;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public String getRolelevel() {
        return rolelevel;
    }

    public String getRolectime() {
        return rolectime;
    }

    public int getAppid() {
        return appid;
    }
}
