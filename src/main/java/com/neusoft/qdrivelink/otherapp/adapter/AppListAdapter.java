/*
 * Feeds a RecyclerView from a list of app information beans, inflating the same item layout for
 * every row and choosing what to show by each bean's app type. Type 0 rows show the app's own icon
 * and name, dimmed unless selected, and pass taps to the AppInfoCallback. In edit mode a tap sends
 * the bean and its position to onInfoReceived; otherwise it sends the package name to onMessage.
 * Any other type becomes an "add" tile whose background image calls onCancel. The list, the
 * callback and the edit flag are all set from outside; the setters only store values and do not
 * notify the RecyclerView.
 */
package com.neusoft.qdrivelink.otherapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.AppInfoCallback;

import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.otherapp.bean.MyAppInformationBean;
import com.neusoft.qdrivezeusbase.utils.xutils.MyXUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;

/**
 * 应用条目适配器
 */
public class AppListAdapter extends RecyclerView.Adapter {

    private final Context context;
    private LayoutInflater inflater;
    /**
     * May be null; getItemCount then reports zero rows, so nothing is bound.
     */
    private ArrayList<MyAppInformationBean>  appList;
    /**
     * Starts null, and the click handlers call it without a check, so it has to be set before rows
     * can be tapped.
     */
    private AppInfoCallback listener = null;
    /**
     * Read when a row is clicked, not when it is bound, so toggling it changes tap behaviour
     * without rebinding.
     */
    private boolean editMode = false;

    public AppListAdapter(Context context, ArrayList<MyAppInformationBean> appList){
        this.context = context;
        this.appList = appList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one view type; the add tile is told apart only inside bindAppItem by the
        // bean's type.
        return 0;
    }

    public boolean isEditMode() {
        return this.editMode;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AppViewHolder){
            bindAppItem((AppViewHolder) holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent lets the item's layout params resolve, while false leaves attaching
        // to the RecyclerView.
        View view = inflater.inflate(R.layout.item_app_list_adapter, parent,false);
        return new AppViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (null == appList){
            return 0;
        }else {
            return appList.size();
        }
    }

    /**
     * 绑定ViewHolder，修改对应位置布局中的控件属性或内容
     * @param viewHolder ViewHolder
     * @param position 位置
     */
    private void bindAppItem(final AppViewHolder viewHolder, int position){
        // The bean and the bind-time position are captured by the click handler, so a tap on row 3
        // reports position 3 even if the list later shifts.
        final MyAppInformationBean appInfo = appList.get(position);
        if (appInfo.getAppType() == 0) {
            viewHolder.icon.setImageDrawable(appInfo.getAppIcon());
            viewHolder.name.setText(appInfo.getAppName());

            // Holders are recycled, so the add tile's background must be hidden again when a
            // holder is reused for an app row.
            viewHolder.iconBg.setVisibility(View.INVISIBLE);

            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMode){
                        listener.onInfoReceived(appInfo, position);
                    }else {
                        listener.onMessage(appInfo.getPackageName());
                    }
                }
            });

            // 根据选中状态显示不同透明度
            if(appInfo.isSelected()){
                viewHolder.icon.setAlpha(1.0f);
                viewHolder.name.setAlpha(1.0f);
            }else{
                viewHolder.icon.setAlpha(0.3f);
                viewHolder.name.setAlpha(0.4f);
            }
        }else {
            viewHolder.icon.setImageResource(R.drawable.selector_btn_app_add);
            viewHolder.name.setText(R.string.text_app_add);
            // Alpha is reset because a recycled holder may carry the dimmed values from an
            // unselected app row.
            viewHolder.icon.setAlpha(1.0f);
            viewHolder.name.setAlpha(1.0f);
            // Removes any app-row click handler left on a recycled holder, so only the background
            // image reacts on the add tile.
            viewHolder.container.setOnClickListener(null);

            viewHolder.iconBg.setVisibility(View.VISIBLE);

            viewHolder.iconBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCancel();
                }
            });
        }

    }

    public void setListener(AppInfoCallback listener) {
        this.listener = listener;
    }

    public void setAppList(ArrayList<MyAppInformationBean> appList) {
        this.appList = appList;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * 条目ViewHolder
     */
    public class AppViewHolder extends RecyclerView.ViewHolder{
        @ViewInject(R.id.cl_app_adapter)
        private ConstraintLayout container;
        @ViewInject(R.id.iv_app_icon_bg)
        private ImageView iconBg;
        @ViewInject(R.id.iv_app_icon)
        private ImageView icon;
        @ViewInject(R.id.tv_app_name)
        private TextView name;

        public AppViewHolder(View view){
            super(view);
            // The four annotated fields are read by bindAppItem, so this setup must run here,
            // before any binding.
            MyXUtils.initViewInject(this, view);
        }
    }
}
