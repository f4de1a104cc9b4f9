/*
 * Shows a list of ConfigItem rows passed in a Bundle under CONFIG_LIST, each drawn by a
 * ConfigTableView. attachWithArgs stores the items, initView builds the RecyclerView and its
 * adapter, and initData hands the items to that adapter. initView therefore has to run before
 * initData, or adapter is still null. Tapping a row of type 1 opens its extra value through
 * SysViewUtil in the system browser.
 */
package com.dalterex.app.ui.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;
import com.dalterex.app.ui.widget.config.ConfigTableView;

import lib.common.app.base.model.config.item.ConfigItem;
import app.helper.SysViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName CommonConfigTabFragment
 * @Description 通用配置Tab页面
 */
public class CommonConfigTabFragment extends AbsFragment {
    public static final String CONFIG_LIST = "config_list";
    public ConfigAdapter adapter;
    public List<ConfigItem> configItems;
    @Override  public void initData() {
        adapter.setItems(configItems);
    }

    @Override
    public void initView() {
        RecyclerView rvList = (RecyclerView) findView(R.id.rv_list);
        rvList.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ConfigAdapter();
        rvList.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_config_tab_list, container, false);
    }

    public AbsFragment attachWithArgs(BaseActivity baseActivity, Bundle bundle) {
        if (bundle != null) {
            // A missing bundle or key leaves configItems null, and the next check replaces that
            // with an empty list, so initData never passes null.
            configItems = (ArrayList<ConfigItem>)bundle.getSerializable(CONFIG_LIST);
        }
        if (configItems == null) {
            configItems = new ArrayList<>();
        }
        super.attach(baseActivity);
        return this;
    }

    public static class ConfigAdapter extends RecyclerView.Adapter<ConfigAdapter.ConfigViewHolder> {
        /**
         * The adapter keeps its own list, so later changes to the caller's list do not reach the
         * rows.
         */
        public final List<ConfigItem> items = new ArrayList<>();

        @Override public void onBindViewHolder(@NonNull ConfigViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @NonNull @Override
        public ConfigViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ConfigViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_config_tab, parent, false));
        }

        /**
         * Copies the new items in; null or empty input simply clears the rows. The whole list is
         * then redrawn.
         */
        @SuppressLint("NotifyDataSetChanged") public void setItems(List<ConfigItem> newItems) {
            items.clear();
            if (newItems != null && !newItems.isEmpty()) {
                items.addAll(newItems);
            }
            notifyDataSetChanged();
        }

        @Override  public int getItemCount() {
            return items.size();
        }

        public static class ConfigViewHolder extends RecyclerView.ViewHolder {
            public final ConfigTableView configView;

            public ConfigViewHolder(View itemView) {
                super(itemView);
                configView = itemView.findViewById(R.id.config_tab_view);
            }

            /**
             * A new click listener is set on each bind, so a recycled holder always acts on the
             * item currently bound.
             */
            public void bind(ConfigItem item) {
                configView.setName(item.name);
                configView.setText(item.text);
                configView.setOnClickListener(v -> {
                    // Only type 1 items react to taps. Their extra must hold a String, because it
                    // is cast before being opened.
                    if (item.type == 1) {
                        SysViewUtil.openByType(configView.getContext(), item.name, (String) item.extra,
                                SysViewUtil.OPENAS_BROWSER_SYSTEM);
                    }
                });
            }
        }
    }
}
