/*
 * Keeps the manifest values and the server's settings in one mutable object. The constructor fixes
 * the app key, app id and coop id, and the setters then fill in the server-sent fields one at a
 * time. Only the app id and coop id can be read back, and those are the two that Utils.getJsonInfo
 * puts into every request JSON.
 */
package com.cyviza.sdk.data;

/**
 * The SDK's settings: the app's key, id and channel (coop id) from the manifest, then the cashier
 * state and the login settings that the SDK server sends.
 */
public class ConfigInfo {
    /**
     * Set only by the constructor and never read back by the code shown.
     */
    private String APPKEY;
    /**
     * Sent as "appid" by Utils.getJsonInfo.
     */
    private int APPID;
    /**
     * Sent as "coopid"; when it is made by Utils.checkCoopId it is never 0.
     */
    private int COOPID;
    /**
     * Like the other server fields below, it reads 0 (or null for strings) until its setter runs.
     */
    private int cashier;
    private int BBS;
    private String KEFU;
    private int ISUSEONEREGISTER;
    private int ISUSEPHONEREGISTER;
    private int MANAGE;
    private int MOREAPP;
    private int PACK;
    private int PLAYLOG;
    private String QQ_APPID;
    private String QQ_APPSECRET;
    private String SINA_APPID;
    private String SINA_APPSECRET;
    private int THIRDSTATUS;
    private int CLOSELOGIN;
    private int CLOSEPAY;
    private int CLOSEREG;
    private int ISSHIMING;
    private int ISOPENSHIMING;
    private int ISCHECK;

    /**
     * Nothing checks these values, so a missing app id arrives as whatever the caller passed, such
     * as 0.
     */
    public ConfigInfo(String appKey, int appId, int coopId) {
        this.APPKEY = appKey;
        this.APPID = appId;
        this.COOPID = coopId;
    }

    public int getAPPID() {
        return APPID;
    }

    public int getCOOPID() {
        return COOPID;
    }

    /**
     * Each setter stores the server's value as given, with no range check, so a later call
     * overwrites the earlier value.
     */
    public void setCashier(int cashier) {
        this.cashier = cashier;
    }

    public void setBBS(int bbs) {
        BBS = bbs;
    }

    public void setKEFU(String kefu) {
        KEFU = kefu;
    }

    public void setISUSEONEREGISTER(int isUseOneRegister) {
        ISUSEONEREGISTER = isUseOneRegister;
    }

    public void setISUSEPHONEREGISTER(int isUsePhoneRegister) {
        ISUSEPHONEREGISTER = isUsePhoneRegister;
    }

    public void setMANAGE(int manage) {
        MANAGE = manage;
    }

    public void setMOREAPP(int moreApp) {
        MOREAPP = moreApp;
    }

    public void setPACK(int pack) {
        PACK = pack;
    }

    public void setPLAYLOG(int playLog) {
        PLAYLOG = playLog;
    }

    /**
     * String settings are kept as text exactly as received; a null from the caller stays null.
     */
    public void setQQ_APPID(String qqAppId) {
        QQ_APPID = qqAppId;
    }

    public void setQQ_APPSECRET(String qqAppSecret) {
        QQ_APPSECRET = qqAppSecret;
    }

    public void setSINA_APPID(String sinaAppId) {
        SINA_APPID = sinaAppId;
    }

    public void setSINA_APPSECRET(String sinaAppSecret) {
        SINA_APPSECRET = sinaAppSecret;
    }

    public void setTHIRDSTATUS(int thirdStatus) {
        THIRDSTATUS = thirdStatus;
    }

    /**
     * The int flags below keep the server's numbers unchanged; the code shown gives no meaning to
     * any particular value.
     */
    public void setCLOSELOGIN(int closeLogin) {
        CLOSELOGIN = closeLogin;
    }

    public void setCLOSEPAY(int closePay) {
        CLOSEPAY = closePay;
    }

    public void setCLOSEREG(int closeReg) {
        CLOSEREG = closeReg;
    }

    public void setISSHIMING(int isShiming) {
        ISSHIMING = isShiming;
    }

    public void setISOPENSHIMING(int isOpenShiming) {
        ISOPENSHIMING = isOpenShiming;
    }

    public void setISCHECK(int isCheck) {
        ISCHECK = isCheck;
    }
}
