/*
 * Holds one YSP_PROXY row that YspProxyDao fills and reads. host must be set before saving because
 * its column is NOT NULL, while the other three fields may be null.
 */
package com.dravevo.db.green;

/**
 * Entity mapped to table "YSP_PROXY": the proxy (HTTP auth) credentials saved for one host. The
 * host is the key; user name and password are stored encrypted.
 */
public class YspProxy {

    /** Not-null value. */
    private String host;
    /**
     * Stored as given. No encryption happens in this class.
     */
    private String userName;
    private String password;
    private String reserve;

    /**
     * The parameter order follows the column order that YspProxyDao.readEntity passes by position.
     */
    public YspProxy(String host, String userName, String password, String reserve) {
        this.host = host;
        this.userName = userName;
        this.password = password;
        this.reserve = reserve;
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

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

}
