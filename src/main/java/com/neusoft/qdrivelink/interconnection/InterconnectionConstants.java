/*
 * Shared string constants for the interconnection package, used as lookup keys and marker values.
 * They are matched as exact text, so changing a value changes every lookup or comparison that uses
 * it.
 */
package com.neusoft.qdrivelink.interconnection;

public class InterconnectionConstants {
    public static final String MAGIC_CODE = "A6A6";
    public static final String HU_INFO_KEY = "HUINFO";
    public static final String ASSISTANT_TYPE = "ASSISTANT-04";
    public static final String BT_ADDRESS_KEY = "BTADDRESS";
    public static final String CAR_BT_ADDRESS_KEY = "CARBTADDRESS";
    public static final String BT_AUTO_CONNECTED_KEY = "BT_AUTO_CONNECTED";
    public static final String CAR_INFO_LIST_KEY = "ASSISTANT-CARINFOLIST";
    public static final String QDRIVE_ASSISTANT_KEY = "QDRIVE_ASSISTANT";
    public static final String SUBAPP_PKG_MD5_KEY = "SUBAPP_PKGMD5";
    public static final String NEED_UPGRADE_KEY = "NEEDUPGRADE";
    /**
     * These marker values are lower case, unlike the upper-case keys above, so case must be kept
     * when matching.
     */
    public static final String PHONE_INIT_OK = "phoneinitok";
    public static final String LEGAL_APP_ON_KEY = "LEGAL_APP_ON";
    public static final String SSP_HOME_NAME = "ssphome";
    public static final String PHONE_READY = "phoneready";
    public static final String PHONE_READY_NEW = "phonereadynew";

}
