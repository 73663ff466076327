/*
 * Turns emoji tags in chat text into inline images and reads a saved chat partner's profile from
 * the local database. EMOJI_TEXT_MAP and ExpressionSourceArray are paired by index, so the tag at
 * index i is drawn with the drawable at index i. showView scans the text for every tag and covers
 * each match with an image span. getUserInfoFromDB reads one row of the user map table into a
 * ChatTargetModel. All state is held by one lazily created instance.
 */
package com.norberen.jiayu.merchant.controller;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.norberen.jiayu.merchant.R;
import com.norberen.jiayu.merchant.persistence.ChatTargetModel;
import com.norberen.jiayu.merchant.persistence.DBHelper;

/**
 * 聊天控制器：表情文字与图片的对照表、带表情文字的显示、聊天对象资料的查询
 */
public class ChatController {

	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static ChatController mInstance;

	/** 表情文字，与 ExpressionSourceArray 一一对应 */
	public final String[] EMOJI_TEXT_MAP = {
			"[爱你]", "[鄙视]", "[崇拜]", "[擦汗]", "[大哭]", "[调皮]", "[大笑]", "[发怒]", "[鬼魂]", "[汗]", "[哈哈]",
			"[呵呵]", "[害羞]", "[坏笑]", "[好运]", "[囧]", "[惊恐]", "[惊奇]", "[惊吓]", "[可爱]", "[咖啡]", "[酷]",
			"[开心]", "[冷汗]", "[礼物]", "[玫瑰]", "[喷]", "[钱]", "[强]", "[亲你]", "[弱]", "[睡]", "[天使]",
			"[吐]", "[委屈]", "[微笑]", "[心碎]", "[耶]", "[疑问]", "[犹豫]", "[赞]", "[咒骂]", "[再见]", "[眨眼]" };

	/** 表情图片 */
	public final int[] ExpressionSourceArray = {
			R.drawable.aini019, R.drawable.bs012, R.drawable.cb038, R.drawable.ch041, R.drawable.dk033,
			R.drawable.dp020, R.drawable.dx026, R.drawable.fn007, R.drawable.gh031, R.drawable.han017,
			R.drawable.hh029, R.drawable.hh035, R.drawable.hx010, R.drawable.hx022, R.drawable.hy043,
			R.drawable.jiong037, R.drawable.jk044, R.drawable.jq034, R.drawable.jx032, R.drawable.ka011,
			R.drawable.kf005, R.drawable.ku023, R.drawable.kx001, R.drawable.lh030, R.drawable.lw003,
			R.drawable.mg025, R.drawable.pen021, R.drawable.qian015, R.drawable.qiang008, R.drawable.qn028,
			R.drawable.ruo013, R.drawable.shui018, R.drawable.ts040, R.drawable.tu009, R.drawable.wq002,
			R.drawable.wx042, R.drawable.xs027, R.drawable.ye039, R.drawable.yw006, R.drawable.yy036,
			R.drawable.zan014, R.drawable.zhm024, R.drawable.zj004, R.drawable.zy016 };

	private ChatController() {

	}

	/**
	 * Creates the instance on first use and returns that same object on every later call, so both
	 * tables are built only once.
	 */
	public static ChatController getInstance() {
		if (mInstance == null) {
			mInstance = new ChatController();
		}
		return mInstance;
	}

	/** 把 text 显示到 textView 中，其中的表情文字显示为表情图片 */
	public static void showView(Context context, TextView textView, String text) {
		// Spans are laid on a copy of the original text, so tag positions found in text line up
		// exactly with positions in spannable.
		SpannableString spannable = new SpannableString(text);
		ChatController controller = getInstance();
		// Each emoji is drawn as a square as tall as the TextView's font, so a 42px font gives
		// 42x42 images.
		int size = (int) textView.getTextSize();
		for (int i = 0; i < controller.EMOJI_TEXT_MAP.length; i++) {
			String emoji = controller.EMOJI_TEXT_MAP[i];
			// Finds matches for one tag at a time, left to right and without overlap. For
			// "a[赞]b[赞]" the matches start at 1 and 5, and each covers 3 chars, giving spans [1,4)
			// and [5,8).
			int start = text.indexOf(emoji);
			while (start >= 0) {
				// A drawable is fetched for each match, so every span gets its own bounds.
				Drawable drawable = context.getResources().getDrawable(controller.ExpressionSourceArray[i]);
				drawable.setBounds(0, 0, size, size);
				// EXCLUSIVE_EXCLUSIVE keeps the span from growing onto text later inserted at
				// either edge. ALIGN_BOTTOM lines the image up with the bottom of the line.
				spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, start + emoji.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Searching again from the end of this match makes sure a matched tag is never
				// counted twice.
				start = text.indexOf(emoji, start + emoji.length());
			}
		}
		textView.setText(spannable);
	}

	/** 本地保存的聊天对象资料，没有则返回 null */
	public ChatTargetModel getUserInfoFromDB(Context context, int jid) {
		ChatTargetModel model = null;
		// Selects by usrJid with a limit of "1", so at most the first matching row is read even if
		// the table holds duplicates.
		Cursor cursor = DBHelper.getInstance(context).select(DBHelper.TBNAME_USER_MAP, null, "usrJid = ?",
				new String[] { String.valueOf(jid) }, null, null, null, "1");
		// When no row matches, moveToFirst is false and model stays null, which the caller sees as
		// "nothing saved".
		if (cursor.moveToFirst()) {
			model = new ChatTargetModel();
			model.jid = DBHelper.getCursorInt(cursor, "usrJid");
			model.type = DBHelper.getCursorInt(cursor, "usrType");
			model.header = DBHelper.getCursorString(cursor, "usrAvatar");
			model.name = DBHelper.getCursorString(cursor, "usrNickName");
		}
		// The cursor is closed on both the found and the not-found path before returning.
		cursor.close();
		return model;
	}
}
