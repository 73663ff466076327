/*
 * Plays notification and voice-message audio through one shared MediaPlayer, and saves and
 * measures voice messages. getInstance must run first, since it fills the static context and
 * player that the playback methods use. Only the first Context passed in is kept. saveStreamAsFile
 * decodes a message body into a file in the cache directory, and getAmrDuration estimates a file's
 * length by counting frames.
 */
package com.norberen.jiayu.merchant.controller;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Environment;

import com.norberen.jiayu.merchant.utils.encode.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class VoiceController {

	static Context mContext;
	static MediaPlayer mMediaPlayer;
	static VoiceController mVoiceController;

	public static VoiceController getInstance(Context context) {
		if (mVoiceController == null) {
			mVoiceController = new VoiceController();
		}
		if (mContext == null) {
			mContext = context;
		}
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		}
		return mVoiceController;
	}

	public void playNotifyVoice() {
		AssetManager assets = mContext.getAssets();
		try {
			AssetFileDescriptor assetFileDescriptor = assets.openFd("notification_voice.mp3");

			// reset returns the reused player to its idle state; without it, setDataSource would
			// throw after an earlier playback.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
			// The asset descriptor can be closed once the data source is set, before prepare.
			assetFileDescriptor.close();
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();

		}
	}

	public int playFile(File file) {

		try {
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(file.getAbsolutePath());
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			// MediaPlayer reports the duration in milliseconds. The 0 below means the file could
			// not be opened or prepared.
			return mMediaPlayer.getDuration();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public void stopPlay() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
		}
	}

	public static String saveStreamAsFile(String body) {
		// File names use the current time in milliseconds, so two saves in the same millisecond
		// write to the same file.
		String voiceFile = getVoiceMessageCacheDir() + "/" + "VM-" + System.currentTimeMillis() + ".AMR";// 返回的文件类型是AMR
		// The first 11 characters of body are dropped before Base64 decoding; a body shorter than
		// that throws StringIndexOutOfBoundsException.
		byte[] decode_str = Base64.decode(body.substring(11));
		try {
			write2File(voiceFile, decode_str);
		} catch (IOException e) {
			e.printStackTrace();
			// On a write failure, null is returned instead of the path.
			return null;
		}
		return voiceFile;
	}

	public static String getVoiceMessageCacheDir() {
		File fileRecordCacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), ".Ruhoo/VoiceMessageCache/");
		if (!fileRecordCacheDir.exists()) {
			// The result of mkdirs is not checked. A failed create shows up later as an
			// IOException from write2File.
			fileRecordCacheDir.mkdirs();
		}
		return fileRecordCacheDir.getPath();
	}

	public static void write2File(String fileName, byte[] bytes) throws IOException {
		FileOutputStream fout = new FileOutputStream(fileName);
		try {
			fout.write(bytes);
		} finally {
			fout.close();
		}
	}

	/**
	 * 获取amr文件的时间
	 */
	public static long getAmrDuration(File file) {
		long duration = 0;
		int[] packedSize = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };
		RandomAccessFile randomAccessFile = null;
		try {
			randomAccessFile = new RandomAccessFile(file, "r");
			long length = file.length();// 文件的长度
			int pos = 6;// 设置初始位置
			int frameCount = 0;// 初始帧数
			int packedPos = -1;
			byte[] datas = new byte[1];// 初始数据值
			while (pos < length) {
				randomAccessFile.seek(pos);
				// A short read ends the walk and falls back to a size-based estimate, and the
				// frames already counted are added to it below.
				if (randomAccessFile.read(datas, 0, 1) != 1) {
					duration = length > 0 ? ((length - 6) / 650) : 0;
					break;
				}
				// Bits 3 to 6 of the byte select a table entry, and the mask keeps the index
				// within 0..15 even for negative bytes. E.g. 0x3C gives 7, so pos moves by 31 + 1
				// = 32.
				packedPos = (datas[0] >> 3) & 0x0F;
				pos += packedSize[packedPos] + 1;
				frameCount++;
			}
			// Example: a 38-byte file with 0x3C at offset 6 counts one frame and returns 20, while
			// a file of 6 bytes or fewer returns 0.
			duration += frameCount * 20;// 帧数*20
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return duration;
	}
}
