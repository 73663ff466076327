/*
 * Fills each conversation row with the peer's avatar and name, an unread marker, the last
 * message's time and a short preview of that message. A numeric user name is looked up as a user
 * id through ChatController's stored user info. Any other name gets a model carrying only a fixed
 * administrator label. When the lookup returns null, the raw user name and the default avatar are
 * shown. Names that pass the cellphone check are displayed through StringUtils.getSecPhoneNo
 * rather than as stored.
 */
package com.norberen.jiayu.merchant.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.easemob.chat.EMConversation;
import com.easemob.chat.TextMessageBody;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.ChatController;
import com.norberen.jiayu.merchant.persistence.ChatTargetModel;
import com.norberen.jiayu.merchant.utils.StringUtils;

import java.util.List;

/**
 * 会话列表
 */
public class ConversationListviewAdapter extends BaseAdapter {
    private Context mContext;
    private List<EMConversation> mDataSet;
    private LayoutInflater mInflater;

    public ConversationListviewAdapter(Context context, List<EMConversation> dataSet) {
        this.mContext = context;
        this.mDataSet = dataSet;
        mInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // A null list yields an empty list view instead of failing.
        return mDataSet != null ? mDataSet.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_lv_conversation, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EMConversation conversation = mDataSet.get(position);
        ChatTargetModel targetuserModel;
        // A numeric name too large for an int makes Integer.valueOf throw.
        if (StringUtils.isNumeric(conversation.getUserName())) {
            targetuserModel = ChatController.getInstance().getUserInfoFromDB(mContext, Integer.valueOf(conversation.getUserName()));
        } else {
            // Only the name is set, so header keeps its default value.
            targetuserModel = new ChatTargetModel();
            targetuserModel.name = "系统管理员";
        }
        if (targetuserModel != null) {
            Glide.with(mContext).load(targetuserModel.header).error(R.drawable.ic_default_avatar).centerCrop().into(holder.ivAvatar);
            if (StringUtils.isValidCellphone(targetuserModel.name)) {
                holder.tvUserName.setText(StringUtils.getSecPhoneNo(targetuserModel.name));
            } else {
                holder.tvUserName.setText(targetuserModel.name);
            }
        } else {
            // Clearing cancels any load still pending on the recycled view, so it cannot overwrite
            // the default avatar set next.
            Glide.clear(holder.ivAvatar);
            holder.ivAvatar.setImageResource(R.drawable.ic_default_avatar);
            holder.tvUserName.setText(conversation.getUserName());
        }
        // The dot shows when at least one message is unread.
        holder.tvRedDot.setVisibility(conversation.getUnreadMsgCount() > 0 ? View.VISIBLE : View.GONE);
        // The conversation must have a last message; its time is formatted by StringUtils.
        holder.tvDateTime.setText(StringUtils.converToSimpleStrDate(conversation.getLastMessage().getMsgTime()));
        switch (conversation.getLastMessage().getType()) {
            case TXT:
                TextMessageBody tmb = (TextMessageBody) conversation.getLastMessage().getBody();
                holder.tvLastMessage.setText(tmb.getMessage());
                break;
            case VOICE:
                holder.tvLastMessage.setText(R.string.chat_voice_message);
                break;
            case IMAGE:
                holder.tvLastMessage.setText(R.string.chat_imgage);
                break;
            // Other types blank the preview so a recycled row doesn't keep old text.
            default:
                holder.tvLastMessage.setText("");
                break;
        }
        return convertView;
    }

    public static class ViewHolder {
        private ImageView ivAvatar;
        private TextView tvUserName;
        private TextView tvDateTime;
        private TextView tvLastMessage;
        private TextView tvRedDot;

        public ViewHolder(View v) {
            ivAvatar = (ImageView) v.findViewById(R.id.ivAvatar);
            tvUserName = (TextView) v.findViewById(R.id.tvUserName);
            tvDateTime = (TextView) v.findViewById(R.id.tvDateTime);
            tvLastMessage = (TextView) v.findViewById(R.id.tvLastMessage);
            tvRedDot = (TextView) v.findViewById(R.id.tvRedDot);
        }

    }

}
