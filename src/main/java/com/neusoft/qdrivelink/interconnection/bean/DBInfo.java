/*
 * Carries one record of string fields plus an Android flag and a port. Every string field starts
 * as an empty string, the flag starts false and the port starts at zero, so a freshly built
 * instance never returns null from a getter. A getter returns null only if null is passed to the
 * matching setter. The toString method lists every field for logging.
 */
package com.neusoft.qdrivelink.interconnection.bean;

public class DBInfo {
	public String getFacID() {
		return facID;
	}

	public void setFacID(String facID) {
		this.facID = facID;
	}

	public String getTypeID() {
		return typeID;
	}

	public void setTypeID(String typeID) {
		this.typeID = typeID;
	}

	/**
	 * These four string fields and the ten further down start as empty strings rather than null.
	 * Callers can therefore compare or concatenate them without null checks, unless a setter
	 * stores null.
	 */
	private String fac = "";
	private String type = "";
	private String facID = "";
	private String typeID = "";

	public String getFac() {
		return fac;
	}

	public void setFac(String fac) {
		this.fac = fac;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHuID() {
		return huID;
	}

	public void setHuID(String huID) {
		this.huID = huID;
	}

	public String getLinkappid() {
		return linkappid;
	}

	public void setLinkappid(String linkappid) {
		this.linkappid = linkappid;
	}

	public String getLinkappidtest() {
		return linkappidtest;
	}

	public void setLinkappidtest(String linkappidtest) {
		this.linkappidtest = linkappidtest;
	}

	public String getScankey() {
		return scankey;
	}

	public void setScankey(String scankey) {
		this.scankey = scankey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public String getNoiconurl() {
		return noiconurl;
	}

	public void setNoiconurl(String noiconurl) {
		this.noiconurl = noiconurl;
	}

	public String getLinkiosver() {
		return linkiosver;
	}

	public void setLinkiosver(String linkiosver) {
		this.linkiosver = linkiosver;
	}

	public String getLinkandroidver() {
		return linkandroidver;
	}

	public void setLinkandroidver(String linkandroidver) {
		this.linkandroidver = linkandroidver;
	}

	public String getExtrajson() {
		return extrajson;
	}

	public void setExtrajson(String extrajson) {
		this.extrajson = extrajson;
	}

	/**
	 * These values are read and written only through the plain getters and setters above. Nothing
	 * here validates their format or their length.
	 */
	private String huID = "";
	private String linkappid = "";
	private String linkappidtest = "";
	private String scankey = "";
	private String name = "";
	private String iconurl = "";
	private String noiconurl = "";
	private String linkiosver = "";
	private String linkandroidver = "";
	private String extrajson = "";

	public boolean isAndroid() {
		return isAndroid;
	}

	public void setAndroid(boolean android) {
		isAndroid = android;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}



	/**
	 * These defaults stand until setAndroid or setPort is called. A port of zero therefore means
	 * no port has been set.
	 */
	private boolean isAndroid = false;
	private int port = 0;

	@Override
	public String toString() {
		// The output names every field in the order they are grouped in the class. It calls
		// nothing else and builds the whole text by string concatenation.
		return "DBInfo [fac=" + fac + ", type=" + type + ", facID=" + facID + ", typeID=" + typeID + ", huID=" + huID
				+ ", linkappid=" + linkappid + ", linkappidtest=" + linkappidtest + ", scankey=" + scankey + ", name="
				+ name + ", iconurl=" + iconurl + ", noiconurl=" + noiconurl +
				", linkiosver=" + linkiosver +
				", linkandroidver=" + linkandroidver + ", extrajson=" + extrajson + ", isAndroid=" + isAndroid + ", port=" + port
				+"]";
	}

}
