package app.callback;

import com.neusoft.qdrivelink.otherapp.bean.MyAppInformationBean;

/**
 * Reports an app's info with its screen tag, a cancel, or a message.
 */
public interface AppInfoCallback {
	/**
	 * @param myAppInformationBean
	 *            对应应用的信息Bean对象
	 * @param sourceTag
	 *            界面标志
	 * */
	void onInfoReceived(MyAppInformationBean myAppInformationBean, int sourceTag);

	/**
	 * 取消时回调
	 */
	void onCancel();

	/**
	 * @param message
	 *            提示信息
	 */
	void onMessage(String message);
}
