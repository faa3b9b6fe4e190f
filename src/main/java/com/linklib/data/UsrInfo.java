/*
 * A process-wide singleton whose accessors are all synchronized on the instance, so every read and
 * write sees a consistent state. setLogin stores a whole login at once. Any setState other than
 * STATE_OK drops the token, so isLoginOK and isInfoOK stay false until the next setLogin.
 */
package com.linklib.data;

/**
 * The signed-in account: its state, SN, PS, token and expiries, and the last error tips.
 * States: 1 logged in, -1 login refused, -3 register form, -4 and -5 generated account, -7 user
 * exists, -9 logged out.
 */
public class UsrInfo {
    public static final int STATE_OK = 1;
    private static final UsrInfo INS = new UsrInfo();

    /**
     * Starts logged out with an empty SN and PS, so isInfoOK is false before any login.
     */
    private int state = -9;
    private String usrSN = "";
    private String usrPS = "";
    private String usrTOKEN;
    /**
     * Compared with System.currentTimeMillis, so it is an epoch time in milliseconds.
     */
    private long tokenExpiry;
    private String expire = "";
    private String errTips = "";
    private String errTipsHead = "";

    public static UsrInfo Ins() {
        return INS;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized void setState(int state) {
        this.state = state;
        if (state != STATE_OK) {
            usrTOKEN = null;
            tokenExpiry = 0;
        }
    }

    /**
     * Stores a successful login.
     */
    public synchronized void setLogin(String sn, String ps, String token, long tokenExpiry, String expire) {
        this.usrSN = sn;
        this.usrPS = ps;
        this.usrTOKEN = token;
        this.tokenExpiry = tokenExpiry;
        this.expire = expire == null ? "" : expire;
        // A successful login clears errTips but leaves errTipsHead as it is.
        this.errTips = "";
        this.state = STATE_OK;
    }

    public synchronized boolean tokenExpired() {
        // A token is already expired at its expiry time: with an expiry of 1000 and a clock of
        // 1000, this returns true.
        return usrTOKEN == null || System.currentTimeMillis() >= tokenExpiry;
    }

    public synchronized boolean isLoginOK() {
        // Both checks are needed: state 1 with an expired token does not count as logged in.
        return state == STATE_OK && !tokenExpired();
    }

    /**
     * The account data is there: logged in and its SN known.
     */
    public synchronized boolean isInfoOK() {
        return isLoginOK() && !usrSN.isEmpty();
    }

    public synchronized String getUsrSN() {
        return usrSN;
    }

    public synchronized String getUsrPS() {
        return usrPS;
    }

    public synchronized String getUsrTOKEN() {
        return usrTOKEN;
    }

    public synchronized String getExpire() {
        return expire;
    }

    public synchronized String getErrTips() {
        return errTips;
    }

    public synchronized void setErrTips(String errTips) {
        this.errTips = errTips == null ? "" : errTips;
    }

    public synchronized String getErrTipsHead() {
        return errTipsHead;
    }

    public synchronized void setErrTipsHead(String errTipsHead) {
        // Unlike setErrTips, this stores null as given.
        this.errTipsHead = errTipsHead;
    }
}
