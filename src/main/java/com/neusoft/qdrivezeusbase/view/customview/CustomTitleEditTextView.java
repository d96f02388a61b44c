/*
 * Search header combining a back button, a text field, clear and search buttons, and a microphone
 * icon. The text watcher shows the clear and search buttons only while the field has text, and it
 * forwards each finished edit to the SearchListener. The search button sends the current text when
 * clicked. Focusing or tapping the field, and the base class's pause hook, make the microphone
 * visible. Listener callbacks are skipped while no SearchListener is set.
 */
package com.neusoft.qdrivezeusbase.view.customview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.neusoft.qdrivezeusbase.R;
import com.neusoft.qdrivezeusbase.utils.LogUtils;
import com.neusoft.qdrivezeusbase.utils.StringUtils;
import com.neusoft.qdrivezeusbase.utils.xutils.MyXUtils;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;

public class CustomTitleEditTextView extends BaseLayoutView {
    private ImageView backButton;
    private EditText searchEdit;
    private ImageView clearButton;
    private TextView searchButton;
    private ImageView micButton;
    private SearchListener searchListener;
    private boolean viewDestroyed = false;

    public CustomTitleEditTextView(Context context) {
        super(context);
        initView(context);
    }

    public CustomTitleEditTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomTitleEditTextView(Context context, @Nullable AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        ViewGroup.inflate(context, R.layout.custom_title_edit_text_view, this);
        MyXUtils.initViewInject(this);
        backButton = findViewById(R.id.iv_back);
        searchEdit = findViewById(R.id.et_search_key);
        clearButton = findViewById(R.id.iv_del);
        searchButton = findViewById(R.id.tv_search);
        micButton = findViewById(R.id.iv_mic);
        // Listeners are attached only after all the lookups above, because setupListeners calls
        // methods on each of those fields.
        setupListeners();
        setupOptionalViews();
    }

    private void setupListeners() {
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the base class's back handling.
                pageBack();
            }
        });

        searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Only gaining focus matters; losing focus leaves the microphone as it is.
                if (b) {
                    LogUtils.d("et_search_key on focus");
                    showMicButton();
                }
            }
        });

        searchEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("et_search_key on click");
                showMicButton();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                String content = String.valueOf(searchEdit.getText());
                // Empty text hides both buttons and any text shows them, so clearing the field
                // also removes the clear button.
                if (StringUtils.isEmpty(content)) {
                    clearButton.setVisibility(GONE);
                    searchButton.setVisibility(GONE);
                } else {
                    clearButton.setVisibility(VISIBLE);
                    searchButton.setVisibility(VISIBLE);
                }
            }

            public void afterTextChanged(Editable editable) {
                // Runs once per edit after the text has settled, including for the empty string
                // left by the clear button.
                String content = String.valueOf(searchEdit.getText());
                if(searchListener != null) {
                    searchListener.onTextChanged2(content);
                }
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text runs the watcher above, which hides the clear and search
                // buttons and reports "" through onTextChanged2.
                searchEdit.setText("");
            }
        });

        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(searchListener != null) {
                    searchListener.onSearchClick(String.valueOf(searchEdit.getText()));
                }
            }
        });

        micButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    private void setupOptionalViews() {

    }

    private void refreshOnResume() {

    }

    @Override
    public void viewDestroy() {
        super.viewDestroy();
        viewDestroyed = true;
    }

    @Override
    public void viewPause() {
        super.viewPause();
        // On pause the microphone is made visible again, which undoes any earlier hideMicButton.
        showMicButton();
    }

    @Override
    public void viewResume() {
        super.viewResume();
        refreshOnResume();
    }

    public void setEditTextHintStr(String hint) {
        searchEdit.setHint(hint);
    }

    /**
     * @param listener
     * @describe: 设置按钮點擊事件
     */
    public void setSearchClickListener(SearchListener listener) {
        // Replaces any earlier listener. Passing null stops the callbacks, because each caller
        // checks for null first.
        this.searchListener = listener;
    }

    /**
     * @describe:隐藏麦克风
     */
    public void hideMicButton() {
        // INVISIBLE keeps the icon's space reserved in the layout.
        micButton.setVisibility(View.INVISIBLE);
    }

    /**
     * @describe:显示麦克风
     */
    public void showMicButton() {
        micButton.setVisibility(View.VISIBLE);
    }

    /**
     * Callback contract for the header: onTextChanged2 receives the text after every edit, and
     * onSearchClick receives it when the search button is pressed.
     */
    public interface SearchListener {
        void onTextChanged2(String text);
        void onSearchClick(String text);

        void onSearchInput(String text);
    }

}
