/*
 * Holds one XCLOUD_SIGN row. XCloudSignDao reads and writes it field by field. It has no logic,
 * and every field may be null except host, whose column is NOT NULL.
 */
package com.dravevo.db.green;

/**
 * Entity mapped to table "XCLOUD_SIGN": the sign-on credentials saved for one host. The host is
 * the key, so a host has at most one row. User name and password are stored encrypted.
 */
public class XCloudSign {

    /** Not-null value. */
    private String host;
    /**
     * Kept exactly as given. This class neither encrypts nor decrypts the value.
     */
    private String userName;
    private String password;
    private String reserve1;
    private String reserve2;
    private String reserve3;

    /**
     * The parameters follow the column order, which XCloudSignDao.readEntity relies on when it
     * passes cursor columns 0 to 5 by position.
     */
    public XCloudSign(String host, String userName, String password, String reserve1, String reserve2, String reserve3) {
        this.host = host;
        this.userName = userName;
        this.password = password;
        this.reserve1 = reserve1;
        this.reserve2 = reserve2;
        this.reserve3 = reserve3;
    }

    /** Not-null value. */
    public String getHost() {
        return host;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setHost(String host) {
        this.host = host;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getReserve1() {
        return reserve1;
    }

    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    public String getReserve2() {
        return reserve2;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }

    public String getReserve3() {
        return reserve3;
    }

    public void setReserve3(String reserve3) {
        this.reserve3 = reserve3;
    }

}
