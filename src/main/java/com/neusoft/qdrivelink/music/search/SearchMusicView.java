/*
 * Search screen that takes a query from the text box or from one of five preset tags, runs it
 * through the presenter, and shows the results in a two-column grid. Results come back through
 * showSearchResults, which stores the list and posts a message to a Handler; the Handler callback
 * then builds the adapter, the full-width rows and the item clicks. Text changes switch the layout
 * between an empty state and the result state. On resume the view also listens for the music
 * service's mode changes and turns some of them into toasts through the same Handler.
 */
package com.neusoft.qdrivelink.music.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.music.adapter.OnItemClickListener;
import com.neusoft.qdrivelink.music.adapter.SongListAdapter;
import com.neusoft.qdrivelink.music.bean.AudioItem;
import com.neusoft.qdrivelink.music.customview.AutoDividerDecoration;
import com.neusoft.qdrivelink.music.customview.MusicUtils;
import com.neusoft.qdrivelink.music.onlinemusic.MusicPlayView;
import com.neusoft.qdrivelink.music.service.ModeListener;
import com.neusoft.qdrivezeusbase.utils.xutils.MyXUtils;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;
import com.neusoft.qdrivezeusbase.view.customview.CustomLoadingDialog;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class SearchMusicView extends BaseLayoutView implements  SearchMusicContract.SearchMusicMvpView 
{
    @ViewInject(R.id.btn_return_searchback)
    private RelativeLayout returnLayout;
    @ViewInject(R.id.linearlayout_nosearch)
    private LinearLayout noSearchLayout;
    @ViewInject(R.id.edit_songsearch)
    private AutoCompleteTextView searchEdit;
    @ViewInject(R.id.txt_01)
    private TextView type01Text;
    @ViewInject(R.id.txt_02)
    private TextView type02Text;
    @ViewInject(R.id.txt_03)
    private TextView type03Text;
    @ViewInject(R.id.txt_04)
    private TextView type04Text;
    @ViewInject(R.id.txt_05)
    private TextView type05Text;
    @ViewInject(R.id.btn_search)
    private Button searchButton;
    @ViewInject(R.id.btn_speak)
    private ImageButton speakButton;
    @ViewInject(R.id.btn_land_delete)
    private ImageView deleteButton;
    @ViewInject(R.id.recyclerview_searchsong)
    private RecyclerView resultRecycler;

    private SongListAdapter resultAdapter;
    /**
     * The paging values are only ever read in this class, so every search asks for page 1, offset
     * 0, page size 20 and limit 20.
     */
    private int pageSize = 20;
    private int sizeLimit = 20;
    private int pageOffset = 0;
    private int pageNumber = 1;
    /**
     * The last successful result list; showSearchResults writes it, and the span lookup and item
     * clicks read it, so it must stay in step with the adapter's data.
     */
    private List<AudioItem> searchResults = null;

    private CustomLoadingDialog loadingDialog;
    /**
     * Built in initView on the constructing thread's Looper, so result and mode messages are
     * handled there no matter which thread delivered them.
     */
    private Handler handler = null;

    SearchMusicContract.SearchMusicPresenter presenter;

    public SearchMusicView(Context context) {
        super(context);
        initView(context);
    }

    public SearchMusicView(Context context, Bundle params) {
        super(context, params);
        initView(context);
    }
    public SearchMusicView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchMusicView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void startSearch(String searchWord,int pageNumber,int pageOffset,int pageSize,int sizeLimit)
    {
        // The loading dialog is shown right after the request is sent and is dismissed only by the
        // Handler's result message, so a click on the looper thread shows it before any dismissal
        // can run.
        presenter.search(searchWord,pageNumber,pageOffset,pageSize,sizeLimit);
        loadingDialog.showCustomDialog();
    }

    @Event(R.id.btn_return_searchback)
    private void returnBackOnClick(RelativeLayout v)
    {
        pageBack();
    }

    @Event(R.id.btn_speak)
    private void speakOnClick(ImageButton v)
    {

    }

    @Event(R.id.btn_land_delete)
    private void deletedOnClick(ImageView v)
    {
        // Clearing the text also fires the TextWatcher, which switches back to the empty-state
        // layout; songs are cleared only if a search has already built an adapter.
        deleteButton.setVisibility(View.GONE);
        searchEdit.setText("");
        searchEdit.setHint(getViewContext().getResources().getString(R.string.music_hint_songorname));
        if(resultAdapter!=null)  resultAdapter.clearSongs();
    }

    @Event(R.id.txt_01)
    private void txt01OnClick(TextView v)
    {
        // Setting the preset text fires the TextWatcher first, so the result layout is visible
        // before the search starts with the same paging values the search button uses.
        searchEdit.setText(R.string.search_type01);
        startSearch(searchEdit.getText().toString(),pageNumber,pageOffset,pageSize,sizeLimit);

    }
    @Event(R.id.txt_02)
    private void txt02OnClick(TextView v)
    {
        searchEdit.setText(R.string.search_type02);
        startSearch(searchEdit.getText().toString(),pageNumber,pageOffset,pageSize,sizeLimit);
    }
    @Event(R.id.txt_03)
    private void txt03OnClick(TextView v)
    {
        searchEdit.setText(R.string.search_type03);
        startSearch(searchEdit.getText().toString(),pageNumber,pageOffset,pageSize,sizeLimit);
    }
    @Event(R.id.txt_04)
    private void txt04OnClick(TextView v)
    {
        searchEdit.setText(R.string.search_type04);
        startSearch(searchEdit.getText().toString(),pageNumber,pageOffset,pageSize,sizeLimit);
    }
    @Event(R.id.txt_05)
    private void txt05OnClick(TextView v)
    {
        searchEdit.setText(R.string.search_type05);
        startSearch(searchEdit.getText().toString(),pageNumber,pageOffset,pageSize,sizeLimit);
    }
    @Event(R.id.btn_search)
    private void searchOnClick(Button v)
    {
        // An empty box is ignored, but text made only of spaces is still sent as a search.
        if(!searchEdit.getText().toString().equals(""))
        {
            startSearch(searchEdit.getText().toString(),pageNumber,pageOffset,pageSize,sizeLimit);
        }
    }

    private void empty(){}

    private void  initView(final Context context)
    {
        // Inflation, presenter creation and view injection must run in this order: the presenter
        // fills the presenter field, and every injected field used below stays null until
        // initViewInject has run.
        inflate(context, R.layout.layout_search_music, this);
        // the presenter registers itself through setPresenter
        new SearchMusicPresenterImpl(this);
        MyXUtils.initViewInject(this);

        // Two columns per row; the span lookup assigned on each successful result lets chosen
        // positions fill a whole row.
        GridLayoutManager manager = new GridLayoutManager (getViewContext(), 2, RecyclerView.VERTICAL, false);
        resultRecycler.setLayoutManager(manager);
        // Spacing is given in dp and converted by dpToPx so it scales with screen density: 35 dp
        // is 70 px at a density of 2.
        int space = dpToPx(35);
        int cardSpaceV = dpToPx(14);
        resultRecycler.addItemDecoration(new AutoDividerDecoration(space,cardSpaceV));

        loadingDialog = new CustomLoadingDialog(getViewContext());
        handler = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what)
                {
                    case 4: // search result arrived
                        // arg1 carries the result code from showSearchResults, where 0 means
                        // searchResults was just replaced.
                        if(msg.arg1 ==0)
                        {
                            loadingDialog.dismissCustomDialog();
                            // A new adapter is built for every successful result instead of
                            // updating the old one, so deletedOnClick clears whichever adapter the
                            // latest search created.
                            resultAdapter = new SongListAdapter(getViewContext(),searchResults);
                            resultRecycler.setAdapter(resultAdapter);
                            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
                            {
                                @Override
                                public int getSpanSize(int position)
                                {
                                    // first and last item take the full row
                                    if(position==0 || position==searchResults.size()+1) return manager.getSpanCount();
                                    return 1;
                                }
                            });

                            resultAdapter.setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int pos) {
                                    resultAdapter.setSelectedPosition(pos);
                                    // Adapter position pos maps to searchResults index pos-1, so
                                    // position 1 plays the first song; it is queued on the player
                                    // binder and the play view is then added to the page.
                                    MusicUtils.playerBinder.addNextItem(searchResults.get(pos-1),2);
                                    addViewToPage(1,new MusicPlayView(getViewContext()),true);
                                }
                            });
                        }
                        else
                        {
                            // Any nonzero code, including the -1 sent for a null result, dismisses
                            // the dialog and shows the failure toast.
                            loadingDialog.dismissCustomDialog();
                            showToastShort(getViewContext().getResources().getString(R.string.music_online_fail));
                        }
                        break;
                    case 261: // mode change reported by the music service
                        // Modes 1 and 2 both show the same failure toast; any other mode is
                        // ignored.
                        if(msg.arg1==1)
                        {
                            showToastShort(getViewContext().getResources().getString(R.string.music_online_fail));
                        }
                        else if(msg.arg1==2)
                        {
                            showToastShort(getViewContext().getResources().getString(R.string.music_online_fail));
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Any nonempty text, including text set by the preset tags, shows the result list
                // with the search and delete buttons and hides the speak button; empty text
                // restores the opposite state.
                if(s.length()>0)
                {
                    noSearchLayout.setVisibility(View.GONE);
                    resultRecycler.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                    speakButton.setVisibility(View.GONE);
                }
                else
                {
                    noSearchLayout.setVisibility(View.VISIBLE);
                    resultRecycler.setVisibility(View.GONE);
                    searchButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    speakButton.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public int dpToPx(float dp)
    {
        // applyDimension returns a float that the cast truncates, so 35 dp at density 1.5 gives 52
        // px rather than 52.5.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        return px;
    }

    @Override
    public void showSearchResults(int result, List<AudioItem> res)
    {
        Log.e("devlin","searchMusicView responseSearchMusicList");
        // Only a success replaces searchResults, so a failed search leaves the previous list
        // behind the adapter that is still attached.
        if(result==0) searchResults = res;
        // Posting through the handler moves the adapter work onto the Handler's thread, since this
        // method is called from the search client's callback.
        Message msg = new Message();
        msg.what = 4;
        msg.arg1 = result;
        handler.sendMessage(msg);
    }

    @Override
    public void setPresenter(SearchMusicContract.SearchMusicPresenter presenter) {
        this.presenter = presenter;
    }
    @Override
    public void viewResume() {
        super.viewResume();
        // A listener is registered on every resume, and it forwards each mode as arg1 of message
        // 261 to the Handler.
        MusicUtils.musicService.setCompletionListener(new ModeListener() 
        {

            @Override
            public void onModeChanged(int mode) 
            {
                Message msg=new Message();
                msg.what=261;
                msg.arg1=mode;
                handler.sendMessage(msg);
            }
        });

    }
}
