/*
 * Wraps the system WifiP2pManager in a process-wide singleton. initializeWithGroupOwnerPreference
 * (or initializeWithDefaults) must come first: it gets the manager, opens a channel on the main
 * looper and registers a receiver for the P2P state, peer and connection broadcasts. Until then,
 * and after uninitialize, the discovery, connect and disconnect calls return at once because the
 * channel is null. The receiver rebuilds the shared peer list that getPeers copies under its lock.
 * On a formed connection it starts requestGroup, which chains the connection-info and group-info
 * requests into one onDeviceInfo call.
 */
package com.neusoft.qdrive.wifidirect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import com.neusoft.interconnection.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi Direct (P2P) peer discovery and connection on the system WifiP2pManager. Peers and group
 * events go to the WifiDirectListener: onConnected when the peer list changes, onReady when a
 * connect starts, onDeviceInfo when the group is formed, onTimeout when it is left, onStatusCode
 * when a connect fails, onStateChanged when discovery fails, onDisconnected when the group is removed, onError when P2P goes away.
 */
public class WifiDirectManager {

    /**
     * One peer copied out of a WifiP2pDevice by updatePeers. status keeps the WifiP2pDevice status
     * constant as given, and isGroupOwner is what that peer reported about itself.
     */
    public static class DeviceInfo {
        public String deviceAddress;
        public String deviceName;
        public int status;
        public boolean isGroupOwner;
    }

    /**
     * Created lazily by getInstance, so every caller shares one receiver, channel and peer list.
     */
    private static WifiDirectManager instance;

    /**
     * Application context, non-null exactly while the receiver is registered; uninitialize uses it
     * to decide whether to unregister.
     */
    private Context context;
    private WifiP2pManager manager;
    /**
     * Null before initialize, after uninitialize, or when the system has no P2P service.
     */
    private WifiP2pManager.Channel channel;
    private WifiDirectListener listener;
    /**
     * Copied into the config of every connectDevice call; initializeWithDefaults passes -1.
     */
    private int groupOwnerIntent = -1;
    /**
     * Every read and write holds this list's lock, and getPeers hands out a copy, so callers never
     * see it change under them.
     */
    private final List<DeviceInfo> peers = new ArrayList<>();

    /**
     * Registered without a handler, so onReceive runs on the main thread.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils2.log("WifiDirectManager onReceive action:" + action);
            if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
                // The extra may be missing; updatePeers then leaves the list empty and still
                // notifies the listener.
                WifiP2pDeviceList list = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
                updatePeers(list);
            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                // Only a connected state asks for group details. Any other connection change,
                // including a missing NetworkInfo, is reported as onTimeout.
                if (networkInfo != null && networkInfo.isConnected()) {
                    requestGroup();
                } else if (listener != null) {
                    listener.onTimeout();
                }
            } else if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                // A missing extra defaults to DISABLED, so it counts as not enabled and reports
                // onError.
                int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_DISABLED);
                if (state != WifiP2pManager.WIFI_P2P_STATE_ENABLED && listener != null) {
                    listener.onError();
                }
            }
        }
    };

    /**
     * Synchronized so two threads calling at the same time get the same instance.
     */
    public static synchronized WifiDirectManager getInstance() {
        if (instance == null) {
            instance = new WifiDirectManager();
        }
        return instance;
    }

    public void initializeWithDefaults(Context context, WifiDirectListener listener) {
        // The zero channels only reach the log; -1 leaves the owner choice to the system.
        initializeWithGroupOwnerPreference(context, 0, 0, -1, listener);
    }

    /**
     * The operating and listen channels are a wish of the caller: no public API applies them, so
     * only the group owner intent (0-15, -1 = let the system choose) is used, for connects.
     */
    public void initializeWithGroupOwnerPreference(Context context, int operatingChannel, int listenChannel,
                                                   int groupOwnerIntent, WifiDirectListener listener) {
        LogUtils2.log("WifiDirectManager initialize operatingChannel:" + operatingChannel
                + ",listenChannel:" + listenChannel + ",groupOwnerIntent:" + groupOwnerIntent);
        // A repeated initialize first unregisters the previous receiver and clears the peers, so
        // the receiver is never registered twice.
        uninitialize();
        // The application context keeps the singleton from holding on to a caller's Activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.groupOwnerIntent = groupOwnerIntent;
        manager = (WifiP2pManager) this.context.getSystemService(Context.WIFI_P2P_SERVICE);
        // Without a P2P service, context goes back to null so uninitialize won't unregister a
        // receiver that was never registered. The channel stays null, so later actions do nothing.
        // The listener argument is called directly here, so it must not be null.
        if (manager == null) {
            this.context = null;
            listener.onError();
            return;
        }
        // Channel callbacks run on the main looper, and a lost channel reaches the listener as
        // onError.
        channel = manager.initialize(this.context, Looper.getMainLooper(), new WifiP2pManager.ChannelListener() {
            @Override
            public void onChannelDisconnected() {
                if (WifiDirectManager.this.listener != null) {
                    WifiDirectManager.this.listener.onError();
                }
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        this.context.registerReceiver(receiver, filter);
    }

    /**
     * Only the receiver, channel and peers are dropped. manager and listener stay set, so a
     * callback already in flight can still reach the listener.
     */
    public void uninitialize() {
        if (context != null) {
            context.unregisterReceiver(receiver);
            context = null;
        }
        channel = null;
        synchronized (peers) {
            peers.clear();
        }
    }

    /**
     * Found peers arrive later as PEERS_CHANGED broadcasts through the receiver; only a failed
     * start is reported, as onStateChanged with the WifiP2pManager reason code.
     */
    public void startDiscovery() {
        if (channel == null) {
            return;
        }
        manager.discoverPeers(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                LogUtils2.log("WifiDirectManager discoverPeers onSuccess");
            }

            @Override
            public void onFailure(int reason) {
                if (listener != null) {
                    listener.onStateChanged(reason);
                }
            }
        });
    }

    public void stopDiscovery() {
        if (channel == null) {
            return;
        }
        // No callback, so neither success nor failure of stopping is reported.
        manager.stopPeerDiscovery(channel, null);
    }

    public List<DeviceInfo> getPeers() {
        synchronized (peers) {
            return new ArrayList<>(peers);
        }
    }

    /**
     * onReady fires before the request is sent, so it also precedes a failure reported through
     * onStatusCode. Success is only logged; the actual link shows up through the connection
     * broadcast, requestGroup and onDeviceInfo.
     */
    public void connectDevice(String deviceAddress) {
        if (channel == null) {
            return;
        }
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = deviceAddress;
        // Push-button WPS, so no PIN has to be entered on either side.
        config.wps.setup = WpsInfo.PBC;
        config.groupOwnerIntent = groupOwnerIntent;
        if (listener != null) {
            listener.onReady();
        }
        manager.connect(channel, config, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                LogUtils2.log("WifiDirectManager connect onSuccess");
            }

            @Override
            public void onFailure(int reason) {
                if (listener != null) {
                    listener.onStatusCode(reason);
                }
            }
        });
    }

    public void cancelDeviceConnect() {
        if (channel == null) {
            return;
        }
        manager.cancelConnect(channel, null);
    }

    public void disconnectDevice() {
        if (channel == null) {
            return;
        }
        // Only success is reported, as onDisconnected. The connection broadcast that follows the
        // group's end can also reach the listener as onTimeout.
        manager.removeGroup(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onDisconnected();
                }
            }

            @Override
            public void onFailure(int reason) {
                LogUtils2.log("WifiDirectManager removeGroup onFailure:" + reason);
            }
        });
    }

    /**
     * Each broadcast replaces the whole list rather than merging into it. The listener is called
     * after the lock is released, so its callback never runs while holding the peers lock.
     */
    private void updatePeers(WifiP2pDeviceList list) {
        synchronized (peers) {
            peers.clear();
            if (list != null) {
                for (WifiP2pDevice device : list.getDeviceList()) {
                    DeviceInfo info = new DeviceInfo();
                    info.deviceAddress = device.deviceAddress;
                    info.deviceName = device.deviceName;
                    info.status = device.status;
                    info.isGroupOwner = device.isGroupOwner();
                    peers.add(info);
                }
            }
        }
        if (listener != null) {
            listener.onConnected();
        }
    }

    /**
     * Two nested async requests. The listener, connection info and group are checked only when the
     * second answers, and any one of them being null drops the result silently.
     */
    private void requestGroup() {
        manager.requestConnectionInfo(channel, new WifiP2pManager.ConnectionInfoListener() {
            @Override
            public void onConnectionInfoAvailable(final WifiP2pInfo info) {
                manager.requestGroupInfo(channel, new WifiP2pManager.GroupInfoListener() {
                    @Override
                    public void onGroupInfoAvailable(WifiP2pGroup group) {
                        if (listener == null || info == null || group == null) {
                            return;
                        }
                        // Arguments in order: whether this phone owns the group, the owner's
                        // device address, the owner's IP address as text, the group network name
                        // and its passphrase. The address arguments become null when their source
                        // is missing.
                        listener.onDeviceInfo(info.isGroupOwner,
                                group.getOwner() == null ? null : group.getOwner().deviceAddress,
                                info.groupOwnerAddress == null ? null : info.groupOwnerAddress.getHostAddress(),
                                group.getNetworkName(), group.getPassphrase());
                    }
                });
            }
        });
    }
}
