/*
 * Opens an Android USB accessory connection. connect polls UsbManager for the first attached
 * accessory, up to five passes 50 ms apart. With permission, it registers a receiver for detach
 * and power loss, opens the accessory's file descriptor as input and output streams, publishes
 * them in ConnConstant and LinkConfig, and reports onReady. A missing accessory, missing
 * permission or failed open reports onSuspend. closeAccessory tears everything down and reports
 * onResume only if the connection was marked connected, while cancelCloseAccessory releases the
 * same resources with no state change or callback. setLinkCallback has to be called before
 * connect, because without a callback no outcome is reported and connected stays false.
 */
package com.neusoft.interconnection.linkconnection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import callbacks.ConnectionCallback;
import com.neusoft.interconnection.utils.ConnConstant;
import com.neusoft.interconnection.utils.LinkConfig;
import com.neusoft.interconnection.utils.LogUtils2;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Class for USB accessory connection
 */
public class UsbAccessoryConnection {
    private  UsbManager              usbManager;
    /**
     * Kept as a field, so it carries over between connect calls: once it reaches 5, a later
     * connect skips the polling and goes straight to onSuspend.
     */
    private  int                     retryCount      = 0;

    private  Context                 context;
    private  FileInputStream         inputStream;
    private  FileOutputStream        outputStream;
    private  UsbAccessory            accessory;
    private  ParcelFileDescriptor    parcelFileDescriptor;
    private  ConnectionCallback linkCallback;

    /**
     * A detach closes the connection only when the detached accessory equals the one held here,
     * while power disconnection closes it unconditionally; either way closeAccessory acts only if
     * connected is true.
     */
    private  BroadcastReceiver usbReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                LogUtils2.log("usb accessory BroadcastReceiver action:" + action);
                try {
                    if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
                        final UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                        if (accessory != null && accessory.equals(UsbAccessoryConnection.this.accessory)) {
                            closeAccessory();
                            LogUtils2.log("UsbManager.ACTION_USB_ACCESSORY_DETACHED usb accessory detached 断开usb 附件连接");
                        }
                    } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                        LogUtils2.log("Intent.ACTION_POWER_DISCONNECTED");
                        closeAccessory();
                        LogUtils2.log("Intent.ACTION_POWER_DISCONNECTED usb accessory detached 断开usb 附件连接");
                    }
                }catch(Exception e){
                    LogUtils2.log("usb accessory BroadcastReceiver Exception:"+e.toString());
                }
            }
    };

    /**
     * Set to true only in openAccessoryStreams when a callback exists; it gates the teardown in
     * closeAccessory.
     */
    private boolean     connected       = false;

    public UsbAccessoryConnection(Context context) {
        LogUtils2.log("QDLinkInterConnection (Context context)");
        this.context = context;
        usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
    }

    private void connectToAccessory2() {
        LogUtils2.log("connectToAccessory() start");
        // Each pass re-queries the accessory list and takes its first entry; for example, an
        // accessory appearing on the third pass is handled after two 50 ms sleeps, with retryCount
        // at 2.
        while (retryCount < 5) {
            UsbAccessory[] accessories = usbManager.getAccessoryList();
            accessory = (accessories == null ? null : accessories[0]);
            if (accessory != null) {
                // Found but not permitted ends the polling just as success does, with a single
                // onSuspend; no permission request is made here.
                if (usbManager.hasPermission(accessory)){
                    LogUtils2.log("mUsbManger.hasPermission: true");
                    // The receiver is registered before the streams are opened, so a detach during
                    // setup is still caught. It is registered on the application context, which
                    // must match the context used to unregister it.
                    final IntentFilter filter = new IntentFilter("ACTION_USB_PERMISSION");
                    filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
                    filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                    filter.setPriority(1000);
                    // From Android O onward the overload with an export flag is used, so system
                    // broadcasts reach the receiver.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        context.getApplicationContext().registerReceiver(usbReceiver, filter, Context.RECEIVER_EXPORTED);
                    }else{
                        context.getApplicationContext().registerReceiver(usbReceiver, filter);
                    }
                    openAccessoryStreams();
                }else{
                    LogUtils2.log("mUsbManger.hasPermission: false fail");
                    if (null != linkCallback) {
                        linkCallback.onSuspend();
                    }
                }
                break;
            }

            retryCount++;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                retryCount = 5;   // reported as not found below
                break;
            }
        }
        // no accessory found after all retries
        if (retryCount >= 5) {
            if (null != linkCallback) {
                linkCallback.onSuspend();
            }
        }
    }

    /**
     * Both streams wrap the same file descriptor and are also published in ConnConstant for code
     * that reads and writes the link. Connect state becomes 0 on success and -1 on failure.
     */
    private void openAccessoryStreams(){
        parcelFileDescriptor = usbManager.openAccessory(accessory);
        if (parcelFileDescriptor != null) {
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            inputStream = new FileInputStream(fileDescriptor);
            outputStream = new FileOutputStream(fileDescriptor);
            ConnConstant.connFileInputStream = inputStream;
            ConnConstant.connFileOutputStream = outputStream;

            LogUtils2.log("附件连接成功 usb accessory success");
            if (null != linkCallback){
                // Without a callback the streams stay open, but the connection is not marked as
                // connected.
                connected = true;
                LogUtils2.log("linkConnectionInterface != null flagConnect:" + connected);
                LinkConfig.getInstance().setConnectState(0);
                linkCallback.onReady();
                LinkConfig.getInstance().setAccessoryConnected(true);
            }
        }else{
            LogUtils2.log("附件连接失败 usb accessory fail");
            if (null != linkCallback){
                LinkConfig.getInstance().setConnectState(-1);
                linkCallback.onSuspend();
            }
        }
    }

    /**
     * Does nothing unless connected. Streams are closed before the descriptor they share, and the
     * receiver is unregistered and set to null. Errors while unregistering, for example when it
     * was never registered, are ignored.
     */
    public void closeAccessory(){
        LogUtils2.log("closeAccessory start flagConnect:" + connected);
        if (connected) {
            connected = false;
            if (inputStream != null) {
                try {
                    inputStream.close();
                    // The field is cleared only when close succeeds, so a failed close leaves the
                    // stream reference in place.
                    inputStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                    outputStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (parcelFileDescriptor != null) {
                try {
                    LogUtils2.log("mParcelFileDescriptor != null close()");
                    parcelFileDescriptor.close();
                    parcelFileDescriptor = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (null != usbReceiver) {
                    LogUtils2.log("mUsbReceiver != null unregisterReceiver");
                    context.getApplicationContext().unregisterReceiver(usbReceiver);
                    usbReceiver = null;
                }
            } catch (Exception e) {
            }
            if (null != linkCallback) {
                LinkConfig.getInstance().setAccessoryConnected(false);
                LinkConfig.getInstance().setConnectState(-1);
                linkCallback.onResume();
            }
        }
    }

    /**
     * Releases the same resources as closeAccessory whether or not a connection was made, but
     * leaves connected, LinkConfig and the callback untouched.
     */
    public void cancelCloseAccessory(){
        LogUtils2.log("closeAccessoryCancel start flagConnect:" + connected);
        if (inputStream != null) {
            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
                outputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (parcelFileDescriptor != null) {
            try {
                LogUtils2.log("mParcelFileDescriptor != null close()");
                parcelFileDescriptor.close();
                parcelFileDescriptor = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            if (null != usbReceiver) {
                LogUtils2.log("mUsbReceiver != null unregisterReceiver");
                context.getApplicationContext().unregisterReceiver(usbReceiver);
                usbReceiver = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs synchronously on the calling thread, so with no accessory it blocks for about five 50
     * ms sleeps, roughly 250 ms.
     */
    public void connect() {
        connectToAccessory2();
    }

    public  void setLinkCallback(ConnectionCallback callback) {
        linkCallback = callback;
    }
}
