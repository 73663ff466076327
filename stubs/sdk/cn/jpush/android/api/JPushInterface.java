// Stand-in for the JPush Android SDK entry point (cn.jpush.android.api.JPushInterface): no push service, state per process; see README.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/** 极光推送入口：停止／恢复推送的状态保存在本进程内 */
public class JPushInterface {

	/** 收到自定义消息时 SDK 发给应用的广播 */
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	/** 自定义消息的内容 */
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	/** 自定义消息的附加字段（JSON 文本） */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static boolean sPushStopped;

	/** 推送没有停止时即为已连接 */
	public static boolean getConnectionState(Context context) {
		return !sPushStopped;
	}

	public static void stopPush(Context context) {
		sPushStopped = true;
	}

	public static void resumePush(Context context) {
		sPushStopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return sPushStopped;
	}

	/** 设置别名和标签，通过 callback 以 code 0 回复 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		callback.gotResult(0, alias, tags);
	}
}
