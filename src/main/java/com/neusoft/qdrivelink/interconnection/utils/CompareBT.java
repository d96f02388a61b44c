/*
 * Checks whether the phone's connected A2DP device has the Bluetooth address a client sent. The
 * result goes back as an OK or error control message through MirrorSdk. The comparison runs in an
 * asynchronous profile proxy callback, and all of its state lives in static fields shared by every
 * caller.
 */
package com.neusoft.qdrivelink.interconnection.utils;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.neusoft.interconnection.MirrorSdk;
import com.neusoft.parse.DataParser;

import java.util.List;

public class CompareBT {
	// 获得默认的适配器
	public static BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
	static BluetoothA2dp a2dp;
	static BluetoothProfile.ServiceListener profile;
	static boolean flag = false;
	static String cBtAdd = "";
	static String sbtAddress = "";

	/**
	 * 蓝牙地址比较 1 与 客户端发送的进行比较 2 与 调用BluetoothProfile.A2DP 获得的当前地址进行比较
	 */
	public static boolean compareBTAddress(String sbtAdd, Context mContext) {

		// Saved to a static field so the callback can read it later; a second call before the
		// callback runs replaces it.
		sbtAddress = sbtAdd;

		// 获得A2DP的代理对象
		profile = new BluetoothProfile.ServiceListener() {
			@Override
			public void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
				a2dp = (BluetoothA2dp) bluetoothProfile;
				if (a2dp != null) {
					List<BluetoothDevice> devices = a2dp.getConnectedDevices();
					// 判断蓝牙是否连接
					if (devices.size() == 0) {
						replyCompareError();
						flag = false;
					}
					// Both addresses are upper-cased first, so the match ignores case. One OK reply
					// goes out for the first matching device. When devices exist but none match, an
					// error reply is sent.
					boolean matched = false;
					for (BluetoothDevice device : devices) {
						if (device != null) {
							cBtAdd = device.getAddress();
							if (cBtAdd != null) {
								cBtAdd = cBtAdd.toUpperCase();
							}
							if (sbtAddress != null) {
								sbtAddress = sbtAddress.toUpperCase();
							}
							// 与传入的蓝牙地址进行比较
							if (cBtAdd != null && cBtAdd.equals(sbtAddress)) {
								replyCompareOK();
								flag = true;
								matched = true;
								break;
							}
						}
					}
					if (devices.size() > 0 && !matched) {
						replyCompareError();
						flag = false;
					}
					// The proxy is released right after each comparison, so every call requests a
					// fresh one.
					mAdapter.closeProfileProxy(BluetoothProfile.A2DP, bluetoothProfile);
				} else {
					// A null proxy is treated as a failed comparison.
					flag = false;
					replyCompareError();
				}
			}

			@Override
			public void onServiceDisconnected(int i) {
				a2dp = null;
			}
		};
		// 请求A2DP代理，结果在回调中异步返回
		mAdapter.getProfileProxy(mContext, profile, BluetoothProfile.A2DP);
		// getProfileProxy does not wait for the callback. The value returned is whatever the
		// static flag held at this moment, which can be a previous call's result, so the replies
		// are the real outcome.
		return flag;
	}

	public static void replyCompareError() {
		// The reply carries 0 and QDRIVE_ASSISTANT along with the status text, built by
		// DataParser. It is sent as the string's bytes in the platform default charset.
		String createData = DataParser.createData(0, "QDRIVE_ASSISTANT","COMPARE_ERROR");
		byte[] bytes = createData.getBytes();
		MirrorSdk.getInstance().sendControl(bytes);
	}

	public static void replyCompareOK() {
		// This mirrors replyCompareError, sending only the other status text.
		String createData = DataParser.createData(0, "QDRIVE_ASSISTANT","COMPARE_OK");
		byte[] bytes = createData.getBytes();
		MirrorSdk.getInstance().sendControl(bytes);
	}

}
