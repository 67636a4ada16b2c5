/*
 * Plain holder of a manager server, company id, user name and password, all set by its only
 * constructor.
 */
package com.dravevo.model;

public class AutoLoginConfigData {
    public String managerServer;
    public String companyId;
    public String userName;
    public String password;

    public AutoLoginConfigData(String managerServer, String companyId, String userName, String password) {
        this.managerServer = managerServer;
        this.companyId = companyId;
        this.userName = userName;
        this.password = password;
    }
}
