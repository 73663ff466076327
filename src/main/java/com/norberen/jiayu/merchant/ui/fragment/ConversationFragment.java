/*
 * Conversation list tab. It lists every chat conversation that has messages, newest last message
 * first. The list is rebuilt on each resume and whenever an EventBus string event
 * "CHAT_NEW_MESSAGE" arrives. The fragment is registered with EventBus from onCreate to onDestroy.
 * Tapping a row opens the chat screen with the conversation's user name as the target jid.
 */
package com.norberen.jiayu.merchant.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.ui.activity.ChatActivity;
import com.norberen.jiayu.merchant.ui.adapter.ConversationListviewAdapter;
import com.norberen.jiayu.merchant.ui.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 会话列表（首页第二个Tab）
 */
public class ConversationFragment extends BaseFragment {
	private PullToRefreshListView rlv;
	private ConversationListviewAdapter mAdapter;
	private List<EMConversation> mDataSet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		// The adapter holds this same list, so refresh() changes it in place and then notifies.
		mDataSet = new ArrayList<EMConversation>();
		mAdapter = new ConversationListviewAdapter(getActivity(), mDataSet);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.v_common_rlv, container, false);
		rlv = (PullToRefreshListView) v.findViewById(R.id.rlv);
		View header = inflater.inflate(R.layout.cp_conversation_header, null);
		// The header is added as not selectable, but it still takes list positions ahead of the
		// data rows.
		rlv.getRefreshableView().addHeaderView(header, null, false);
		rlv.setAdapter(mAdapter);
		rlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Removes the header offset. With one header, tapped position 1 maps to mDataSet
				// index 0.
				EMConversation conversation = mDataSet.get(position - rlv.getRefreshableView().getHeaderViewsCount());
				// 系统管理员（admin）的会话在聊天界面以 -10001 表示
				String jid = "admin".equals(conversation.getUserName()) ? "-10001" : conversation.getUserName();
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra(ChatActivity.BUNDLE_KEY_TARGET_JID, jid);
				startActivity(intent);
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * 重新读取全部会话（只取有消息的），按最后一条消息时间倒序
	 */
	private void refresh() {
		// Reads conversations from the chat SDK's local store, not over the network.
		Map<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		mDataSet.clear();
		for (EMConversation conversation : conversations.values()) {
			// Empty conversations are skipped, which also means getLastMessage below always has a
			// message.
			if (conversation.getAllMessages().size() != 0) {
				mDataSet.add(conversation);
			}
		}
		Collections.sort(mDataSet, new Comparator<EMConversation>() {

			@Override
			public int compare(EMConversation lhs, EMConversation rhs) {
				long l = lhs.getLastMessage().getMsgTime();
				long r = rhs.getLastMessage().getMsgTime();
				// Compares without subtraction, so a large time gap cannot overflow. Larger times
				// sort first, so 2000 comes before 1000.
				return l == r ? 0 : (l > r ? -1 : 1);
			}
		});
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Called on the main thread for any String event, and only reacts to the exact text
	 * "CHAT_NEW_MESSAGE".
	 */
	public void onEventMainThread(String msg) {
		if (msg.equals("CHAT_NEW_MESSAGE")) {
			refresh();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so events stop once the fragment is destroyed.
		EventBus.getDefault().unregister(this);
	}
}
