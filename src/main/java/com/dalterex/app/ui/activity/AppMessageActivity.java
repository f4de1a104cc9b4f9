/*
 * Lists the messages held by the messaging module in a RecyclerView. Each row shows a title, a
 * description, and a time labelled today, yesterday or a full date. The list is fetched once when
 * the activity object is constructed, before onCreate. initViews runs before initList because
 * initList uses messageList. getItemCount also shows or hides the empty layout, so the placeholder
 * follows the list size every time RecyclerView asks for the count.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.msger.model.Message;
import com.dalterex.app.core.modules.msger.service.MsgerService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;

import app.util.TimeUtils;

import java.util.List;

public class AppMessageActivity extends AbsActionbarActivity {
    public static final String TAG = AppMessageActivity.class.getSimpleName();
    public RecyclerView messageList;
    public View emptyView;
    /**
     * A field initializer, so it runs at construction, before onCreate and before any view exists.
     */
    public List<Message> messages = DalterexSDK.getModule(MsgerService.class).getMessages();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_message);
        initViews();
        initList();
    }

    public final void initList() {
        messageList.setLayoutManager(new LinearLayoutManager(this));
        messageList.setAdapter(new MessageAdapter());
    }

    public final void initViews() {
        emptyView = findViewById(R.id.empty_message_layou);
        messageList = findViewById(R.id.app_msg_list);
    }

    public class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {
        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_listitem_layout, parent, false);
            return new MessageViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MessageViewHolder holder, int position) {
            holder.bindData(messages.get(position), position);
        }

        @Override
        public int getItemCount() {
            // Setting visibility inside the count query ties the placeholder to each query: a size
            // of 0 shows emptyView, and any positive size hides it.
            emptyView.setVisibility(messages.size() > 0 ? View.GONE : View.VISIBLE);
            return messages.size();
        }
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public TextView timeView;
        public TextView titleView;
        public TextView descView;
        public ImageView iconView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            // The tag lets itemClickListener get from the clicked row view back to its holder.
            itemView.setTag(this);
            itemView.setOnClickListener(itemClickListener);
            iconView = itemView.findViewById(R.id.iv_msg_icon);
            titleView = itemView.findViewById(R.id.tv_msg_title);
            descView = itemView.findViewById(R.id.tv_msg_des);
            timeView = itemView.findViewById(R.id.tv_msg_time);
        }

        public final void bindData(Message message, int position) {
            titleView.setText(message.title);
            descView.setText(message.des);
            // TimeUtils.isSameDay is asked with offsets 0 and -1 for the today and yesterday
            // labels, and each label is followed by the time of day. Anything else gets
            // formatDateTime.
            if (TimeUtils.isSameDay(message.time, 0)) {
                timeView.setText(getString(R.string.date_comm_today) + " " + TimeUtils.formatTimeOfDay(message.time, true));
            } else if (TimeUtils.isSameDay(message.time, -1)) {
                timeView.setText(getString(R.string.date_comm_yesterday) + " " + TimeUtils.formatTimeOfDay(message.time, true));
            } else {
                timeView.setText(TimeUtils.formatDateTime(message.time, true));
            }
        }

    }

    public View.OnClickListener itemClickListener = v -> {
        MessageViewHolder holder = (MessageViewHolder) v.getTag();
    };
}
