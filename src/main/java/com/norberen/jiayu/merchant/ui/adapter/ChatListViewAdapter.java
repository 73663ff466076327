/*
 * Binds chat messages to list rows. Each row is laid out as sent by the current user or by the
 * chat target, then filled by message type: text goes through ChatController, voice gets a play
 * icon with a frame animation, and images get a square thumbnail that opens a preview. The current
 * user's avatar and jid are read once in the constructor and compared against each message's
 * sender in getView. Rows are recycled through a ViewHolder, so getView resets every type-specific
 * view to GONE and re-anchors the bubble before showing what the message needs.
 */
package com.norberen.jiayu.merchant.ui.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.nineoldandroids.animation.ValueAnimator;
import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.controller.ChatController;
import com.norberen.jiayu.merchant.controller.PhotoController;
import com.norberen.jiayu.merchant.controller.UserController;
import com.norberen.jiayu.merchant.controller.VoiceController;
import com.norberen.jiayu.merchant.persistence.ChatTargetModel;
import com.norberen.jiayu.merchant.persistence.SimplePhotoModel;
import com.norberen.jiayu.merchant.utils.DebugUtil;
import com.norberen.jiayu.merchant.utils.DeviceUtil;
import com.norberen.jiayu.merchant.utils.StringUtils;
import com.norberen.jiayu.merchant.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatListViewAdapter extends BaseAdapter {
    /**
     * Backing list read by position in getView; it is held by reference, so changes the caller
     * makes to it show up after the list is refreshed.
     */
    private List<EMMessage> mDataSet;
    private Activity mContext;
    private LayoutInflater mInflater;
    /**
     * Chat partner whose header supplies the avatar of received messages; it may be null, in which
     * case no avatar is loaded for them.
     */
    private ChatTargetModel mTarget;
    /**
     * Edge length in pixels for image thumbnails, taken once from DeviceUtil in the constructor.
     */
    private int mImageSize;
    private String mUserAvatar;

    public ChatListViewAdapter(Activity context, List<EMMessage> dataSet, ChatTargetModel target) {
        this.mDataSet = dataSet;
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mTarget = target;
        mImageSize = DeviceUtil.getQuoterWithOfScreen(context);
        // Avatar URL and jid are read from the user info only at construction, so later changes to
        // that info are not picked up by this adapter.
        mUserAvatar = UserController.getInstance().getUserInfo(mContext).header;
        mUserJid = UserController.getInstance().getUserInfo(mContext).jid;
    }

    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Sender id of the current user; a message whose getFrom equals it is drawn as the user's own.
     */
    private String mUserJid;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A holder is built only for a freshly inflated row; recycled rows reuse the holder stored
        // in their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_lv_chat, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final EMMessage model = mDataSet.get(position);
        boolean isPassive;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.llContentArea.getLayoutParams();
        // Any sender other than mUserJid counts as passive, meaning a received message.
        isPassive = !model.getFrom().equals(String.valueOf(mUserJid));

        if (!isPassive) {
            holder.llContentArea.setBackgroundResource(R.drawable.bg_chat_conversations_mine);
            holder.ivAvatarMine.setVisibility(View.VISIBLE);
            holder.ivAvatar.setVisibility(View.INVISIBLE);
            holder.llContentArea.setGravity(Gravity.LEFT);
            Glide.with(mContext).load(mUserAvatar).error(R.drawable.ic_default_avatar).centerCrop().into(holder.ivAvatarMine);
            // Rules stay on recycled layout params, so each branch sets its own anchor and passes
            // 0 to clear the opposite one. Without that, a row reused from the other side would
            // keep both anchors.
            layoutParams.addRule(RelativeLayout.LEFT_OF, holder.ivAvatarMine.getId());
            layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
        } else {
            holder.llContentArea.setBackgroundResource(R.drawable.bg_chat_conversations_target);
            holder.ivAvatarMine.setVisibility(View.INVISIBLE);
            holder.ivAvatar.setVisibility(View.VISIBLE);
            // The target avatar is loaded only when a header URL exists; otherwise the ImageView
            // is left as it was.
            if (mTarget != null && !StringUtils.isEmpty(mTarget.header)) {
                Glide.with(mContext).load(mTarget.header).error(R.drawable.ic_default_avatar).centerCrop().into(holder.ivAvatar);
            }
            layoutParams.addRule(RelativeLayout.LEFT_OF, 0);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, holder.ivAvatar.getId());
            holder.llContentArea.setGravity(Gravity.LEFT);
        }
        // Every type-specific view is hidden first, because a recycled row may still show parts of
        // its previous message; each case below turns on only what it needs.
        holder.tvContent.setVisibility(View.GONE);
        holder.ivVoice.setVisibility(View.GONE);
        holder.ivImage.setVisibility(View.GONE);
        holder.tvVoiceLength.setVisibility(View.GONE);
        holder.tvVoiceLengthPassive.setVisibility(View.GONE);
        holder.ivSendFail.setVisibility(View.GONE);

        // Types other than TXT, VOICE and IMAGE show only the bubble and avatar.
        switch (model.getType()) {
            case TXT:
                holder.tvContent.setVisibility(View.VISIBLE);
                TextMessageBody tmb = (TextMessageBody) model.getBody();
                ChatController.showView(mContext, holder.tvContent, tmb.getMessage());
                break;
            case VOICE:
                holder.ivVoice.setVisibility(View.VISIBLE);
                final VoiceMessageBody vmb = (VoiceMessageBody) model.getBody();
                final File file;
                // The voice body's file name is used as a local path; whether the file exists is
                // checked only when the icon is clicked.
                file = new File(vmb.getFileName());

                // Received voice shows its length in tvVoiceLength with resting frame ic_voice_01;
                // own voice uses tvVoiceLengthPassive and ic_voice_04.
                if (isPassive) {
                    holder.ivVoice.setImageResource(R.drawable.ic_voice_01);
                    holder.tvVoiceLength.setVisibility(View.VISIBLE);
                    holder.tvVoiceLength.setText(String.valueOf(vmb.getLength()));
                } else {
                    holder.ivVoice.setImageResource(R.drawable.ic_voice_04);
                    holder.tvVoiceLengthPassive.setVisibility(View.VISIBLE);
                    holder.tvVoiceLengthPassive.setText(String.valueOf(vmb.getLength()));
                }
                // Final copies let the anonymous listeners capture the side and the holder, which
                // is assigned twice above.
                final boolean isPassiveCopy = isPassive;
                final ViewHolder holderCopy = holder;
                // The tag records which message this icon currently belongs to, and the animation
                // listener compares against it.
                holder.ivVoice.setTag(model);
                holder.ivVoice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DebugUtil.o(file.getAbsolutePath());
                        if (file.exists()) {
                            VoiceController.getInstance(mContext).playFile(file);
                            // The duration is used as milliseconds, matching setDuration below.
                            int duration = (int) VoiceController.getAmrDuration(file);
                            // The animator counts from 0 to sep over the clip, so each step lasts
                            // about 300 ms. A 3000 ms clip gives sep 10, and the frames cycle
                            // every three steps. A clip under 300 ms gives sep 0, which draws one
                            // frame and then the resting one.
                            final int sep = duration / 300;
                            final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, sep);
                            valueAnimator.setDuration(duration);
                            valueAnimator.setInterpolator(new LinearInterpolator());
                            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    // Once the row is rebound to another message, the tag no
                                    // longer matches and updates stop touching the icon, although
                                    // the animator still runs to its end.
                                    if (holderCopy.ivVoice.getTag() != model) {
                                        return;// 这一行已改显示别的消息
                                    }
                                    // Value mod 3 picks the frame: 0 shows ic_voice_03 or
                                    // ic_voice_06, 1 shows ic_voice_02 or ic_voice_05, and 2 shows
                                    // the resting image, received and own respectively.
                                    int num = (Integer) valueAnimator.getAnimatedValue() % 3;
                                    switch (num) {
                                        case 0:
                                            if (isPassiveCopy) {
                                                holderCopy.ivVoice.setImageResource(R.drawable.ic_voice_03);
                                            } else {
                                                holderCopy.ivVoice.setImageResource(R.drawable.ic_voice_06);
                                            }
                                            break;
                                        case 1:
                                            if (isPassiveCopy) {
                                                holderCopy.ivVoice.setImageResource(R.drawable.ic_voice_02);
                                            } else {
                                                holderCopy.ivVoice.setImageResource(R.drawable.ic_voice_05);

                                            }
                                            break;
                                        case 2:
                                            if (isPassiveCopy) {
                                                holderCopy.ivVoice.setImageResource(R.drawable.ic_voice_01);
                                            } else {
                                                holderCopy.ivVoice.setImageResource(R.drawable.ic_voice_04);

                                            }
                                            break;
                                    }

                                    // On the final value the icon returns to its resting frame,
                                    // replacing the frame just set; with sep 10, the value 10
                                    // first selects frame 1, which is then overwritten.
                                    if ((Integer) valueAnimator.getAnimatedValue() == sep) {
                                        if (isPassiveCopy) {
                                            holderCopy.ivVoice.setImageResource(R.drawable.ic_voice_01);
                                        } else {
                                            holderCopy.ivVoice.setImageResource(R.drawable.ic_voice_04);
                                        }
                                    }
                                }
                            });
                            valueAnimator.start();
                        } else {
                            // A missing file only shows a toast; nothing is fetched here.
                            ToastUtil.showToast(mContext, R.string.promote_voice_file_no_found);
                        }
                    }
                });
                break;
            case IMAGE:
                holder.ivImage.setVisibility(View.VISIBLE);
                final ImageMessageBody imb = (ImageMessageBody) model.getBody();
                // The thumbnail URL is loaded, resized to an mImageSize square and center-cropped.
                Glide.with(mContext).load(imb.getThumbnailUrl()).override(mImageSize, mImageSize).centerCrop().into(holder.ivImage);
                holder.ivImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The preview gets a one-item list built from the file name and remote
                        // URL, opened at index 0.
                        ArrayList<SimplePhotoModel> photos = new ArrayList<>();
                        SimplePhotoModel simplePhotoModel = new SimplePhotoModel();
                        simplePhotoModel.name = imb.getFileName();
                        simplePhotoModel.path = imb.getRemoteUrl();
                        photos.add(simplePhotoModel);
                        PhotoController.getInstance().startPreview(mContext, photos, 0);
                    }
                });

                break;
        }
        return convertView;
    }

    /**
     * Caches a row's child views once per inflated row so getView avoids repeated findViewById
     * calls.
     */
    public static class ViewHolder {
        private ImageView ivAvatar;
        private ImageView ivAvatarMine;
        private TextView tvContent;
        private LinearLayout llContentArea;
        private ImageView ivImage;
        private ImageView ivVoice;
        private TextView tvVoiceLength;
        private TextView tvVoiceLengthPassive;
        private ImageView ivSendFail;

        public ViewHolder(View v) {
            ivAvatar = (ImageView) v.findViewById(R.id.ivAvatar);
            ivAvatarMine = (ImageView) v.findViewById(R.id.ivAvatarMine);
            tvContent = (TextView) v.findViewById(R.id.tvContent);
            ivAvatarMine = (ImageView) v.findViewById(R.id.ivAvatarMine);
            llContentArea = (LinearLayout) v.findViewById(R.id.llContentArea);
            ivImage = (ImageView) v.findViewById(R.id.ivImage);
            ivVoice = (ImageView) v.findViewById(R.id.ivVoice);
            tvVoiceLength = (TextView) v.findViewById(R.id.tvVoiceLength);
            tvVoiceLengthPassive = (TextView) v.findViewById(R.id.tvVoiceLengthPassive);
            ivSendFail = (ImageView) v.findViewById(R.id.tvMsgSendFail);

        }
    }

}
