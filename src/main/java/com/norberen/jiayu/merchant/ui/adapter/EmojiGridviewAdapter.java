/*
 * Supplies a grid of 44 emoji images for the expression panel. The list holds 44 empty EmojiModel
 * entries only to fix the count. Each cell is a new ImageView showing ChatController's
 * ExpressionSourceArray entry at its position.
 */
package com.norberen.jiayu.merchant.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norberen.jiayu.merchant.controller.ChatController;
import com.norberen.jiayu.merchant.persistence.EmojiModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情页面
 */
public class EmojiGridviewAdapter extends BaseAdapter {
    private List<EmojiModel> mEmojiModel = new ArrayList<EmojiModel>();
    private Context mContext;

    public EmojiGridviewAdapter(Context mContext) {
        this.mContext = mContext;
        initEmojiData();
    }

    private void initEmojiData() {
        // Only the number of entries matters; the models carry no data.
        for (int i = 0; i < 44; i++) {  // 表情总共是44个
            EmojiModel model = new EmojiModel();
            mEmojiModel.add(model);
        }
    }

    @Override
    public int getCount() {
        return mEmojiModel.size();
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
        ImageView imageView;
        imageView = new ImageView(mContext);
        // Position runs from 0 to 43, so the array needs at least 44 entries; convertView is not
        // reused, so every call creates a new view.
        imageView.setImageResource(ChatController.getInstance().ExpressionSourceArray[position]);
        return imageView;
    }
}
