/*
 * Shows the feedback issue types from the messaging module as a tappable list, then opens
 * AppFeedbackActivity with the chosen type's id. onCreate sets up the RecyclerView before
 * loadIssueTypes, because loadIssueTypes attaches the adapter to it. When no types come back, the
 * list is skipped and the feedback form opens directly with type 1.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.msger.model.IssueType;
import com.dalterex.app.core.modules.msger.model.IssueTypeList;
import com.dalterex.app.core.modules.msger.service.MsgerService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.widget.config.ConfigTableView;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppFeedbackOptionActivity extends AbsActionbarActivity {
    public RecyclerView recyclerView;
    /**
     * Starts as an empty list so the adapter never sees null. It is replaced by the loaded, sorted
     * list.
     */
    public List<IssueType> issueTypes = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_feedback_option);
        setStatusBar(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)));

        initRecyclerView();
        loadIssueTypes();
    }

    /**
     * Finishing before starting keeps this chooser off the back stack, so backing out of the form
     * skips it. Only type is sent, so the form falls back to catalog 0 and the issue title.
     */
    public final void startFeedback(int type) {
        finish();
        Intent intent = new Intent(this, AppFeedbackActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    public final void loadIssueTypes() {
        // Loaded synchronously from onCreate. A null result, null data or an empty list all lead
        // to startFeedback(1).
        IssueTypeList typeData = DalterexSDK.getModule(MsgerService.class).feedbackNao.getFeedbackTypes(false);
        if (typeData == null || typeData.data == null || typeData.data.isEmpty()) {
            startFeedback(1);
        } else {
            issueTypes = typeData.data;
            // Sorted by IssueType's natural ordering, which Collections.sort requires it to define
            // by implementing Comparable.
            Collections.sort(issueTypes);
            recyclerView.setAdapter(new IssueTypeAdapter());
        }
    }

    public final void initRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    public class IssueTypeHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public IssueType issueType;

        public IssueTypeHolder(ConfigTableView itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        public void bind(IssueType item, int position) {
            issueType = item;
            ((ConfigTableView) itemView).setName(item.des);
        }

        @Override
        public void onClick(View v) {
            // The id is narrowed to int by the cast before being sent as the type extra.
            startFeedback((int) issueType.id);
        }
    }

    public class IssueTypeAdapter extends RecyclerView.Adapter<IssueTypeHolder> {
        public int itemHeight;

        public IssueTypeAdapter() {
            // Row height is read once per adapter. Every row is a ConfigTableView with full width
            // and this height.
            itemHeight = getResources().getDimensionPixelSize(R.dimen.dp_56);
        }

        @Override
        public IssueTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ConfigTableView view = new ConfigTableView(parent.getContext());
            view.setLayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            view.setBackgroundResource(R.drawable.row_selector_bg_radius0);
            view.setNextIcon(getDrawable(R.drawable.common_btn_next));
            return new IssueTypeHolder(view);
        }

        @Override
        public void onBindViewHolder(IssueTypeHolder holder, int position) {
            holder.bind(issueTypes.get(position), position);
        }

        @Override
        public int getItemCount() {
            return issueTypes.size();
        }
    }
}
