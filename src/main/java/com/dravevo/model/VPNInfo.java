/*
 * Gson-mapped, Serializable VPN setup: login name and password, type, port, certificate, host
 * address, lists of hosts and network SSIDs, and an isOpen flag. The no-argument constructor lets
 * field initializers run, so both lists start empty and isOpen starts false.
 */
package com.dravevo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VPNInfo implements Serializable {

	@SerializedName(value = "loginName")
	private String userName;
	@SerializedName(value = "loginPassword")
	private String password;
	@SerializedName(value = "vpnType")
	private String vpnType;
	/**
	 * A primitive int, so a missing vpnPort key leaves 0.
	 */
	@SerializedName(value = "vpnPort")
	private int vpnPort;
	@SerializedName(value = "vpnCert")
	private String vpnCert;

	public String getUserName() {
		return this.userName;
	}

	public String getPassword() {
		return this.password;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getVpnType() {
		return this.vpnType;
	}

	public int getVpnPort() {
		return this.vpnPort;
	}

	public String getVpnCert() {
		return this.vpnCert;
	}

	public String getVpnAddress() {
		return this.vpnAddress;
	}

	public void setVpnType(String vpnType) {
		this.vpnType = vpnType;
	}

	public void setVpnPort(int vpnPort) {
		this.vpnPort = vpnPort;
	}

	public void setVpnCert(String vpnCert) {
		this.vpnCert = vpnCert;
	}

	public void setVpnAddress(String vpnAddress) {
		this.vpnAddress = vpnAddress;
	}

	@SerializedName(value = "vpnHost")
	private String vpnAddress;

	/**
	 * Start as empty ArrayLists, so the getters return non-null until a setter stores null; the
	 * setters keep the caller's list itself.
	 */
	@SerializedName(value = "hosts")
	private List<String> hosts = new ArrayList<>();
	@SerializedName(value = "ssids")
	private List<String> innerNetSSIDs = new ArrayList<>();


	/**
	 * Has no annotation, so Gson reads and writes it under the key isOpen like any other
	 * non-transient field.
	 */
	private boolean isOpen = false;

	public VPNInfo() {
	}

	public void setHosts(List<String> hosts) {
		this.hosts = hosts;
	}

	public List<String> getHosts() {
		return this.hosts;
	}

	public List<String> getInnerNetSSIDs() {
		return innerNetSSIDs;
	}

	public void setInnerNetSSIDs(List<String> innerNetSSIDs) {
		this.innerNetSSIDs = innerNetSSIDs;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean open) {
		isOpen = open;
	}
}
