/*
 * Reads the device contacts and call log through ContentResolver queries and hands the results to
 * a PhoneContract.PhoneView2, keeping loaded data in static fields that the other methods share.
 * loadContacts builds contactsData with pinyin sort keys, plus sectionKeys and sectionIndex for an
 * alphabet index, and searchContactsInBackground later filters that cached list by number.
 * sendCallRecords fills callLogs and numberNameMap on a ThreadManager thread, sets lastCallLogId
 * from the newest row, and stops at the cutoffDate set by initRecentDays. getLastCallLog then
 * prepends a call only when its id is above lastCallLogId. The remaining methods look up names and
 * photos by number or contact id.
 */
package com.neusoft.qdrivelink.phone;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.phone.Utils.ChineseSpelling;
import com.neusoft.qdrivelink.phone.Utils.NumUtils;
import com.neusoft.qdrivelink.phone.Utils.PinyinUtil;
import com.neusoft.qdrivelink.phone.bean.NumBean;
import com.neusoft.qdrivelink.phone.bean.SortBean;
import com.neusoft.qdrivezeusbase.threadmanager.ThreadManager;
import com.neusoft.qdrivezeusbase.utils.LogUtils;
import com.neusoft.qdrivezeusbase.utils.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 * 联系人和通话记录辅助类
 */
public class ContactsCallLogHelper {

	public static final int MODE_DEFAULT = 0;
	public static final int MODE_PINYIN = 1;
	public static final int MODE_NUMBER = 2;

	/**
	 * Replaced wholesale by loadFrequentContacts with whatever the stored JSON parses to.
	 */
	public static ArrayList<SortBean> frequentContacts = new ArrayList<SortBean>();

	static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

	static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy/MM/dd");

	/**
	 * Filled by loadContacts and read directly by searchContactsInBackground, so a number search
	 * only sees contacts once a load has run.
	 */
	public static ArrayList<SortBean> contactsData;

	/**
	 * Section letters in the order they first appear in the contacts cursor, with "#" for names
	 * not starting with an ASCII letter; loadContacts and searchContacts both replace it with a
	 * new list.
	 */
	public static ArrayList<String> sectionKeys;

	/**
	 * Maps the first character of each section key to the position in contactsData where that
	 * section starts.
	 */
	public static HashMap<Character, Integer> sectionIndex;

	private static Uri phoneContentUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

	/**
	 * Column order matters: the cursor loops read index 0 as the display name, 2 as the number and
	 * 4 as the contact id.
	 */
	private static String[] contactProjection = new String[] {
			ContactsContract.Contacts.DISPLAY_NAME,
			ContactsContract.Contacts.SORT_KEY_PRIMARY,
			Phone.NUMBER,
			ContactsContract.Contacts.PHOTO_ID,
			ContactsContract.Data.CONTACT_ID
	};

	/**
	 * Read by position: 0 is the id, 1 the date in milliseconds as text, 2 the call type, 4 the
	 * number and 6 the cached label.
	 */
	private static String[] callLogProjection = new String[] {
			CallLog.Calls._ID,
			CallLog.Calls.DATE,
			CallLog.Calls.TYPE,
			CallLog.Calls.CACHED_NAME,
			CallLog.Calls.NUMBER,
			CallLog.Calls.CACHED_NUMBER_TYPE,
			CallLog.Calls.CACHED_NUMBER_LABEL
	};

	/**
	 * Only checked for null in getLastCallLog; the queries use callLogProjection.
	 */
	static String[] callLogKeys = new String[] {
			CallLog.Calls.NUMBER,
			CallLog.Calls.CACHED_NAME,
			CallLog.Calls.TYPE,
			CallLog.Calls.DATE,
			CallLog.Calls._ID
	};

	/**
	 * Days back to the call-log cutoff; recentDays always holds seven entries, so the cutoff lies
	 * three days before its last one.
	 */
	private static int recentDayCount = 10;

	/**
	 * Date and weekday label for one past day, as shown beside call records.
	 */
	public static class RecentDay {
		public String dateText;
		public String weekdayText;
		public RecentDay(String dateText, String weekdayText) {
			this.dateText = dateText;
			this.weekdayText = weekdayText;
		}
	}
	/**
	 * Index 0 is yesterday and index 6 is seven days ago; rebuilt by initRecentDays.
	 */
	public static RecentDay[] recentDays;

	/**
	 * Maps number to contact name; sendCallRecords replaces the whole map, while getLastCallLog
	 * adds one entry.
	 */
	public static HashMap<String, String> numberNameMap = new HashMap<String, String>();

	/**
	 * Call records newest first, each a map with strNumber, type and time, plus strName for
	 * entries added by getLastCallLog.
	 */
	public static ArrayList<Map<String, Object>> callLogs = new ArrayList<Map<String, Object>>();

	/**
	 * Id of the newest call seen; it is -1 before any load, so getLastCallLog then treats any row
	 * as new.
	 */
	public static int lastCallLogId = -1;

	//历史记录停止时间
	private static String cutoffDate;

	/**
	 * False while loadContacts runs and true once it returns, including on its error paths.
	 */
	public static boolean loadFinished = false;

	public static String lastQuery = "";
	/**
	 * Bumped by each background search; volatile so that a running search sees the newer value on
	 * its next loop step.
	 */
	private static volatile int searchVersion;

	public static void refreshRecentDays() {
		initRecentDays();
	}

	/**
	 * Steps a Calendar back one day at a time from now. After seven steps it sits seven days back,
	 * and adding -10 + 7 = -3 moves it to ten days before today, whose yyyy/MM/dd text becomes
	 * cutoffDate.
	 */
	private static void initRecentDays() {
		Calendar calendar = Calendar.getInstance();
		recentDays = new RecentDay[7];
		for(int i = 0; i < 7; i++) {
			calendar.add(Calendar.DATE, -1);
			Date date = calendar.getTime();
			int day = calendar.get(Calendar.DAY_OF_WEEK);
			String dateText = dateFormat.format(date);
			String weekdayText = getChineseWeekday(day);
			// The first entry is one day back, so it is labelled yesterday in place of its
			// weekday.
			if(i == 0) { weekdayText = "昨天"; }
			recentDays[i] = new RecentDay(dateText, weekdayText);
		}
		calendar.add(Calendar.DATE, -recentDayCount + 7);
		Date date = calendar.getTime();
		cutoffDate = dateFormat.format(date);
	}

	/**
	 * Twelve keys in phone keypad reading order, three per row, with *, 0 and # last.
	 */
	public static List<NumBean> getDialPadButtons() {
		List<NumBean> buttons = new ArrayList<NumBean>();
		buttons.add(new NumBean("1", R.drawable.selector_btn_phone_num1));
		buttons.add(new NumBean("2", R.drawable.selector_btn_phone_num2));
		buttons.add(new NumBean("3", R.drawable.selector_btn_phone_num3));
		buttons.add(new NumBean("4", R.drawable.selector_btn_phone_num4));
		buttons.add(new NumBean("5", R.drawable.selector_btn_phone_num5));
		buttons.add(new NumBean("6", R.drawable.selector_btn_phone_num6));
		buttons.add(new NumBean("7", R.drawable.selector_btn_phone_num7));
		buttons.add(new NumBean("8", R.drawable.selector_btn_phone_num8));
		buttons.add(new NumBean("9", R.drawable.selector_btn_phone_num9));
		buttons.add(new NumBean("*", R.drawable.selector_btn_phone_num_asterisk));
		buttons.add(new NumBean("0", R.drawable.selector_btn_phone_num0));
		buttons.add(new NumBean("#", R.drawable.selector_btn_phone_num_cross));
		return buttons;
	}

	/**
	 * Maps a Calendar.DAY_OF_WEEK value to its Chinese weekday text; any other value gives an
	 * empty string.
	 */
	private static String getChineseWeekday(int day) {
		String text = "";
		switch (day) {
			case Calendar.SUNDAY:
				text = "星期" + "日";
				break;
			case Calendar.MONDAY:
				text = "星期" + "一";
				break;
			case Calendar.TUESDAY:
				text = "星期" + "二";
				break;
			case Calendar.WEDNESDAY:
				text = "星期" + "三";
				break;
			case Calendar.THURSDAY:
				text = "星期" + "四";
				break;
			case Calendar.FRIDAY:
				text = "星期" + "五";
				break;
			case Calendar.SATURDAY:
				text = "星期" + "六";
				break;
		}
		return text;
	}

	/**
	 * Sorts the list in place with the PinyinUtil comparator and returns the same list, or null
	 * for null input.
	 */
	public static ArrayList<SortBean> sortContacts(ArrayList<SortBean> contacts) {
		if(contacts != null) {
			Collections.sort(contacts, PinyinUtil.getInstance());
			String previousSortKey = "";
			String sortKey = "";
			SortBean contact = null;
			for(int i = 0; i < contacts.size(); i++) {
				contact = contacts.get(i);
				sortKey = contact.getSortKey();
				// Marks the first index of each run of equal sort keys. Keys A, A, B give
				// representPosition 0 on the first bean and 2 on the third, and the second bean is
				// left unset.
				if(!previousSortKey.equals(sortKey)) {
					contact.setRepresentPosition(i);
				}
				previousSortKey = sortKey;
			}
			return contacts;
		} else {
			return null;
		}
	}

	/** 根据电话号码获取联系人头像 */
	private static Bitmap getContactPhotoByNumber(String number, Context context) {
		// The phones filter URI matches the number against stored phone numbers; only the first
		// matching row's contact id is used.
		Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + number);
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		Bitmap photo;
		if(cursor.getCount() > 0) {
			cursor.moveToFirst();
			Long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
			Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
			// Loads the photo through the contact URI built from that id.
			photo = BitmapFactory.decodeStream(ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
					contactUri));
		} else {
			photo = null;
		}
		return photo;
	}

	/**
	 * Reads every phone row, drops rows with no name, no number or a number that NumUtils.isTel
	 * rejects, and builds one SortBean per remaining row, so a contact with two numbers appears
	 * twice. A failed or null query shows "error" as the title and returns null.
	 */
	public static List<SortBean> loadContacts(Context mContext, final PhoneContract.PhoneView2 mView) {
		loadFinished = false;
		long currentTime = System.currentTimeMillis();
		Activity context = (Activity) mContext;
		// Reset before the query so section keys from an earlier load do not carry over.
		sectionKeys = new ArrayList<>();
		List<Long> mContactIds=new ArrayList<>();
		if(context == null) { return null; }
		ArrayList<SortBean> list = null;
		ContentResolver resolver = context.getContentResolver();
		if(resolver != null && contactProjection != null) {
			Map<String, SortBean> pinyinNameMap = new HashMap<String, SortBean>();
			Cursor c3 = null;
			try {
				c3 = resolver.query(phoneContentUri, contactProjection, null, null, null);
			} catch(Exception e) {
				mView.showTitle("error");
				loadFinished = true;
				return null;
			}
			if(c3 == null) {
				mView.showTitle("error");
				loadFinished = true;
				return null;
			}
			list = new ArrayList<SortBean>();
			c3.moveToFirst();
			while(!c3.isAfterLast()) {
				SortBean sortBean=new SortBean();
				String name = c3.getString(0);
				// Numbers are stored after NumUtils.delRedundancy, and that form is what the
				// filter and later searches see.
				String number = NumUtils.delRedundancy(c3.getString(2));
				if(TextUtils.isEmpty(name) || TextUtils.isEmpty(number)) {
					c3.moveToNext();
					continue;
				}
				if(!NumUtils.isTel(number)) {
					c3.moveToNext();
					continue;
				}
				sortBean.setName(name);
				sortBean.setNumber(number);
				sortBean.setTemp_first(name);
				long contactId = c3.getLong(4);
				mContactIds.add(contactId);
				// The contact id is stored as the icon id, the same key that getContactPhotos
				// returns bitmaps under.
				sortBean.setIcon_id(contactId);
				sortBean.setTitle_icon(null);
				String pinyin = "";
				String pinyinName = "";
				String sortKey = "";
				// Cache keyed by display name, so rows with the same name reuse one spelling and
				// sort key instead of converting again.
				SortBean sortbean = pinyinNameMap.get(name);
				if(sortbean != null) {
					pinyin = sortbean.getPinyin();
					pinyinName = sortbean.getPinyinName();
					sortKey = sortbean.getSortKey();
					sortBean.setPinyin(pinyin);
					sortBean.setPinyinName(pinyinName);
					sortBean.setSortKey(sortKey);
				} else {
					pinyin = ChineseSpelling.getInstance().getSelling(name);
					pinyinName = pinyin + name;
					// The section comes from the first character of the spelling followed by the
					// name: an ASCII letter becomes the upper-case section key, and anything else
					// falls into "#". For a spelling of zhangsan the key is Z and pinyinName
					// becomes Z, then zhangsan, then the name; a spelling starting with a digit
					// gives key "#" and the prefix "a".
					char c = pinyinName.toCharArray()[0];
					if(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z') {
						pinyinName = ("" + c).toUpperCase();
						sortKey = ("" + c).toUpperCase();
					} else {
						sortKey = "#";
						pinyinName = "a";
					}
					sortBean.setPinyin(pinyin);
					sortBean.setPinyinName(pinyinName + pinyin + name);
					sortBean.setSortKey(sortKey);
					// Only new names are cached, so pinyinNameMap holds the first bean built for
					// each name.
					pinyinNameMap.put(name, sortBean);
				}
				// Both branches add the key only if it is absent, so sectionKeys keeps first-seen
				// order rather than alphabetical order.
				if(sectionKeys != null && sectionKeys.size() > 0) {
					if(!sectionKeys.contains(sortKey)) {
						sectionKeys.add(sortKey);
					}
				} else {
					sectionKeys.add(sortKey);
				}
				// Each bean after the first goes through PinyinUtil.insertBySort into the growing
				// list, instead of one sort at the end.
				if(list.size() > 0) {
					PinyinUtil.getInstance().insertBySort(list, sortBean);
				} else {
					list.add(sortBean);
				}
				c3.moveToNext();
			}
			c3.close();
		}
		contactsData = list;
		LogUtils.e("mContactsData size" +contactsData.size());
		// Rebuilt from scratch on each load.
		sectionIndex = new HashMap<Character, Integer>();
		for(String ss:sectionKeys){
			SortBean newSortBean=new SortBean();
			// The "#" section is probed as "a", matching the prefix given to names outside A to Z.
			if(ss=="#"){
				newSortBean.setPinyinName("a");
				newSortBean.setPinyin("a");
			}else {
				newSortBean.setPinyinName(ss);
				newSortBean.setPinyin(ss);
			}
			// getBrace finds a position for the probe bean in contactsData; if the bean at that
			// position belongs to another section, the section is taken to start one step further
			// on.
			int indexBrace=PinyinUtil.getBrace(contactsData,newSortBean);
			SortBean brace=contactsData.get(indexBrace);
			if(!brace.getSortKey().equals(ss)){
				++indexBrace;
			}
			LogUtils.e("section ss:"+ss+"-"+indexBrace);
			sectionIndex.put(ss.toCharArray()[0],indexBrace);
		}
		// Called only after contactsData and sectionIndex are set, so the view receives the
		// finished list and index.
		mView.showSortsWithIcons(contactsData,sectionKeys,null);
		loadFinished = true;
		LogUtils.e("time---1:" + (System.currentTimeMillis()-currentTime));
		currentTime = System.currentTimeMillis();
		LogUtils.e("time---2:" + (System.currentTimeMillis()-currentTime));
		return contactsData;
	}
	/**
	 * Queries the provider for phone rows whose stored number starts with the given text and sends
	 * name-and-number beans to updateSorts. Unlike loadContacts, it sets no spelling or sort key,
	 * and it replaces sectionKeys with an empty list.
	 */
	public static List<SortBean> searchContacts(Context mContext, final PhoneContract.PhoneView2 mView, String name) {
		char[] nums=name.toCharArray();
		StringBuffer sb=new StringBuffer();
		for(char num:nums){
			sb.append(num);
		}
		// Appending % makes a LIKE prefix pattern, so 138 becomes 138% and matches numbers that
		// begin with 138; the loop above copies the input unchanged.
		String getnums=sb.toString()+"%";
		LogUtil.e("getContacts:"+"getnums--"+getnums);
		long currentTime = System.currentTimeMillis();
		Activity context = (Activity) mContext;
		sectionKeys = new ArrayList<>();
		ArrayList<SortBean> list = null;
		if(context == null) { return null; }
		ContentResolver resolver = context.getContentResolver();
		if(resolver != null && contactProjection != null) {
			list = new ArrayList<SortBean>();
			Cursor c3 = null;
			try {
				// The pattern is bound as an argument and matched against the raw stored number,
				// before delRedundancy is applied.
				c3 = resolver.query(phoneContentUri, contactProjection, Phone.NUMBER +" LIKE ? ", new String[]{getnums}, null);
			} catch(Exception e) {
				// A query exception returns null without telling the view, while a null cursor
				// shows an error message.
				return null;
			}
			if(c3 == null) {
				mView.showMessage("error");
				return null;
			}
			c3.moveToFirst();
			while(!c3.isAfterLast()) {
				SortBean sortBean=new SortBean();
				String phoneName = c3.getString(0);
				String phoneNumber = NumUtils.delRedundancy(c3.getString(2));

				LogUtil.e("getContacts:"+phoneName+"--"+name);
				if(TextUtils.isEmpty(phoneName) || TextUtils.isEmpty(phoneNumber)) {
					c3.moveToNext();
					continue;
				}
				if(!NumUtils.isTel(phoneNumber)) {
					c3.moveToNext();
					continue;
				}
				sortBean.setName(phoneName);
				sortBean.setNumber(phoneNumber);
				list.add(sortBean);
				LogUtil.e("getContacts2:"+phoneName+"--"+name);
				c3.moveToNext();
			}
			c3.close();
		}
		mView.updateSorts(list);
		LogUtil.e("time---2:" + (System.currentTimeMillis()-currentTime));
		return list;
	}
	/**
	 * Filters the cached contactsData on a new thread, keeping contacts whose normalized number
	 * contains the input anywhere, so 380 matches 13800138000. The result reaches updateSorts from
	 * that thread, and the method itself always returns null.
	 */
	public static List<SortBean> searchContactsInBackground(final PhoneContract.PhoneView2 mView, final String number) {
		// Empty input hides the loading indicator and sends no list at all. It is handled on the
		// caller's (UI) thread, because hideLoading touches views.
		if(TextUtils.isEmpty(number)) { mView.hideLoading(); return null; }
		Thread thread=new Thread(new Runnable() {
			@Override
			public void run() {
				// Each search takes the next version. The loop drops its result once searchVersion
				// grows past it, so only a later search can stop this one.
				int versionCache;
				synchronized (ContactsCallLogHelper.class) { versionCache = ++searchVersion; }
				ArrayList<SortBean> tempList=new ArrayList<>();
				// With no loaded contacts the view still gets an empty list.
				if(contactsData != null && contactsData.size() > 0) {
					for(SortBean contact:contactsData) {
						if(searchVersion > versionCache) { return; }
						if(contact.getNumber().contains(number)){
							tempList.add(contact);
						}
					}
				}

				mView.updateSorts(tempList);
				LogUtil.e("getContactslist"+tempList.size());
			}
		});
		thread.start();
		return null;
	}
	/**
	 * Returns the decoded blob of the first photo data row for one contact id, or null when there
	 * is no cursor, no row or no blob.
	 */
	public static Bitmap getContactPhotoBitmap(ContentResolver contentResolver, String contactId) {
		Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
				new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO},
				ContactsContract.Data.CONTACT_ID + "=?"+" AND "
						+ ContactsContract.Data.MIMETYPE + "='"+ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE +"'",
				new String[]{contactId},	null);
		if(cursor!=null){
			Bitmap photo = null;
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				byte[] photoData = cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
				//将字节数组转换为Bitmap
				if(photoData!=null){
					photo = BitmapFactory.decodeByteArray(photoData,0,photoData.length);
				}
			}
			cursor.close();
			return photo;
		}
		return null;
	}
	//根据联系人ID获取联系人头像
	public static HashMap<Long,Bitmap> getContactPhotos(ContentResolver contentResolver, ArrayList<Long> ids) {
		// Runs one query over every photo row with a positive contact id and keeps those whose id
		// is in ids, rather than querying per contact. Contacts without a photo blob are absent
		// from the map, and a later row for the same id replaces an earlier one.
		HashMap<Long, Bitmap> bitmaps = new HashMap<Long, Bitmap>();
		Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
				new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO,ContactsContract.Data.CONTACT_ID},
				ContactsContract.Data.CONTACT_ID + ">?"+" AND "
						+ ContactsContract.Data.MIMETYPE + "='"+ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE +"'",
				new String[]{"0"},	null);
		if(cursor!=null){
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					Long id=cursor.getLong(1);
					// ids.contains scans the whole list for every photo row.
					if(ids.contains(id)){
						byte[] photoData = cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
						//将字节数组转换为Bitmap
						Bitmap tempBitmap=null;
						if(photoData!=null){
							tempBitmap = BitmapFactory.decodeByteArray(photoData,0,photoData.length);
							bitmaps.put(id,tempBitmap);
						}

					}
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return bitmaps;
	}

	public static void loadFrequentContacts(final Context mContext, final PhoneContract.PhoneView2 mView) {
		// Frequent contacts are kept as a JSON array under the "frequent" preference key, with an
		// empty string as the default; the parsed list replaces frequentContacts and goes straight
		// to displaySorts.
		String first_val = (String) SharedPreferencesUtils.getParam(mContext,"frequent","");
		Gson gson =new Gson();
		frequentContacts=gson.fromJson(first_val,new TypeToken<List<SortBean>>() {}.getType());
		mView.displaySorts(frequentContacts);
	}

	/** 获取最近一次通话 */
	public static Map<String, Object> getLastCallLog(Context mContext, PhoneContract.PhoneView2 mView) {
		// Adds the newest call to callLogs only when its id is above lastCallLogId, and returns
		// its map. It returns null when nothing is new, permission is missing or the query fails,
		// and the finally block closes the cursor on every path out, early returns included.
		ContentResolver resolver = mContext.getContentResolver();
		LogUtil.e("last callLog");
		if(resolver != null) {
			Cursor c4 = null;
			try {
				if(callLogKeys != null) {
					try {
						LogUtil.e("logs table");
						int s = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALL_LOG);
						// checkSelfPermission returns 0 for PERMISSION_GRANTED, so any other value
						// means the call log may not be read.
						if (s != 0) {
							return null;
						}
						c4 = resolver.query(CallLog.Calls.CONTENT_URI, callLogProjection, null, null, "date desc");
						// A null cursor gets one more identical query, as does an exception from
						// the first query or the permission check.
						if(c4 == null) {
							LogUtil.e("logs null calls table");
							c4 = resolver.query(CallLog.Calls.CONTENT_URI, callLogProjection, null, null, "date desc");
						}
					} catch(Exception e) {
						LogUtil.e("logs error calls table");
						c4 = resolver.query(CallLog.Calls.CONTENT_URI, callLogProjection, null, null, "date desc");
					}
					if(c4 != null && c4.getCount() > 0) {
						Map<String, Object> callLogItem=null;
						if(c4.getCount() > 0) {
							callLogItem = new HashMap<String, Object>();
							c4.moveToPosition(0);
							// Rows are sorted by date descending, so row 0 is the newest; an id
							// not above lastCallLogId was already seen by sendCallRecords or an
							// earlier call here.
							if (c4.getInt(0) <= lastCallLogId) {
								lastCallLogId = c4.getInt(0);
								return null;
							}
							String name = getContactNameByNumber(c4.getString(4), mContext);
							// With no contact match, the number itself is shown as the name.
							if ("".equalsIgnoreCase(name) || name == null) {
								if ("".equalsIgnoreCase(name) || name == null) {
									name = c4.getString(4);
								}
							}
							lastCallLogId = c4.getInt(0);
							callLogItem.put("strNumber", c4.getString(4));
							callLogItem.put("strName", name);
							callLogItem.put("type", "" + c4.getInt(2));
							// The date column holds epoch milliseconds, read here as text and
							// parsed.
							Date d = new Date(Long.parseLong(c4.getString(1)));
							numberNameMap.put(c4.getString(4), name);
							callLogItem.put("time", d);
							// Inserted at the front to keep callLogs newest first.
							callLogs.add(0, callLogItem);//设置获取通话的信息
							mView.showContacts(callLogs, numberNameMap);
							LogUtil.e("callog4phone size" + callLogs.size());
						}
						return callLogItem;
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
				LogUtil.e("callog4phone sizee:"+e);
			}
			finally {
				if (c4 != null) {
					c4.close();
				}
			}
		}
		return null;
	}

	/**
	 * Takes DISPLAY_NAME, column 2 of the first PhoneLookup match; returns an empty string when
	 * nothing matches or the lookup throws.
	 */
	public static String getContactNameByNumber(String number, Context context) {
		String name = "";
		try {
			Cursor phoneCur = context.getContentResolver().query(
					Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, number),
					new String[]{ContactsContract.PhoneLookup._ID,
							ContactsContract.PhoneLookup.NUMBER,
							ContactsContract.PhoneLookup.DISPLAY_NAME,
							ContactsContract.PhoneLookup.TYPE,
							ContactsContract.PhoneLookup.LABEL	},	null, null, null	);
			if (phoneCur != null && phoneCur.getCount() > 0) {
				phoneCur.moveToFirst();
				name = phoneCur.getString(2);
			}
			phoneCur.close();
		} catch(Exception e) {
			LogUtil.e("c:"+e.toString());
		}
		return name;
	}
	/** 根据电话号码查询联系人名称 */
	public static HashMap<String, String> matchContactNames(ArrayList<String> numbers, ContentResolver contentResolver) {
		// Scans all phone rows once and maps each listed number to the name on a row whose
		// normalized number equals it exactly. A later row with the same number overwrites an
		// earlier one, and a failed or null query returns null.
		HashMap<String, String> names = new HashMap<String, String>();
		Cursor c3 = null;
		try {
			c3 = contentResolver.query(phoneContentUri, contactProjection, null, null, null);
		} catch(Exception e) {
			return null;
		}
		if(c3 == null) {
			return null;
		}
		c3.moveToFirst();
		while(!c3.isAfterLast()) {
			String name = c3.getString(0);
			String phoneNumber = NumUtils.delRedundancy(c3.getString(2));
			if(TextUtils.isEmpty(name) || TextUtils.isEmpty(phoneNumber)) {
				c3.moveToNext();
				continue;
			}
			LogUtils.e("number:"+phoneNumber);
			if(numbers.contains(phoneNumber)) {
				LogUtils.e("contains_number:"+phoneNumber);
				names.put(phoneNumber, name);
			}
			c3.moveToNext();
		}
		c3.close();
		return names;
	}

	/** 根据电话号码查询联系人  返回 电话号码和name 的map 键值对*/
	public static HashMap<String, String> getContactNames(ArrayList<String> numbers, Context context) {
		// Runs one PhoneLookup query per number, so cost grows with the list. Unmatched numbers
		// get no entry, duplicates rewrite the same key, and an exception for one number is logged
		// while the loop goes on.
		HashMap<String, String> names = new HashMap<String, String>();
		Cursor phoneCur = null;
			for(String number : numbers) {
				try {
					phoneCur = context.getContentResolver().query(
							Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, number),
							new String[]{ContactsContract.PhoneLookup._ID,
									ContactsContract.PhoneLookup.NUMBER,
									ContactsContract.PhoneLookup.DISPLAY_NAME,
									ContactsContract.PhoneLookup.TYPE,
									ContactsContract.PhoneLookup.LABEL
							},	null, null, null);


					if (phoneCur != null && phoneCur.getCount() > 0) {
						phoneCur.moveToFirst();
						names.put(number, phoneCur.getString(2));
					}
					if (phoneCur != null) {
						phoneCur.close();
					}
				} catch(Exception e) {
					LogUtil.e("c:"+e);
				}
			}
		return names;
	}


	/**
	 * Loads the call log on a ThreadManager thread and sends it to the view. A denied permission
	 * gives showEmptyMessage, and two null cursors give an empty list. Otherwise records are read
	 * until the first call dated before cutoffDate, after which names are looked up once and
	 * showContacts is called.
	 */
	public static void sendCallRecords(final Context context, final PhoneContract.PhoneView2 mView) {
		ThreadManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				long currentTime = System.currentTimeMillis();
				LogUtil.e("进入sendRecord方法");
				// Refreshes recentDays and cutoffDate against the current day before any record is
				// compared.
				initRecentDays();
				// A fresh list each load, so a reload does not append the same calls again.
				callLogs = new ArrayList<Map<String, Object>>();
				boolean isOk = false;
				ArrayList<String> numbers = new ArrayList<String>();
				Cursor c4 = null;
				try {
					LogUtil.e("logs table");
					int s = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG);
					if (s == 0) {
						LogUtil.e("获取c4");
						c4 = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, callLogProjection, null, null, "date desc");
						LogUtil.e("获取c4完毕");
						if (c4 == null) {
							LogUtil.e("logs null calls table");
							c4 = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, callLogProjection, null, null, "date desc");
							if (c4 == null) {
								mView.showContacts(callLogs, null);
								return;
							}
						}
					}
					else{
						mView.showEmptyMessage("PERMISSION IS NOT GRANTED");
						return;
					}
					LogUtil.e("执行完查询语句" + c4 + "---");
					LogUtils.e("c4.getcount");
					// From here on, a failure still shows the records gathered so far, without
					// names; before this point the exception text is shown instead.
					isOk = true;
					if (c4.getCount() > 0) {
						LogUtils.e("c4>0" + c4.getCount());
						for (int i = 0; i < (c4.getCount() < Integer.MAX_VALUE ? c4.getCount() : Integer.MAX_VALUE); i++) {
							long _currentTime = System.currentTimeMillis();
							c4.moveToPosition(i);
							String number = c4.getString(4);
							if (i == 0) {
								// The newest row's id becomes the mark that getLastCallLog
								// compares against.
								lastCallLogId = c4.getInt(0);
							}
							LogUtils.e("string getrecord:" + number);
							// The number joins the lookup list before the cutoff check, so the
							// first too-old call's number is looked up even though its record is
							// not kept.
							numbers.add(number);
							Map<String, Object> callLog = new HashMap<String, Object>();
							callLog.put("strNumber", number);
							callLog.put("type", "" + c4.getInt(2));
							LogUtils.e("string lable:"+c4.getString(6));
							Date d = new Date(Long.parseLong(c4.getString(1)));
							callLog.put("time", d);
							// yyyy/MM/dd text is zero-padded, so string order equals date order. A
							// call on the cutoff day compares equal and is kept, and the first
							// earlier call ends the scan because rows come newest first.
							if (dateFormat.format(d).compareTo(cutoffDate) < 0) {
								long currentTime1 = System.currentTimeMillis();
								numberNameMap = getContactNames(numbers, context);
								mView.showContacts(callLogs, numberNameMap);
								LogUtils.e("getrecord---time:" + (System.currentTimeMillis() - currentTime1));
								return;
							}
							callLogs.add(callLog);
						}
					}else{
						LogUtils.e("c4==0");
						mView.showContacts(callLogs, null);
					}

					// Reached when every row falls inside the cutoff.
					numberNameMap = getContactNames(numbers, context);
					mView.showContacts(callLogs, numberNameMap);
				} catch (Exception e) {
						LogUtil.e("logs error calls table_" + e);
						if (isOk) {
							mView.showContacts(callLogs, null);
						} else {
							mView.showEmptyMessage(e.toString());
						}
					} finally {
				// Errors on close are only logged, so they never reach the view.
				if (c4 != null) {
					LogUtil.e("c4!=null can close");
					try {
						c4.close();
					} catch (Exception e) {
						LogUtil.e("c4!=null can closee:" + e);
					}
				}
				}
			}
		});
	}
}
