/*
 * Drives a four-tab phone screen (frequent contacts, call log, contacts, dial pad) that a
 * presenter fills with data. The public show and refresh methods post their work to the UI thread.
 * Most of them record a numeric state in a view's tag and then redraw through switchTab, which
 * reads the stored tab id and each state tag back to decide what is visible. Contact, call-log and
 * frequent-contact lists are shared through static fields of ContactsCallLogHelper, and frequent
 * contacts are also saved as JSON under the "frequent" preference key. initView must inject the
 * views before wiring them, and the PhoneService binding it opens is released in viewDestroy.
 */
package com.neusoft.qdrivelink.phone;

import android.Manifest;
import android.app.Activity;
import android.app.BackgroundServiceStartNotAllowedException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.phone.Utils.ChineseSpelling;
import com.neusoft.qdrivelink.phone.Utils.DateFormateUtils;
import com.neusoft.qdrivelink.phone.Utils.PinyinUtil;
import com.neusoft.qdrivelink.phone.adapter.ContactRecyclerAdapter;
import com.neusoft.qdrivelink.phone.adapter.BaseListAdapter;
import com.neusoft.qdrivelink.phone.adapter.SearchListAdapter;
import com.neusoft.qdrivelink.phone.bean.NumBean;
import com.neusoft.qdrivelink.phone.bean.SearchResultBean;
import com.neusoft.qdrivelink.phone.bean.SortBean;
import com.neusoft.qdrivelink.phone.service.PhoneService;
import com.neusoft.qdrivelink.phone.widget.StickyListHeadersListView;
import com.neusoft.qdrivelink.phone.adapter.SortedContactGridAdapter;
import com.neusoft.qdrivelink.phone.adapter.SortedContactListAdapter;
import com.neusoft.qdrivelink.phone.adapter.OnItemClickListener;
import com.neusoft.qdrivezeusbase.utils.LogUtils;
import com.neusoft.qdrivezeusbase.utils.PermissionUtil;
import com.neusoft.qdrivezeusbase.utils.SharedPreferencesUtils;
import com.neusoft.qdrivezeusbase.utils.StringUtils;
import com.neusoft.qdrivezeusbase.utils.xutils.MyXUtils;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能描述:
 *
 * @description 主页view
 */
public class PhoneView extends BaseLayoutView implements PhoneContract.PhonePresenter, View.OnClickListener {
    private static final String TAG = "PhoneView";
    public static boolean dialerVisible = false;
    /**
     * Tab buttons. Besides selecting a tab, frequentContactsButton's tag holds the id of the tab
     * now shown, and handlers read it back to redraw the current tab after changing some state.
     */
    @ViewInject(R.id.btn_frequent_contacts)
    private Button frequentContactsButton;
    @ViewInject(R.id.btn_call_log)
    private Button callLogButton;
    @ViewInject(R.id.btn_contacts)
    private Button contactsButton;
    @ViewInject(R.id.btn_dial_plate)
    private Button dialPlateButton;
    //===================常用拨打===================
    @ViewInject(R.id.rv_frequent)
    private RecyclerView frequentListView;//常用联系人或者编辑结束常用联系人
    @ViewInject(R.id.no_frequent)
    private TextView noFrequentTextView;//常用联系人为空提示
    @ViewInject(R.id.add_frequent)
    private Button addFrequentButton;//添加常用联系人按钮
    /**
     * Picker list for adding frequent contacts. Its tag is used separately as the delete-mode flag
     * (stateNormal or stateEditing), which decides whether frequent rows show delete icons and
     * whether the footer row offers Edit or Add.
     */
    @ViewInject(R.id.rv_add_frequent)
    private StickyListHeadersListView addFrequentListView;//添加常用联系人列表
    @ViewInject(R.id.btn_up)
    private ImageView upImageView;
    @ViewInject(R.id.btn_down)
    private ImageView downImageView;
    @ViewInject(R.id.iv_alpha_navy)
    private View alphaNavyView;
    @ViewInject(R.id.alpha_frontier)
    private View alphaFrontierView;
    /**
     * Confirms picked contacts when the picker is visible and otherwise ends delete mode; onClick
     * tells the two apart by the picker's visibility.
     */
    @ViewInject(R.id.btn_submit)
    private Button submitButton;
    /**
     * Its tag records the picker's data state: 6 while loading, 4 (stateNormal) once
     * showFrequentList has supplied contacts. setFrequentView chooses between this bar and the
     * picker from it.
     */
    @ViewInject(R.id.prg_frequent)
    private ProgressBar frequentProgressBar;
    @ViewInject(R.id.img_frequent)
    private ImageView frequentImageView;
    @ViewInject(R.id.img_recent)
    private ImageView recentImageView;
    //===================拨打记录===================
    @ViewInject(R.id.prg_recent)
    private ProgressBar recentProgressBar;//进度
    @ViewInject(R.id.tv_call_log_empty)
    private TextView emptyCallLogTextView;//通话记录为空
    /**
     * Its tag holds the call-log state (6 loading, 4 normal, 1 empty, 5 failed), which
     * setRecentView turns into visibility.
     */
    @ViewInject(R.id.rv_recent)
    private RecyclerView recentListView;//拨打记录列表
    @ViewInject(R.id.fail_call_log)
    private TextView failCallLogView;//拨打记录缺失
    @ViewInject(R.id.btn_call_log_reload)
    private Button callLogReloadButton;//重新加载拨打记录按钮
    //===================联系人===================
    @ViewInject(R.id.img_contacts)
    private ImageView contactsImageView;
    @ViewInject(R.id.prg_recent_contacts)
    private ProgressBar recentContactsProgressBar;//进度
    @ViewInject(R.id.btn_reload)
    private Button reloadButton;
    @ViewInject(R.id.fail_contacts)
    private TextView failContactsView;
    /**
     * Its tag holds the contacts state (6 loading, 4 normal, 1 empty, 5 failed) read by
     * updateContactsVisibility. The tag must always be an Integer because it is unboxed there.
     */
    @ViewInject(R.id.qd_frag_contact_list_lv)
    private RecyclerView contactListView;
    @ViewInject(R.id.qd_frag_contact_empty_tv)
    private AppCompatTextView emptyContactsTextView;
    @ViewInject(R.id.img_dial_plate)
    private ImageView dialPlateImageView;
    //===================拨号盘===================
    @ViewInject(R.id.dial_plate)
    private RecyclerView dialPadRecyclerView;
    @ViewInject(R.id.tv_search_result)
    private TextView searchResultTextView;
    @ViewInject(R.id.rv_search)
    private RecyclerView searchRecyclerView;
    @ViewInject(R.id.btn_dial)
    private ImageView dialButtonView;//拨号按钮
    @ViewInject(R.id.iv_del)
    private ImageView deleteImageView;//删除按钮
    /**
     * The typed number. Each change passes through the TextWatcher set up in initDialPad, which
     * either starts a search or defers it while contacts load.
     */
    @ViewInject(R.id.tv_input)
    private AppCompatTextView inputTextView;
    @ViewInject(R.id.v_word_bg)
    private View wordBgView;
    @ViewInject(R.id.iv_input)
    private ImageView inputImageView;
    /**
     * Only assigned through setPresenter. initView uses it right after creating PhonePresenter, so
     * it must already be set at that point.
     */
    private PhoneContract.PhoneView2 presenter;
    @ViewInject(R.id.tv_search_contacts)
    private AppCompatTextView searchContactsTextView;
    @ViewInject(R.id.tv_num0)
    private AppCompatTextView num0TextView;
    /**
     * Serialises ContactsCallLogHelper.frequentContacts to JSON before it is stored under the
     * "frequent" preference key.
     */
    private Gson gson;
    private SortedContactGridAdapter listAdapter;
    @ViewInject(R.id.tv_num1)
    private AppCompatTextView num1TextView;
    private ContactRecyclerAdapter contactAdapter;
    @ViewInject(R.id.tv_num2)
    private AppCompatTextView num2TextView;
    private SortedContactListAdapter frequentGridAdapter;
    @ViewInject(R.id.tv_num3)
    private AppCompatTextView num3TextView;
    private BaseListAdapter<Map<String, Object>> recentAdapter;
    @ViewInject(R.id.tv_num4)
    private AppCompatTextView num4TextView;
    private BaseListAdapter<SortBean> frequentAdapter;
    @ViewInject(R.id.tv_num5)
    private AppCompatTextView num5TextView;
    @ViewInject(R.id.tv_num6)
    private AppCompatTextView num6TextView;
    @ViewInject(R.id.tv_num7)
    private AppCompatTextView num7TextView;
    @ViewInject(R.id.tv_num8)
    private AppCompatTextView num8TextView;
    @ViewInject(R.id.tv_num9)
    private AppCompatTextView num9TextView;
    @ViewInject(R.id.tv_num_star)
    private AppCompatTextView numStarTextView;
    @ViewInject(R.id.tv_num_sharp)
    private AppCompatTextView numSharpTextView;
    /**
     * State codes kept in view tags. Several places write the bare literals instead (6 loading, 5
     * failed, 4 normal, 1 empty, 2 editing), so a change to any value here must be matched there.
     */
    private final int stateEmpty = 1; // 缺省
    private final int stateEditing = 2; // 编辑
    private final int stateHidden = 3;//隐藏
    private final int stateNormal = 4; // 正常
    private final int stateFailed = 5; // 加载失败
    private final int stateLoading = 6; // 加载中
    @ViewInject(R.id.keys)
    private Group keysGroup;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected.
     */
    private PhoneService.PhoneBinder phoneBinder;
    /**
     * When non-empty, showContactList runs searchByPinyin with it once contacts arrive;
     * searchByPinyin resets it to empty.
     */
    private String pendingSearch = "";
    private int pendingState = 0;
    /**
     * 来电状态监听
     */
    private call.CallStateCallback callStateListener = new call.CallStateCallback() {
        @Override
        public void onStateChanged(int currentState) {
            // Only state 866 clears the dial input; other values are ignored.
            if (currentState == 866) {
                inputTextView.setText("");
                LogUtils.e("idle");
            }
        }

        @Override
        public void onStateReset() {
            // A reset re-runs the presenter's initView and showSortDialog, then clears any partly
            // typed number.
            presenter.initView(getViewContext());
            presenter.showSortDialog(getViewContext());
            inputTextView.setText("");
        }
    };
    /**
     * 来电状态监听
     */
    private call.CallListener callListener = new call.CallListener() {
        @Override
        public void onDateChanged() {
            // A date change asks the presenter to rebuild its view state.
            presenter.initView(getViewContext());
        }
    };
    /**
     * On connect the binder gets both listeners, so service events reach this view. On disconnect
     * they are detached before the binder reference is dropped. viewDestroy unbinds this
     * connection.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            phoneBinder = (PhoneService.PhoneBinder) iBinder;
            phoneBinder.setCallListener(callStateListener);
            phoneBinder.setDateChangeListener(callListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            phoneBinder.setCallListener(null);
            phoneBinder.setDateChangeListener(null);
            phoneBinder = null;
        }
    };

    /**
     * All four constructors end in initView, so the layout, injected views and listeners exist
     * however the view is created.
     */
    public PhoneView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public PhoneView(Context context) {
        super(context);
        initView(context);
    }

    public PhoneView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PhoneView(Context context, Bundle viewData) {
        super(context, viewData);
        initView(context);
    }

    /**
     * Sets up the contacts tab: it starts in the loading state, shows
     * ContactsCallLogHelper.contactsData and opens the detail for a tapped row.
     */
    private void initContactList(final Context context) {
        contactListView.setTag(6);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 1, 1, false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        contactListView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // This call replaces the LinearLayoutManager set above, so the list lays out as a
        // one-column vertical grid (orientation 1 is vertical, not reversed).
        contactListView.setLayoutManager(layoutManager);
        contactAdapter = new ContactRecyclerAdapter(context);
        contactAdapter.setData(ContactsCallLogHelper.contactsData,null,null);
        contactListView.setAdapter(contactAdapter);
        contactAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.e("wwwq","点击了列表 position:"+position);
                // The adapter position is looked up in the shared contactsData list, so that list
                // must stay in the same order as the rows on screen.
                presenter.openSortDetail(context, ContactsCallLogHelper.contactsData.get(position).getNumber());
            }
        });
        // These clicks are handled in onClick; the arrows scroll the picker only when the contact
        // list is hidden.
        reloadButton.setOnClickListener(this);
        upImageView.setOnClickListener(this);
        downImageView.setOnClickListener(this);
    }

    /**
     * Wires the dial pad: the input TextWatcher drives searching, the search list shows matches
     * with the typed digits highlighted, and the keys edit the input.
     */
    private void initDialPad(final Context context) {
        inputTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.e("beforeTextChange:");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.e("onTextChange:");
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.e("afterText:" + s.toString());
                // Contacts are still loading, so the searching message is shown and the query is
                // kept in lastQuery. showContactList or showContactsFailed later re-run
                // launchDialer with whatever is typed by then.
                if (!ContactsCallLogHelper.loadFinished) {
                    searchResultTextView.setText(R.string.text_phone_searching);
                    searchResultTextView.setAlpha(1);
                    ContactsCallLogHelper.lastQuery = inputTextView.getText().toString();
                } else {
                    ContactsCallLogHelper.lastQuery = "";
                    Log.i(TAG, "afterTextChanged 1111111");
                    // Contacts are loaded, so lastQuery is cleared and the current text goes
                    // straight to the presenter.
                    presenter.launchDialer(getViewContext(), inputTextView.getText().toString());
                }
            }
        });

        // Result rows for the dial-pad search; items come from setSearchEndView and getEmptyInput.
        searchAdapter = new SearchListAdapter<SortBean>(new ArrayList<>()) {
            @Override
            public void bindItem(SearchViewHolder holder, SortBean data, int position) {
                final TextView nameView = (TextView) holder.getView(R.id.qd_phone_list_item_nametv);
                nameView.setText(data.getName());
                nameView.setHorizontallyScrolling(true);
                // Position of the typed digits inside the number. For example, number 13800138000
                // with input 800 gives 2, so the span below colours characters 2 to 4.
                int number = data.getNumber().indexOf(inputTextView.getText().toString());
                String displayedNumber = data.getNumber();
                LogUtil.e("data.getNumber()" + data.getNumber());
                SpannableString spannedNumber = new SpannableString(displayedNumber);
                ForegroundColorSpan color = new ForegroundColorSpan(getResources()
                        .getColor(R.color.text_color_location_blue));
                // indexOf gives -1 when the digits are not contained, and then the number is shown
                // uncoloured.
                if (number != -1)
                    spannedNumber.setSpan(color, number, number + inputTextView.getText().length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ((TextView) holder.getView(R.id.qd_phone_list_item_numtv)).setText(spannedNumber);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a result opens the detail for that contact's number.
                        presenter.openSortDetail(getViewContext(), data.getNumber());
                    }
                });
            }

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_phone_search;
            }
        };

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        searchRecyclerView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        searchRecyclerView.setAdapter(searchAdapter);

        // Keys built from ContactsCallLogHelper.getDialPadButtons(). A tap appends the key's
        // number to the input with no length check, unlike the fixed keys in onClick, which stop
        // at 31 characters.
        BaseListAdapter<NumBean> adapter = new BaseListAdapter<NumBean>(ContactsCallLogHelper.getDialPadButtons()) {
            @Override
            public void bindItem(BaseViewHolder2 holder, NumBean data, int position) {
                ((TextView) holder.getView(R.id.tv_num)).setText(data.number);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputTextView.setText(inputTextView.getText() + data.number);
                    }
                });
            }

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_dial_plate;
            }
        };
        // GridLayoutManager is a LinearLayoutManager, here with three columns.
        LinearLayoutManager layoutManager = new GridLayoutManager(context, 3);
        dialPadRecyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        dialPadRecyclerView.setAdapter(adapter);

        dialButtonView.setOnClickListener(this);
        deleteImageView.setOnClickListener(this);
        // Long-press clears the whole input. Returning true in both branches consumes the event,
        // so the single-character delete in onClick does not also run.
        deleteImageView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (TextUtils.isEmpty(inputTextView.getText())) {
                    return true;
                }
                inputTextView.setText("");
                return true;
            }
        });
        // The fixed keys all go to onClick, which appends the label text rather than a value tied
        // to the view id. Because of that, the RTL relabelling in viewResume also changes what
        // each key enters.
        num0TextView.setOnClickListener(this);
        num1TextView.setOnClickListener(this);
        num2TextView.setOnClickListener(this);
        num3TextView.setOnClickListener(this);
        num4TextView.setOnClickListener(this);
        num5TextView.setOnClickListener(this);
        num6TextView.setOnClickListener(this);
        num7TextView.setOnClickListener(this);
        num8TextView.setOnClickListener(this);
        num9TextView.setOnClickListener(this);
        numStarTextView.setOnClickListener(this);
        numSharpTextView.setOnClickListener(this);
        // Keeps the typed number reading left to right even under a right-to-left locale.
        inputTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    /**
     * Finds a contact by name and opens its detail. The name is turned into two spellings and
     * matched against contactsData by PinyinUtil, and the matched contact's number is handed to
     * the presenter.
     */
    private void searchByPinyin(String name) {
        long perTime = System.currentTimeMillis();

        pendingSearch = "";
        // getSelling(name, true) becomes the sort key and getSelling(name) the pinyin field of the
        // probe bean passed to the matcher.
        String fullSearch = ChineseSpelling.getInstance().getSelling(name, true);
        String injxSearch = ChineseSpelling.getInstance().getSelling(name);

        LogUtils.e("pinyin:" + name + "<<<" + injxSearch + ">>>");

        SortBean fsb = new SortBean();
        fsb.setName(name);
        fsb.setSortKey(fullSearch);
        fsb.setPinyin(injxSearch);

        SearchResultBean search = PinyinUtil.getPositonbyPinyin(ContactsCallLogHelper.contactsData, fsb);
        // Match codes 5 and 6 lead to no action; any other code uses the returned position as an
        // index into contactsData.
        if (search.getMatch() != 5 && search.getMatch() != 6) {
            SortBean sortBean = ContactsCallLogHelper.contactsData.get(search.getPosition());
            presenter.openSortDetail(getViewContext(), sortBean.getNumber());
        }
        LogUtils.e("period:" + (System.currentTimeMillis() - perTime));
    }

    /**
     * Maps the contacts state tag to one of four views: progress (6), failure text with reload
     * button (5), empty text (1) or the list (4). Off the contacts tab, everything here is hidden.
     */
    private void updateContactsVisibility(int currentTab) {
        Locale locale;
        if (Build.VERSION.SDK_INT >= 24) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }
        String language = locale.getLanguage();
        if (currentTab == R.id.btn_contacts) {
            // Set to 6 in initContactList before the first switchTab, so the cast finds an
            // Integer.
            int contactsState = (Integer) contactListView.getTag();

            recentContactsProgressBar.setVisibility(contactsState == 6 ? VISIBLE : GONE);

            failContactsView.setVisibility(contactsState == 5 ? VISIBLE : GONE);

            emptyContactsTextView.setVisibility(contactsState == 1 ? VISIBLE : GONE);
            reloadButton.setVisibility(contactsState == 5 ? VISIBLE : GONE);

            // Picker arrows and alphabet views are hidden on this tab regardless of state.
            upImageView.setVisibility(GONE);
            wordBgView.setVisibility(GONE);
            downImageView.setVisibility(GONE);
            alphaFrontierView.setVisibility(GONE);
            alphaNavyView.setVisibility(GONE);

            contactListView.setVisibility(contactsState == 4 ? VISIBLE : GONE);

        } else {
            // Other tabs share this area, so the contacts elements are hidden.
            recentContactsProgressBar.setVisibility(GONE);

            failContactsView.setVisibility(GONE);

            emptyContactsTextView.setVisibility(GONE);
            reloadButton.setVisibility(GONE);
            upImageView.setVisibility(GONE);
            downImageView.setVisibility(GONE);
            alphaFrontierView.setVisibility(GONE);
            alphaNavyView.setVisibility(GONE);

            contactListView.setVisibility(GONE);
        }
    }

    /**
     * The input, the dial and delete buttons, the search results and the key group are shown
     * together only on the dial-pad tab.
     */
    private void updateDialPadVisibility(int currentTab) {
        inputTextView.setVisibility(currentTab == R.id.btn_dial_plate ? VISIBLE : GONE);
        dialButtonView.setVisibility(currentTab == R.id.btn_dial_plate ? VISIBLE : GONE);
        deleteImageView.setVisibility(currentTab == R.id.btn_dial_plate ? VISIBLE : GONE);
        searchResultTextView.setVisibility(currentTab == R.id.btn_dial_plate ? VISIBLE : GONE);
        searchRecyclerView.setVisibility(currentTab == R.id.btn_dial_plate ? VISIBLE : GONE);
        inputImageView.setVisibility(currentTab == R.id.btn_dial_plate ? VISIBLE : GONE);
        searchContactsTextView.setVisibility(currentTab == R.id.btn_dial_plate ? VISIBLE : GONE);
        keysGroup.setVisibility(currentTab == R.id.btn_dial_plate ? VISIBLE : GONE);
    }

    /**
     * Gives each tab button and icon its selected look when its id equals currentTab and its
     * unselected look otherwise.
     */
    private void updateTabColors(int currentTab) {
        frequentContactsButton.setBackgroundResource(currentTab == R.id.btn_frequent_contacts ?
                R.color.background_gray : R.color.voice_help_background);
        frequentContactsButton.setTextColor(currentTab == R.id.btn_frequent_contacts ?
                getViewContext().getResources().getColor(R.color.text_color_collect_item_title) :
                getViewContext().getResources().getColor(R.color.text_color_collect_edit));
        frequentImageView.setBackgroundResource(currentTab == R.id.btn_frequent_contacts ?
                R.mipmap.phone_icon_changyong_13x : R.mipmap.phone_icon_changyong_23x);

        callLogButton.setBackgroundResource(currentTab == R.id.btn_call_log ?
                R.color.item_header : R.color.item_normal);
        callLogButton.setTextColor(currentTab == R.id.btn_call_log ?
                getViewContext().getResources().getColor(R.color.text_color_collect_item_title) : getViewContext().getResources().getColor(R.color.text_color_collect_edit));
        recentImageView.setImageResource(currentTab == R.id.btn_call_log ?
                R.mipmap.phone_btn_zuijin_p : R.mipmap.phone_btn_zuijin_n);

        contactsButton.setBackgroundResource(currentTab == R.id.btn_contacts ?
                R.color.item_header : R.color.item_normal);
        contactsButton.setTextColor(currentTab == R.id.btn_contacts ?
                getViewContext().getResources().getColor(R.color.text_color_collect_item_title) : getViewContext().getResources().getColor(R.color.text_color_collect_edit));
        contactsImageView.setImageResource(currentTab == R.id.btn_contacts ?
                R.mipmap.phone_btn_address_p : R.mipmap.phone_btn_address_n);

        dialPlateButton.setBackgroundResource(currentTab == R.id.btn_dial_plate ?
                R.color.item_header : R.color.item_normal);
        dialPlateButton.setTextColor(currentTab == R.id.btn_dial_plate ?
                getViewContext().getResources().getColor(R.color.text_color_collect_item_title) : getViewContext().getResources().getColor(R.color.text_color_collect_edit));
        dialPlateImageView.setImageResource(currentTab == R.id.btn_dial_plate ?
                R.mipmap.phone_icon_keyboard13x : R.mipmap.phone_icon_keyboard23x);
    }

    private void switchTab(int id) {
        // Storing the id first lets later handlers call switchTab with this tag to redraw
        // whichever tab is current after they change a state tag.
        frequentContactsButton.setTag(id);
        updateTabColors(id);

        setRecentView(id);
        updateContactsVisibility(id);
        updateDialPadVisibility(id);
        setFrequentView(id);
    }

    /**
     * Builds the screen. It inflates the layout, injects views and sets up each section, then
     * registers tab clicks, starts data loading and the phone service, and finally opens on the
     * contacts tab.
     */
    private void initView(Context context) {
        ViewGroup.inflate(context, R.layout.layout_phone, this);
        // Used to post toasts to the main thread from the permission callbacks.
        mainHandler = new Handler(Looper.getMainLooper());
        new PhonePresenter(this);
        // Fills the @ViewInject fields from the inflated layout. The init methods below touch
        // those fields, so this must come first.
        MyXUtils.initViewInject(this);
        gson = new Gson();
        // initFrequentView must run before initRecentView, because the latter reads the tab id
        // from frequentContactsButton's tag, which the former sets.
        initFrequentView(context);
        initRecentView(context);
        initContactList(context);
        initDialPad(context);

        frequentContactsButton.setOnClickListener(this);
        callLogButton.setOnClickListener(this);
        contactsButton.setOnClickListener(this);
        dialPlateButton.setOnClickListener(this);
        addFrequentButton.setOnClickListener(this);
        // Data requests follow the section setup, so their results land in adapters that already
        // exist.
        presenter.dismissLoading(context);
        presenter.loadSortData(context);
        presenter.clearSorts(context);
        startPhoneService();
        // Replaces the frequent-contacts default set in initFrequentView and draws the contacts
        // tab.
        switchTab(R.id.btn_contacts);
    }

    /**
     * BackgroundServiceStartNotAllowedException exists only from API 31, hence the annotation.
     */
    @RequiresApi(api = 31)
    private void startPhoneService() {
        Intent it = new Intent(getViewContext(), PhoneService.class);
        //绑定Service服务
        try {
            // A refused start is logged and binding still goes ahead; BIND_AUTO_CREATE creates the
            // service for the binding if needed.
            getViewContext().startService(it);
        } catch (BackgroundServiceStartNotAllowedException e) {
            Log.e("phoneView", "BackgroundServiceStartNotAllowedException e:" + e.toString());
        }
        getViewContext().bindService(it, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Sets up the frequent section: the frequent list with its footer row, delete mode driven by
     * addFrequentListView's tag, and the picker whose selections the submit case in onClick saves.
     */
    private void initFrequentView(Context context) {
        // Default current tab; initRecentView reads this tag.
        frequentContactsButton.setTag(R.id.btn_frequent_contacts);
        // Picker data counts as loading until showFrequentList marks it ready.
        frequentProgressBar.setTag(6);

        frequentAdapter = new BaseListAdapter<SortBean>(new ArrayList<>()) {
            @Override
            public void bindItem(BaseViewHolder2 holder, SortBean data, int position) {
                OnClickListener onClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.openSortDetail(context, data.getNumber());
                    }
                };
                String number = data.getNumber();
                ImageView checkImageView = (ImageView) holder.getView(R.id.qd_phone_list_item_checkiv);
                Button editButton = (Button) holder.getView(R.id.btn_edit);
                TextView addView = (TextView) holder.getView(R.id.tv_add_contacts);
                ImageView imageView = (ImageView) holder.getView(R.id.qd_phone_list_item_icon);
                TextView itemNameView = (TextView) holder.getView(R.id.qd_phone_list_item_nametv);
                TextView itemNumView = (TextView) holder.getView(R.id.editing_item_nametv);
                TextView itemNumView2 = (TextView) holder.getView(R.id.qd_phone_list_item_numtv);
                View divider = holder.getView(R.id.divider);
                // Deleting removes the bean from the shared list, saves the remaining list as JSON
                // and redraws through refreshFrequentList.
                checkImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContactsCallLogHelper.frequentContacts.remove(data);
                        String frequentContactsJs = gson.toJson(ContactsCallLogHelper.frequentContacts);
                        SharedPreferencesUtils.setParam(getViewContext(),
                                "frequent", frequentContactsJs);
                        refreshFrequentList();
                    }
                });
                // An empty number marks the blank footer bean that refreshFrequentList appends. It
                // shows no contact details, only Edit in normal mode or Add in delete mode.
                if (TextUtils.isEmpty(number)) {
                    checkImageView.setVisibility(INVISIBLE);
                    imageView.setVisibility(GONE);
                    itemNameView.setVisibility(GONE);
                    itemNumView.setVisibility(GONE);
                    itemNumView2.setVisibility(GONE);
                    editButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Edit switches to delete mode, rebinds all rows to show delete icons
                            // and redraws the current tab so the submit button becomes visible.
                            addFrequentListView.setTag(stateEditing);
                            frequentAdapter.notifyDataSetChanged();
                            switchTab((Integer) frequentContactsButton.getTag());
                        }
                    });
                    int state = (int) addFrequentListView.getTag();
                    editButton.setVisibility(state == stateNormal ? VISIBLE : GONE);
                    addView.setVisibility(state == stateEditing ? VISIBLE : GONE);
                    divider.setVisibility(state == stateEditing ? VISIBLE : GONE);
                    // In delete mode the footer row opens the picker by setting the frequent panel
                    // state to 2 (editing); otherwise the row is not clickable.
                    holder.itemView.setOnClickListener(state == stateEditing ? new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            frequentListView.setTag(2);
                            setFrequentView((Integer) frequentContactsButton.getTag());
                        }
                    } : null);
                } else {
                    // Real contact rows. In normal mode, tapping opens the detail and the name and
                    // avatar are shown. In delete mode the row is not clickable and shows the
                    // delete icon and a second name view instead. The number stays visible in both
                    // modes.
                    String titleIconData = data.getTitle_icon_str();
                    editButton.setVisibility(GONE);
                    addView.setVisibility(GONE);
                    divider.setVisibility(VISIBLE);
                    itemNumView2.setVisibility(VISIBLE);
                    imageView.setImageResource(R.mipmap.phone_image_touxiang3x);
                    int state = (int) addFrequentListView.getTag();
                    checkImageView.setImageResource(R.mipmap.phone_btn_delete1_n3x);
                    holder.itemView.setOnClickListener(state == stateNormal ? onClickListener : null);
                    checkImageView.setVisibility(state == stateEditing ? VISIBLE : GONE);
                    itemNameView.setVisibility(state == stateNormal ? VISIBLE : GONE);
                    itemNumView.setVisibility(state == stateEditing ? VISIBLE : GONE);
                    imageView.setVisibility(state == stateNormal ? VISIBLE : GONE);
                    itemNameView.setText(data.getName());
                    itemNumView.setText(data.getName());
                    itemNumView2.setText(number);
                }
            }

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_phone_cotacts;
            }
        };

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        frequentListView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        frequentListView.setAdapter(frequentAdapter);
        // Both lists start in normal state: the frequent panel shows the list and delete mode is
        // off.
        frequentListView.setTag(stateNormal);
        addFrequentListView.setTag(stateNormal);

        // Picker over contactsData. Selection is toggled on each tap and collected by the submit
        // case in onClick.
        frequentGridAdapter = new SortedContactListAdapter(context);
        frequentGridAdapter.setData(ContactsCallLogHelper.contactsData,null);
        addFrequentListView.setAdapter(frequentGridAdapter);
        addFrequentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the shared contactsData, so the picker rows must be in that
                // order. A checked value of 0 selects the bean, 1 deselects it, and other values
                // leave it untouched.
                SortBean sbn = ContactsCallLogHelper.contactsData.get(position);
                if (sbn.getChecked() == 0) {
                    frequentGridAdapter.addSelected(sbn);
                } else if (sbn.getChecked() == 1) {
                    frequentGridAdapter.removeSelected(sbn);
                }
                frequentGridAdapter.notifyDataSetChanged();
            }
        });
        submitButton.setOnClickListener(this);
    }

    /**
     * Sets up the call-log tab in its loading state and binds each call-record map to a row.
     */
    private void initRecentView(Context context) {
        recentListView.setTag(6);
        // Reads the tab id that initFrequentView stored, so the loading spinner's visibility
        // matches the current tab.
        setRecentView((Integer) frequentContactsButton.getTag());

        recentAdapter = new BaseListAdapter<Map<String, Object>>(new ArrayList<>()) {
            @Override
            public void bindItem(BaseViewHolder2 holder, Map<String, Object> data, int position) {
                // Each map must hold "strNumber", "type" and "time" (a Date); a missing number or
                // type makes toString throw.
                String number = data.get("strNumber").toString();
                String name = "";
                // Names come from the shared numberNameMap. A null map, or a number without a
                // name, falls back to showing the number.
                if (ContactsCallLogHelper.numberNameMap != null) {
                    name = ContactsCallLogHelper.numberNameMap.get(number);
                }
                if (TextUtils.isEmpty(name)) {
                    name = number;
                }
                String type = data.get("type").toString();
                Date dte = (Date) data.get("time");
                ((TextView) holder.getView(R.id.tv_name)).setText(name);
                ((TextView) holder.getView(R.id.tv_date)).setText(DateFormateUtils.getCallDate(dte));
                LogUtils.e("call type" + type);
                // Types 1 to 3 each pick their own icon and name colour. Type 4 and any unknown
                // type share the default icon with the missed-call colour.
                switch (type) {
                    case "1":
                        // 呼入
                        ((ImageView) holder.getView(R.id.img_phone))
                                .setImageResource(R.mipmap.phone_icon_yijie3x);
                        ((TextView) holder.getView(R.id.tv_name))
                                .setTextColor(getViewContext().getResources()
                                        .getColor(R.color.color_text_white));
                        break;
                    case "2":
                        // 呼出
                        ((ImageView) holder.getView(R.id.img_phone))
                                .setImageResource(R.mipmap.phone_icon_bochu3x);
                        ((TextView) holder.getView(R.id.tv_name))
                                .setTextColor(getViewContext().getResources()
                                        .getColor(R.color.color_text_white));
                        break;
                    case "3":
                        // 未接
                        ((ImageView) holder.getView(R.id.img_phone))
                                .setImageResource(R.mipmap.phone_icon_guaduan3x2);
                        ((TextView) holder.getView(R.id.tv_name))
                                .setTextColor(getViewContext().getResources()
                                        .getColor(R.color.phone_missed_phone));
                        break;
                    case "4":
                    default:
                        ((ImageView) holder.getView(R.id.img_phone))
                                .setImageResource(R.mipmap.phone_icon_guaduan3x);
                        ((TextView) holder.getView(R.id.tv_name))
                                .setTextColor(getViewContext().getResources()
                                        .getColor(R.color.phone_missed_phone));
                        break;
                }
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a record opens the detail for its number.
                        presenter.openSortDetail(context, number);
                    }
                });
            }

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_recent_call;
            }
        };

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recentListView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recentListView.setAdapter(recentAdapter);
        callLogReloadButton.setOnClickListener(this);
    }

    /**
     * Most frequent contacts allowed; checked by the submit case in onClick.
     */
    private static final int frequentCeiling = 10;

    /**
     * 管理常用联系人列表可见性
     */
    private void setFrequentView(int currentTab) {
        // The frequent panel state decides the base view: 4 shows the list, 1 shows the empty text
        // with the add button, and 2 shows the picker area.
        if (currentTab == R.id.btn_frequent_contacts) {
            int frequentState = (int) frequentListView.getTag();
            int frequentEditState = (int) frequentProgressBar.getTag();

            frequentListView.setVisibility(frequentState == stateNormal ? VISIBLE : GONE);

            noFrequentTextView.setVisibility(frequentState == stateEmpty ? VISIBLE : GONE);
            addFrequentButton.setVisibility(frequentState == stateEmpty ? VISIBLE : GONE);
            // Inside the picker area, the picker's data state chooses the spinner (6) or the list
            // (4), and the submit button is shown to confirm.
            if (frequentState == stateEditing) {
                frequentProgressBar.setVisibility(frequentEditState == 6 ? VISIBLE : GONE);
                upImageView.setVisibility(GONE);
                downImageView.setVisibility(GONE);
                addFrequentListView.setVisibility(frequentEditState == stateNormal ? VISIBLE :
                        GONE);
                alphaFrontierView.setVisibility(GONE);
                alphaNavyView.setVisibility(GONE);
                submitButton.setVisibility(VISIBLE);
            } else {
                frequentProgressBar.setVisibility(GONE);
                upImageView.setVisibility(GONE);
                downImageView.setVisibility(GONE);
                addFrequentListView.setVisibility(GONE);
                alphaFrontierView.setVisibility(GONE);
                alphaNavyView.setVisibility(GONE);
                submitButton.setVisibility(GONE);
            }

            // With the list showing, submit doubles as the button that leaves delete mode, so it
            // appears only while delete mode is on.
            if (frequentState == stateNormal) {
                int addFrequentState = (int) addFrequentListView.getTag();
                submitButton.setVisibility(addFrequentState == stateEditing ? VISIBLE : GONE);
            }
        } else {
            // Off the frequent tab, all of its views are hidden.
            frequentProgressBar.setVisibility(GONE);
            frequentListView.setVisibility(GONE);
            noFrequentTextView.setVisibility(GONE);
            addFrequentButton.setVisibility(GONE);
            addFrequentListView.setVisibility(GONE);
            submitButton.setVisibility(GONE);
        }
    }

    /**
     * Maps the call-log state tag to the list (4), spinner (6), empty text (1) or failure text
     * with reload (5), only while the call-log tab is current.
     */
    private void setRecentView(int currentTab) {
        if (currentTab == R.id.btn_call_log) {
            int recentListState = (int) recentListView.getTag();

            recentListView.setVisibility(recentListState == stateNormal ? VISIBLE : GONE);

            recentProgressBar.setVisibility(recentListState == 6 ? VISIBLE : GONE);
            emptyCallLogTextView.setVisibility(recentListState == stateEmpty ? VISIBLE : GONE);
            failCallLogView.setVisibility(recentListState == stateFailed ? VISIBLE : GONE);
            callLogReloadButton.setVisibility(recentListState == stateFailed ? VISIBLE : GONE);
        } else {
            recentListView.setVisibility(GONE);
            recentProgressBar.setVisibility(GONE);
            emptyCallLogTextView.setVisibility(GONE);
            failCallLogView.setVisibility(GONE);
            callLogReloadButton.setVisibility(GONE);
        }
    }

    /**
     * Resets the search area: hides the status text and empties the result list.
     */
    public void getEmptyInput() {
        Log.i(TAG, "getEmptyInput");
        searchResultTextView.setAlpha(0);
        ArrayList<SortBean> list = new ArrayList<>();
        searchAdapter.setItems(list);
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Single handler for tabs, frequent editing, picker scrolling, keys and reloads. Most cases
     * change a state tag and then redraw through switchTab with the stored current tab.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_frequent_contacts://常用联系人
            case R.id.btn_call_log://拨打记录
            case R.id.btn_dial_plate://拨号盘
            case R.id.btn_contacts://联系人
                switchTab(v.getId());
                break;
            case R.id.add_frequent://添加常用联系人
                // Panel state 2 opens the picker; only the frequent section is redrawn.
                frequentListView.setTag(2);
                setFrequentView((Integer) frequentContactsButton.getTag());
                break;
            case R.id.btn_up:
                // Scrolling targets the picker, so it is skipped while the contact list is on
                // screen.
                if (contactListView.getVisibility() == VISIBLE) {
                    return;
                }
                addFrequentListView.scrollUp();
                break;
            case R.id.btn_down:
                if (contactListView.getVisibility() == VISIBLE) {
                    return;
                }
                addFrequentListView.scrollDown();
                break;
            case R.id.btn_submit://提交常用联系人
                // If the picker is visible, this is a confirm; otherwise it only ends delete mode.
                if (addFrequentListView.getVisibility() == VISIBLE) {
                    int existsFrequentCeiling = 0;
                    if (ContactsCallLogHelper.frequentContacts != null) {
                        existsFrequentCeiling = ContactsCallLogHelper.frequentContacts.size();
                    }

                    int currentFrequentCeiling = frequentGridAdapter.getSelectedBeans()
                            .size();
                    // Existing plus selected may not exceed 10. With 8 saved, picking 2 gives 10
                    // and is accepted, while picking 3 gives 11 and is refused with the selection
                    // cleared. Selected beans are counted without comparing them against those
                    // already saved.
                    if (existsFrequentCeiling + currentFrequentCeiling > frequentCeiling) {
                        showToastShort(getContext()
                                .getString(R.string.text_phone_ceiling_is_10));
                        frequentGridAdapter.clearSelected();
                        frequentGridAdapter.notifyDataSetChanged();
                    } else {
                        // With no saved list yet, a new one is made from the selection; otherwise
                        // the selection is appended.
                        if (ContactsCallLogHelper.frequentContacts == null) {
                            LogUtils.e("PhoneModel.frequentList.size()----PhoneModel.frequentList == null");
                            ContactsCallLogHelper.frequentContacts =
                                    new ArrayList<>(frequentGridAdapter.getSelectedBeans());
                            LogUtils.e("PhoneModel.frequentList.size()" + "-" + ContactsCallLogHelper.frequentContacts.size());
                        } else {
                            LogUtils.e("PhoneModel.frequentList.size()----PhoneModel.frequentList != null");
                            ContactsCallLogHelper.frequentContacts.addAll(frequentGridAdapter.getSelectedBeans());
                        }
                        // The whole list is saved as JSON, so the preference holds the same list
                        // as memory.
                        String frequentContactsJs = gson.toJson(ContactsCallLogHelper.frequentContacts);
                        SharedPreferencesUtils
                                .setParam(getViewContext(), "frequent", frequentContactsJs);

                        frequentGridAdapter.clearSelected();
                        frequentGridAdapter.notifyDataSetChanged();
                        refreshFrequentList();
                        // Delete mode is left after a confirm, so rows show normally.
                        addFrequentListView.setTag(stateNormal);
                    }
                } else {
                    addFrequentListView.setTag(stateNormal);
                    frequentAdapter.notifyDataSetChanged();
                }

                // Whichever path ran, the panel ends on the list when contacts exist and on the
                // empty state (1) otherwise, and then the current tab is redrawn.
                if (ContactsCallLogHelper.frequentContacts != null && ContactsCallLogHelper.frequentContacts.size() > 0) {
                    LogUtils.e("PhoneModel.frequentList" + ContactsCallLogHelper.frequentContacts + "--PhoneModel.frequentList.size()" + ContactsCallLogHelper.frequentContacts.size());
                    frequentListView.setTag(stateNormal);
                } else {
                    LogUtils.e("PhoneModel.frequentList" + ContactsCallLogHelper.frequentContacts);
                    frequentListView.setTag(1);
                }
                switchTab((Integer) frequentContactsButton.getTag());
                break;
            case R.id.tv_num0://数字键盘
            case R.id.tv_num1:
            case R.id.tv_num2:
            case R.id.tv_num3:
            case R.id.tv_num4:
            case R.id.tv_num5:
            case R.id.tv_num6:
            case R.id.tv_num7:
            case R.id.tv_num8:
            case R.id.tv_num9:
            case R.id.tv_num_star:
            case R.id.tv_num_sharp:
                String value = inputTextView.getText().toString();
                // Input stops at 31 characters: once 31 are typed, further key presses are
                // ignored.
                if (!StringUtils.isEmpty(value) && value.length() >= 31) {
                    return;
                }
                // Appends the key's label text, which viewResume may have changed for
                // right-to-left layouts.
                String input = inputTextView.getText() + ((TextView) v).getText().toString();
                inputTextView.setText(input);
                break;
            case R.id.iv_del://删除按钮
                if (TextUtils.isEmpty(inputTextView.getText())) {
                    return;
                }
                // Drops the last character, so 1380 becomes 138; an empty input has already
                // returned above.
                int end = inputTextView.getText().length();
                inputTextView.setText(inputTextView.getText().subSequence(0, end - 1));
                break;
            case R.id.btn_dial://拨号按钮
                // A non-blank input is passed to openSortDetail, remembered (trimmed) as the last
                // number and cleared. A blank input instead refills the last remembered number, so
                // a second press dials it.
                if (!TextUtils.isEmpty(inputTextView.getText().toString().trim())) {
                    presenter.openSortDetail(getViewContext(), "" + inputTextView.getText());//点击拨打按钮，拨打眼前所看到的号码，
                    SharedPreferencesUtils.setParam(getViewContext(), "key_lastest_phone_number", inputTextView.getText().toString().trim());
                    inputTextView.setText("");
                } else {
                    //拿出最近拨打的一个号码并且显示
                    String canshu = (String) SharedPreferencesUtils.getParam(getViewContext(), "key_lastest_phone_number", "");
                    if (!TextUtils.isEmpty(canshu))
                        inputTextView.setText(canshu);
                }
                break;
            case R.id.btn_call_log_reload://重新加载拨打记录
                // Puts the call log back into loading, asks the presenter's clearSorts and
                // redraws.
                recentListView.setTag(6);
                presenter.clearSorts(getViewContext());
                switchTab((Integer) frequentContactsButton.getTag());
                break;
            case R.id.btn_reload://重新加载联系人
                // Casting the view context to Activity assumes the view lives in an Activity.
                // Granted permission reloads directly; otherwise the request flow below does the
                // same on approval.
                int state = ContextCompat.checkSelfPermission(((Activity) getViewContext()),
                        Manifest.permission.READ_CONTACTS);
                if (state == PackageManager.PERMISSION_GRANTED) {
                    // 已经有了相关权限
                    //获取联系人信息
                    Log.i(TAG, "okOnclick1111111");
                    contactListView.setTag(6);
                    switchTab((Integer) frequentContactsButton.getTag());
                    presenter.loadSortData(getViewContext());
                } else {
                    Log.i(TAG, "okOnclick2222222");
                    requestContactsPermission();
                }
                break;
        }
    }

    /**
     * Requests READ_CONTACTS; on approval it repeats the reload steps of the btn_reload case.
     */
    private void requestContactsPermission() {
        //请求权限
        PermissionUtil.requestPermission(((Activity) getViewContext()), new PermissionUtil.PermissionListener() {
            @Override
            public void okOnclick() {
                Log.i(TAG, "okOnclick");
                //获取联系人信息
                contactListView.setTag(6);
                switchTab((Integer) frequentContactsButton.getTag());
                presenter.loadSortData(getViewContext());
            }
            @Override
            public void onRefusePermissionAndSettings() {
                Log.i(TAG, "onRefusePermissionAndSettings");
                // A refusal that points to settings shows a toast through the main-thread handler;
                // a plain refusal only logs.
                if (mainHandler != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showToastShort(getContext().getString(R.string.permission_set_title));
                        }
                    });
                }
            }
            @Override
            public void onRefusePermission() {
                Log.i(TAG, "onRefusePermission");
            }
        }, Manifest.permission.READ_CONTACTS);

    }

    @Override
    public void viewDestroy() {
        super.viewDestroy();
        // Releases the binding made in startPhoneService.
        getViewContext().unbindService(serviceConnection);
    }

    @Override
    public void viewResume() {
        super.viewResume();
        getParam();

        Locale locale;
        if (Build.VERSION.SDK_INT >= 24) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }
        String language = locale.getLanguage();
        // In a right-to-left layout direction, the outer-column keys swap labels (1 with 3, 4 with
        // 6, 7 with 9, * with #) while the middle column stays. Fixed text is set rather than
        // swapped, so repeated resumes give the same labels. Since onClick appends label text, the
        // digit entered follows the label.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            num1TextView.setText("3");
            num3TextView.setText("1");
            num6TextView.setText("4");
            num4TextView.setText("6");
            num9TextView.setText("7");
            num7TextView.setText("9");
            numSharpTextView.setText("*");
            numStarTextView.setText("#");
        }
    }

    /**
     * Created in initDialPad; setSearchEndView and getEmptyInput replace its items.
     */
    private SearchListAdapter<SortBean> searchAdapter;

    /**
     * 显示常用联系人列表
     */
    public void showFrequentList(ArrayList<SortBean> frequentData,
                                 ArrayList<String> keyPinList) {
        ((Activity) getViewContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Marks the picker data ready (4) and gives it the contacts. Nothing is redrawn
                // here, so the picker appears on the next setFrequentView or switchTab.
                frequentProgressBar.setTag(4);
                frequentGridAdapter.setData(frequentData,keyPinList);
                frequentGridAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 显示拨打记录
     */
    public void showRecentCalls(ArrayList<Map<String, Object>> list,
                                HashMap<String, String> nameNumberMap) {
        ((Activity) getViewContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A non-empty list re-inits the presenter's view, fills the adapter and marks
                // state 4; a null or empty list marks state 1. Only the call-log section is
                // redrawn.
                if (list != null && list.size() != 0) {
                    presenter.initView(getViewContext());
                    recentAdapter.setItems(list);
                    recentAdapter.notifyDataSetChanged();
                    recentListView.setTag(stateNormal);
                    setRecentView((Integer) frequentContactsButton.getTag());
                } else {
                    recentListView.setTag(1);
                    setRecentView((Integer) frequentContactsButton.getTag());
                }
            }
        });
    }

    /**
     * 展现加载拨打记录失败
     */
    public void showRecentFailed() {
        ((Activity) getViewContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Failure state 5 shows the failure text and reload button on the call-log tab.
                recentListView.setTag(5);
                switchTab((Integer) frequentContactsButton.getTag());
            }
        });
    }

    /**
     * 显示通讯录
     */
    public void showContactList(ArrayList<SortBean> list,
                                ArrayList<String> keyPinList,
                                HashMap<Long, Bitmap> photoMap) {
        ((Activity) getViewContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty list marks contacts empty (1). Otherwise the state becomes 4,
                // the adapter gets the list with photos, and the same list feeds the picker
                // through showFrequentList. That call runs at once, because runOnUiThread executes
                // immediately when already on the UI thread.
                if (list == null || list.size() == 0) {
                    contactListView.setTag(1);
                } else {
                    contactListView.setTag(4);
                    contactAdapter.setData(list, keyPinList, photoMap);
                    contactAdapter.notifyDataSetChanged();
                    // 展示常用联系人界面
                    showFrequentList(list, keyPinList);
                }

                // After redrawing, the dial-pad query typed while loading is re-run. A pending
                // name search is also carried out now that contactsData is filled.
                switchTab((Integer) frequentContactsButton.getTag());
                presenter.launchDialer(getViewContext(), inputTextView.getText().toString());
                if (!TextUtils.isEmpty(pendingSearch)) {
                    searchByPinyin(pendingSearch);
                }
            }
        });
    }

    /**
     * 加载通讯录失败
     */
    public void showContactsFailed() {
        ((Activity) getViewContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Failure state 5; the dial-pad query typed while loading is still re-run.
                contactListView.setTag(5);
                switchTab((Integer) frequentContactsButton.getTag());
                presenter.launchDialer(getViewContext(), inputTextView.getText().toString());
            }
        });
    }

    /**
     * 刷新常用联系人
     */
    public void refreshFrequentList() {
        ((Activity) getViewContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty shared list marks the frequent panel empty (1).
                if (ContactsCallLogHelper.frequentContacts == null || ContactsCallLogHelper.frequentContacts.size() == 0) {
                    frequentListView.setTag(1);
                } else {
                    // The adapter gets a copy plus one blank bean, which binds as the Edit/Add
                    // footer row. Copying keeps the blank bean out of the shared, persisted list.
                    SortBean nullSB = new SortBean();
                    ArrayList<SortBean> frequentList = new ArrayList<>(ContactsCallLogHelper.frequentContacts);
                    frequentList.add(nullSB);
                    frequentAdapter.setItems(frequentList);
                    frequentAdapter.notifyDataSetChanged();
                    frequentListView.setTag(stateNormal);
                }

                switchTab((Integer) frequentContactsButton.getTag());
            }
        });
    }

    public void hideLoading() {
        ((Activity) getViewContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void showLoading() {
        ((Activity) getViewContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void setSearchEndView(ArrayList<SortBean> list) {
        ((Activity) getViewContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Results replace the list. An empty or null result makes the status text show the
                // no-contacts message and become visible.
                searchResultTextView.setAlpha(0);
                searchAdapter.setItems(list);
                searchAdapter.notifyDataSetChanged();
                if (list == null || list.size() == 0) {
                    searchResultTextView.setText(R.string.text_phone_search_no_contacts);
                    searchResultTextView.setAlpha(1);
                }
            }
        });
    }

    /**
     * The only place presenter is assigned.
     */
    @Override
    public void setPresenter(PhoneContract.PhoneView2 presenter) {
        this.presenter = presenter;
    }

    /**
     * Created in initView, before any permission callback can use it.
     */
    private Handler mainHandler;

}
