/*
 * Runs a one-to-one chat screen on the Easemob chat SDK. It opens the conversation for the partner
 * id passed in the intent, lists its messages in a pull-to-refresh list, and sends text, emoji,
 * gallery or camera images, and hold-to-talk voice clips. mDataSet is the single list behind
 * ChatListViewAdapter; sending, incoming SDK events, scroll-to-top paging and pull-to-refresh all
 * change it in place, and refreshUI then notifies the adapter and scrolls to the end on the UI
 * thread. Voice recording pairs a MediaRecorder with a background ticker thread that posts to
 * handler every 100 ms to update the level icon and enforce the 30-second cap. The SDK event
 * listener is registered in onResume and removed in onStop.
 */
package com.norberen.jiayu.merchant.ui.activity;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.ChatController;
import com.norberen.jiayu.merchant.controller.PhotoController;
import com.norberen.jiayu.merchant.controller.VoiceController;
import com.norberen.jiayu.merchant.persistence.ChatTargetModel;
import com.norberen.jiayu.merchant.persistence.SimplePhotoModel;
import com.norberen.jiayu.merchant.rtc.HXSDKHelper;
import com.norberen.jiayu.merchant.ui.adapter.ChatListViewAdapter;
import com.norberen.jiayu.merchant.ui.adapter.EmojiGridviewAdapter;
import com.norberen.jiayu.merchant.ui.view.pulltorefresh.PullToRefreshBase;
import com.norberen.jiayu.merchant.ui.view.pulltorefresh.PullToRefreshListView;
import com.norberen.jiayu.merchant.utils.DebugUtil;
import com.norberen.jiayu.merchant.utils.ExifUtil;
import com.norberen.jiayu.merchant.utils.StringUtils;
import com.norberen.jiayu.merchant.utils.ToastUtil;
import com.norberen.jiayu.merchant.utils.encode.Base64;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click, check-change, touch and SDK event listener; its onTouch is attached
 * only to the hold-to-talk view, while the message list gets a separate anonymous touch listener.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener, EMEventListener {

    /**
     * The extra holds the partner id as a decimal string; initialize parses it with
     * Integer.valueOf, so a missing or non-numeric value throws when the screen opens.
     */
    public static final String BUNDLE_KEY_TARGET_JID = "BUNDLE_KEY_TARGET_JID";
    private CheckBox mChkInputType;
    private EditText mEtContent;

    private ImageView mIvEmoji;
    private ImageView mIvSendImg;
    private TextView mTvHoldToTalk;
    private TextView mTvTake;//拍照

    private LinearLayout mLlExtendControlPanel;
    private LinearLayout mLlSendImgPanel;
    private TextView mTvFromGallery;

    /**
     * Recording cap in milliseconds, compared with mFileDuration, which the ticker advances by 100
     * per tick, so 30000 stops recording after about 300 ticks.
     */
    public static final int MAX_DURATION = 30000;
    /**
     * The same list instance is handed to ChatListViewAdapter, so it is only changed in place
     * (add, clear, addAll) and each change is followed by notifyDataSetChanged.
     */
    private List<EMMessage> mDataSet = new ArrayList<EMMessage>();
    private GridView mEmojiGridView;

    private EmojiGridviewAdapter mEmojiAdapter;
    private ChatListViewAdapter mAdapter;

    private PullToRefreshListView mRlv;

    /**
     * Partner id; String.valueOf of it names the conversation, the receipt and the expected
     * sender, except for -10001, which maps to "admin" in all three places.
     */
    private int mTargetJid;

    private ImageView mIvRecordStatus;
    private TextView mTvSend;

    private MediaRecorder mRecorder;
    /**
     * Set in startRecording and cleared when a recording is stopped or cancelled; the ticker
     * thread loops while it is true, so clearing it ends that thread within about one 100 ms
     * sleep.
     */
    private boolean mRecording = false;
    /**
     * Milliseconds recorded so far, counted by the ticker in 100 ms steps; it becomes the voice
     * body length in whole seconds and decides whether a clip is under 2000 ms and discarded.
     */
    private int mFileDuration = 0;
    /**
     * Path of the clip being recorded, built in startRecording and read again by stopRecording or
     * callOffRecord to send or delete the file.
     */
    private String mLastVoiceFile;
    /**
     * True while the finger is dragged more than 200 px above the hold-to-talk view; on ACTION_UP
     * it selects discarding the clip instead of sending it.
     */
    private boolean mCallOffFlag = false;

    private ChatTargetModel targetModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The report action passes the partner id to ReportActivity as a string under the same
        // extra key this activity reads.
        getTitleBar().setTitle(R.string.empty_string).setRightTextViewRes(R.string.report)
                .setOnClickListener(2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ChatActivity.this, ReportActivity.class);
                        intent.putExtra(BUNDLE_KEY_TARGET_JID, String.valueOf(mTargetJid));
                        startActivity(intent);
                    }
                });
        initialize();
    }

    public int getLayoutId() {
        return R.layout.ac_chat;
    }

    @Override
    public void onClick(View v) {
        // The emoji and image icons toggle their panels based on current visibility; picking from
        // the gallery or taking a photo also closes the image panel, which refocuses the editor
        // and asks for the keyboard.
        switch (v.getId()) {
            case R.id.ivEmoji:
                toggleEmojiPanel(mEmojiGridView.getVisibility() != View.VISIBLE);
                break;
            case R.id.ivSendImg:
                toggleSendImagePanel(mLlSendImgPanel.getVisibility() != View.VISIBLE);
                break;
            case R.id.tvSendMessage:
                // Sends the editor text as type 3 (text); the send button is only visible when
                // that text is non-empty, per the text watcher in initialize.
                sendSomeThing(3, mEtContent.getEditableText().toString());
                break;
            case R.id.tvChoiceFromGallery:
                PhotoController.getInstance().startPicking(this, null, 1);
                toggleSendImagePanel(false);
                break;
            case R.id.tvTakePhoto:
                PhotoController.getInstance().startTaken(this);
                toggleSendImagePanel(false);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugUtil.o("requestCode" + requestCode + "|" + "resultCode" + resultCode + " data " + (data == null));
        // A gallery result is taken from PhotoController's selection rather than from the returned
        // intent and is not gated on resultCode; it is sent only when exactly one photo is
        // selected, and zero or several are ignored.
        if (requestCode == ImagePickingActivity.FLAG_PICKING_IMAGES) {
            if (PhotoController.getInstance().getSelectedModel().size() == 1) {
                SimplePhotoModel simplePhotoModel = PhotoController.getInstance().getSelectedModel().get(0);
                File file = new File(simplePhotoModel.path);
                sendImage(file);
            }
        } else if (requestCode == ImagePickingActivity.FLAG_TAKE_PHOTO && resultCode == RESULT_OK) {
            File file = new File(PhotoController.getInstance().getTakenFileName());
            ExifUtil.rotateBitmap(file.getAbsolutePath());
            sendImage(file);
        }
    }

    /**
     * Type int
     * 1 VOICE
     * 2 IMG
     * other TEXT
     *
     * @param type
     * @param content
     */
    private void sendSomeThing(int type, String content) {
        final EMMessage newMsg;
        MessageBody body;
        switch (type) {
            case 1:
                newMsg = EMMessage.createSendMessage(EMMessage.Type.VOICE);
                // The voice body gets whole seconds by integer division, so a 4950 ms clip is sent
                // as 4.
                body = new VoiceMessageBody(new File(content), mFileDuration / 1000);
                break;
            case 2:
                newMsg = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
                body = new ImageMessageBody(new File(content));
                break;
            case 3:
            default:
                newMsg = EMMessage.createSendMessage(EMMessage.Type.TXT);
                body = new TextMessageBody(content);
                break;
        }

        newMsg.setChatType(EMMessage.ChatType.Chat);
        newMsg.addBody(body);

        // Target -10001 receives at the "admin" account; every other id receives at its decimal
        // string.
        if (mTargetJid == -10001) {
            newMsg.setReceipt("admin");
        } else {
            newMsg.setReceipt(String.valueOf(mTargetJid));
        }

        // The message enters the SDK conversation and mDataSet before sending, so it shows in the
        // list right away whatever the outcome; a failure only produces the toast in onError.
        conversation.addMessage(newMsg);
        mDataSet.add(newMsg);
        EMChatManager.getInstance().sendMessage(newMsg, new EMCallBack() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int i, String s) {
                ToastUtil.showToast(getApplicationContext(), R.string.promote_message_send_fail);
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });

        // The editor is cleared even for voice and image sends; clearing fires afterTextChanged,
        // which swaps the send button back for the image icon. Other EventBus subscribers then get
        // "CHAT_NEW_MESSAGE", and refreshUI scrolls to the new last row.
        mEtContent.getEditableText().clear();
        toggleKeyboard(false);
        EventBus.getDefault().post("CHAT_NEW_MESSAGE");
        refreshUI();
    }

    private void sendImage(File file) {
        sendSomeThing(2, file.getAbsolutePath());
    }

    /**
     * Number of messages fetched from the local store per page, both for the initial fill and when
     * the list is scrolled to the top.
     */
    private int pageSize = 20;
    /**
     * Assigned in initialize before the first loadData call; sendSomeThing and the scroll listener
     * rely on it being set by then.
     */
    private EMConversation conversation;

    /**
     * Rebuilds mDataSet from the messages the SDK holds in memory for this conversation, without
     * reading more from the store, so pull-to-refresh reloads the current set rather than older
     * pages; it also sets the title, jumps to the last row and ends the refresh spinner after 500
     * ms.
     */
    private void loadData() {
        mDataSet.clear();
        if (conversation != null)
            mDataSet.addAll(conversation.getAllMessages());

        mAdapter.notifyDataSetChanged();
        if (targetModel != null) {
            // A name that passes the cellphone check is shown through StringUtils.getSecPhoneNo;
            // any other name is shown as is. A null targetModel leaves the title empty.
            if (StringUtils.isValidCellphone(targetModel.name
            )) {
                getTitleBar().setTitle(StringUtils.getSecPhoneNo(targetModel.name));
            } else {
                getTitleBar().setTitle(targetModel.name);
            }
        }
        mRlv.getRefreshableView().setSelection(mAdapter.getCount() - 1);
        mRlv.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRlv.onRefreshComplete();
            }
        }, 500);

    }

    private void initialize() {

        mTargetJid = Integer.valueOf(getIntent().getStringExtra(BUNDLE_KEY_TARGET_JID));

        mChkInputType = (CheckBox) findViewById(R.id.chkInputType);
        mEtContent = (EditText) findViewById(R.id.etContent);
        mIvEmoji = (ImageView) findViewById(R.id.ivEmoji);
        mIvSendImg = (ImageView) findViewById(R.id.ivSendImg);
        mTvHoldToTalk = (TextView) findViewById(R.id.tvHoldToTalk);
        mLlExtendControlPanel = (LinearLayout) findViewById(R.id.llExpendControlPanel);
        mEmojiGridView = (GridView) findViewById(R.id.gvEmoji);
        mLlSendImgPanel = (LinearLayout) findViewById(R.id.llSendImgPanel);
        mTvSend = (TextView) findViewById(R.id.tvSendMessage);
        mIvRecordStatus = (ImageView) findViewById(R.id.ivRecordStatus);

        mTvTake = (TextView) findViewById(R.id.tvTakePhoto);
        mTvFromGallery = (TextView) findViewById(R.id.tvChoiceFromGallery);
        mRlv = (PullToRefreshListView) findViewById(R.id.rlv);
        // A touch-down anywhere on the message list hides the keyboard and the extension panel;
        // returning false lets the list still scroll and handle item taps.
        mRlv.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleKeyboard(false);
                    toggleExtendControlPanel(false);
                }
                return false;
            }
        });
        mTvHoldToTalk.setOnTouchListener(this);

        mTvTake.setOnClickListener(this);
        mTvFromGallery.setOnClickListener(this);
        mChkInputType.setOnCheckedChangeListener(this);

        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text shows the send button and hides the image icon; closing the image
                // panel here also checks mChkInputType, refocuses the editor and asks for the
                // keyboard.
                if (!StringUtils.isEmpty(s.toString())) {
                    mTvSend.setVisibility(View.VISIBLE);
                    mIvSendImg.setVisibility(View.GONE);
                    toggleSendImagePanel(false);
                } else {
                    mTvSend.setVisibility(View.GONE);
                    mIvSendImg.setVisibility(View.VISIBLE);
                }
            }
        });

        mEmojiAdapter = new EmojiGridviewAdapter(getApplicationContext());
        // Layout params are in raw pixels, so the emoji grid is 192 px tall whatever the screen
        // density.
        mEmojiGridView.getLayoutParams().height = 192;
        mEmojiGridView.requestLayout();
        mEmojiGridView.setAdapter(mEmojiAdapter);
        mEmojiGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Appends the emoji text at the end of the editor, not at the cursor; grid
                // positions must line up with EMOJI_TEXT_MAP indices.
                mEtContent.getText().append(ChatController.getInstance().EMOJI_TEXT_MAP[position]);
            }
        });

        mIvSendImg.setOnClickListener(this);
        mIvEmoji.setOnClickListener(this);
        mTvSend.setOnClickListener(this);

        // Loaded before the adapter is built because the adapter receives it; it may be null,
        // which loadData checks before setting the title.
        targetModel = ChatController.getInstance().getUserInfoFromDB(getApplicationContext(), mTargetJid);

        mAdapter = new ChatListViewAdapter(this, mDataSet, targetModel);
        mRlv.setAdapter(mAdapter);
        mRlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });
        mRlv.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                DebugUtil.o(view.getFirstVisiblePosition() + "+" + (scrollState == SCROLL_STATE_IDLE));
                // Pages when the list settles with the first row visible: if the SDK reports more
                // stored messages than are in memory, up to pageSize more are loaded from the id
                // of the earliest in-memory message, then mDataSet is rebuilt. Example: 20 in
                // memory and 45 in total gives 40, and a later scroll to the top gives 45.
                if (view.getFirstVisiblePosition() == 0 && scrollState == SCROLL_STATE_IDLE) {
                    List<EMMessage> msgs = conversation.getAllMessages();
                    int currentCount = (msgs != null ? msgs.size() : 0);
                    if (currentCount < conversation.getAllMsgCount()) {
                        String msgId = null;
                        if (msgs != null && msgs.size() > 0) {
                            msgId = msgs.get(0).getMsgId();
                        }
                        conversation.loadMoreMsgFromDB(msgId, pageSize);
                        mDataSet.clear();
                        mDataSet.addAll(conversation.getAllMessages());
                    }
                    mAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The conversation is named the same way as outgoing receipts, so sent and received
        // messages share it; it is marked read on open.
        if (mTargetJid == -10001) {
            conversation = EMChatManager.getInstance().getConversation("admin");
        } else {
            conversation = EMChatManager.getInstance().getConversation(String.valueOf(mTargetJid));
        }
        conversation.markAllMessagesAsRead();
        List<EMMessage> msgs = conversation.getAllMessages();
        int currentCount = (msgs != null ? msgs.size() : 0);

        // Initial fill happens only when fewer than pageSize messages are in memory and the store
        // holds more. Example: 1 in memory and 30 stored loads up to 20 more from that message's
        // id; with nothing in memory the id passed is null.
        if (currentCount < conversation.getAllMsgCount() && currentCount < pageSize) {
            String msgId = null;
            if (msgs != null && msgs.size() > 0) {
                msgId = msgs.get(0).getMsgId();
            }
            conversation.loadMoreMsgFromDB(msgId, pageSize);
        }
        loadData();
    }

    public boolean scrollIdle = false;

    /**
     * Created during construction on the main thread, so ticks from the recorder thread are
     * handled on the UI thread. Tick 0 enforces the cap and maps getMaxAmplitude (0 to 32767) to
     * one of five level icons in steps of 0.2; for example 13000 / 32767 ≈ 0.40 selects icon
     * three.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:

                    if (mFileDuration >= MAX_DURATION) {
                        // Reaching the cap sends the clip from here; later ticks find mRecording
                        // false and skip the level update.
                        stopRecording();
                    }
                    if (mRecorder != null && mRecording) {
                        float amplitude = mRecorder.getMaxAmplitude() / 32767f;
                        if (amplitude < 0.2) {
                            mIvRecordStatus.setImageResource(R.drawable.ic_voice_volume_one);
                        } else if (amplitude >= 0.2 && amplitude < 0.4) {
                            mIvRecordStatus.setImageResource(R.drawable.ic_voice_volume_two);
                        } else if (amplitude >= 0.4 && amplitude < 0.6) {
                            mIvRecordStatus.setImageResource(R.drawable.ic_voice_volume_three);
                        } else if (amplitude >= 0.6 && amplitude < 0.8) {
                            mIvRecordStatus.setImageResource(R.drawable.ic_voice_volume_four);
                        } else if (amplitude >= 0.8) {
                            mIvRecordStatus.setImageResource(R.drawable.ic_voice_volume__five);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Ticker run on its own thread by startRecording: each loop sleeps 100 ms, posts tick 0 and
     * adds 100, so mFileDuration counts loop steps rather than measured clock time, and it stops
     * once mRecording is cleared.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mFileDuration = 0;
            while (mRecording) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
                mFileDuration += 100;
            }
        }
    };


    /**
     * The mRecording guard ignores a second ACTION_DOWN while recording. The clip is AMR-NB from
     * the microphone, written to a timestamped file in the voice cache directory; the encoder is
     * set after the output format, as MediaRecorder requires. The recorder's own limit is 30000000
     * ms, so the 30-second cap comes from the ticker and handler.
     */
    private void startRecording() {
        if (!mRecording) {
            mRecording = true;
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setMaxDuration(30000000);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mLastVoiceFile = VoiceController.getVoiceMessageCacheDir() + "/VM-" + System.currentTimeMillis() + ".AMR";
            mRecorder.setOutputFile(mLastVoiceFile);

            try {
                mRecorder.prepare();
                mRecorder.start();
                new Thread(runnable).start();
            } catch (IOException e) {
                // On a prepare failure the recorder is released and the state reset so the next
                // press can try again; no ticker thread is started.
                e.printStackTrace();
                mRecorder.release();
                mRecorder = null;
                mRecording = false;
            }
        }

    }

    /**
     * stop() throws a RuntimeException when nothing valid was recorded; it is caught so release
     * and the state reset still run. Clips under 2000 ms are deleted with a toast, and longer ones
     * are sent as type 1 (voice) from the saved file.
     */
    private void stopRecording() {

        if (mRecording && mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {

            }
            mRecorder.release();
            mRecorder = null;
            mRecording = false;
            File file = new File(mLastVoiceFile);
            if (file.exists()) {
                if (mFileDuration < 2 * 1000) {
                    Toast.makeText(getApplicationContext(), R.string.voice_too_short, Toast.LENGTH_LONG).show();
                    file.delete();
                } else {
                    byte[] audio = Base64.getFileBytes(file);
                    Base64.encode(audio);
                    sendSomeThing(1, file.getAbsolutePath());

                }

            }

        }
    }

    /**
     * Tears the recorder down exactly as stopRecording does, but always deletes the clip and sends
     * nothing.
     */
    private void callOffRecord() {
        if (mRecording && mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {

            }
            mRecorder.release();
            mRecorder = null;
            mRecording = false;
            File file = new File(mLastVoiceFile);
            if (file.exists()) {
                file.delete();
            }
        }
    }


    public void toggleKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (show) {
            imm.showSoftInput(mEtContent, 0);
        } else {
            imm.hideSoftInputFromWindow(mEtContent.getWindowToken(), 0);
        }
    }


    /**
     * Checks mChkInputType first, which switches to text mode and fires onCheckedChanged if it was
     * unchecked. Showing opens the extension panel and hides the keyboard and the emoji grid, so
     * only one of the two panels is shown at a time; hiding refocuses the editor and asks for the
     * keyboard but leaves the extension panel open.
     */
    public void toggleSendImagePanel(boolean showOrHide) {
        mChkInputType.setChecked(true);
        if (showOrHide) {
            toggleExtendControlPanel(true);
            mEtContent.clearFocus();
            toggleKeyboard(false);
            mLlSendImgPanel.setVisibility(View.VISIBLE);
            mEmojiGridView.setVisibility(View.GONE);
        } else {
            mEtContent.requestFocus();
            toggleKeyboard(true);
            mLlSendImgPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as the image panel: showing hides the image panel and the keyboard, and hiding
     * refocuses the editor. Unlike the image panel, it does not touch the input-type checkbox.
     */
    public void toggleEmojiPanel(boolean showOrHide) {
        if (showOrHide) {
            toggleExtendControlPanel(true);
            mEtContent.clearFocus();
            toggleKeyboard(false);
            mEmojiGridView.setVisibility(View.VISIBLE);
            mLlSendImgPanel.setVisibility(View.GONE);
        } else {
            mEtContent.requestFocus();
            toggleKeyboard(true);
            mEmojiGridView.setVisibility(View.GONE);
        }
    }

    /**
     * Opening the panel always hides the keyboard first so the two don't share the screen.
     */
    public void toggleExtendControlPanel(boolean showOfHide) {
        if (showOfHide) {
            toggleKeyboard(false);
            mLlExtendControlPanel.setVisibility(View.VISIBLE);
        } else {
            mLlExtendControlPanel.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only stop() is called here; release, the state reset and the file are left to
        // stopRecording or callOffRecord, whose own second stop() then throws and is caught.
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked means text mode and unchecked means voice mode. Voice mode hides the editor,
        // emoji icon, send button, keyboard and extension panel and shows the hold-to-talk view.
        if (isChecked) {
            toggleKeyboard(true);
            mTvHoldToTalk.setVisibility(View.GONE);
            mEtContent.setVisibility(View.VISIBLE);
            mIvEmoji.setVisibility(View.VISIBLE);
            // Back in text mode the send button returns only if the editor still holds text;
            // otherwise the image icon left visible by voice mode stays.
            if (mEtContent.getText() != null && !StringUtils.isEmpty(mEtContent.getText().toString())) {
                mTvSend.setVisibility(View.VISIBLE);
                mIvSendImg.setVisibility(View.GONE);
            }
        } else {

            mTvSend.setVisibility(View.GONE);
            mIvSendImg.setVisibility(View.VISIBLE);
            toggleKeyboard(false);
            toggleExtendControlPanel(false);
            mTvHoldToTalk.setVisibility(View.VISIBLE);
            mEtContent.setVisibility(View.GONE);
            mIvEmoji.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hold-to-talk gesture: down starts recording, move flags a cancel, and up sends or
        // discards; returning true keeps the rest of the gesture on this view.
        if (v.getId() == R.id.tvHoldToTalk) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mCallOffFlag = false;
                    mTvHoldToTalk.setText(R.string.realse_to_send);
                    if (mIvRecordStatus.getVisibility() == View.GONE) {
                        mIvRecordStatus.setVisibility(View.VISIBLE);
                        mIvRecordStatus.setImageResource(R.drawable.ic_voice_volume_one);
                    }
                    startRecording();
                    break;

                case MotionEvent.ACTION_UP:
                    mTvHoldToTalk.setText(R.string.hold_to_talk);
                    if (mCallOffFlag) {
                        callOffRecord();
                    } else {
                        stopRecording();
                    }
                    mIvRecordStatus.setVisibility(View.GONE);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // getY is relative to the view's top, so a finger at y = -250 sets the cancel
                    // flag and icon, and moving back to y = -150 clears the flag and resets the
                    // icon to level one.
                    if (event.getY() < -200) {
                        mCallOffFlag = true;
                        mIvRecordStatus.setImageResource(R.drawable.ic_voice_release_to_cancel);
                    } else {
                        mCallOffFlag = false;
                        mIvRecordStatus.setImageResource(R.drawable.ic_voice_volume_one);
                    }
                    break;

            }
        }
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registers for new, offline, delivery-ack and read-ack events; onStop unregisters and
        // pops this activity in reverse order.
        HXSDKHelper.getInstance().pushActivity(this);
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage,
                        EMNotifierEvent.Event.EventDeliveryAck, EMNotifierEvent.Event.EventReadAck});
    }

    @Override
    protected void onStop() {
        EMChatManager.getInstance().unregisterEventListener(this);
        HXSDKHelper.getInstance().popActivity(this);
        super.onStop();
    }


    @Override
    public void onEvent(EMNotifierEvent event) {
        DebugUtil.o("onEvent");
        switch (event.getEvent()) {
            case EventNewMessage:
                // Changes to mDataSet go through runOnUiThread, and refreshUI queues its own
                // runnable afterwards in the same way, so each addition runs before the notify
                // that shows it.
                final EMMessage newMessage = (EMMessage) event.getData();
                String username = newMessage.getFrom();

                boolean isAdmin = false;
                // A message from "admin" counts as this chat only when the partner id is -10001.
                if (username.equals("admin") && mTargetJid == -10001) {
                    isAdmin = true;

                }
                // 如果正在与此用户的聊天页面
                if (username.equals(String.valueOf(mTargetJid)) || isAdmin) {
                    // Messages from the current partner play the tone and join the list; any other
                    // sender goes to the notifier's onNewMsg instead. The refresh and EventBus
                    // post happen in both cases.
                    HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(newMessage);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDataSet.add(newMessage);
                        }
                    });
                } else {
                    //如果消息不是和当前聊天ID的消息
                    HXSDKHelper.getInstance().getNotifier().onNewMsg(newMessage);
                }
                refreshUI();
                EventBus.getDefault().post("CHAT_NEW_MESSAGE");

                break;
            // Both ack events only redraw the list; the acknowledged message object is fetched but
            // not used.
            case EventDeliveryAck:
                //获取到message
                EMMessage deliveryAckMessage = (EMMessage) event.getData();
                refreshUI();
                break;

            case EventReadAck:
                //获取到message
                EMMessage readAckMessage = (EMMessage) event.getData();
                refreshUI();
                break;
            case EventOfflineMessage:
                //获取离线消息
                final List<EMMessage> offlineMessages = (List<EMMessage>) event.getData();
                // Only offline messages whose sender matches this chat, by the same rule as new
                // messages, are added; the rest are ignored here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 只显示此用户的离线消息
                        for (EMMessage offlineMessage : offlineMessages) {
                            String from = offlineMessage.getFrom();
                            if (from.equals(String.valueOf(mTargetJid)) || (from.equals("admin") && mTargetJid == -10001)) {
                                mDataSet.add(offlineMessage);
                            }
                        }
                    }
                });
                refreshUI();
                break;
        }
    }

    /**
     * Notifies the adapter and jumps to the last row on the UI thread, so it is safe to call from
     * SDK callbacks as well as from UI code.
     */
    private void refreshUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                mRlv.getRefreshableView().setSelection(mAdapter.getCount() - 1);
            }
        });

    }
}
