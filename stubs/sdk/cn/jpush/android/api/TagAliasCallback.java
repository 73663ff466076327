// Stand-in for the JPush Android SDK callback (cn.jpush.android.api.TagAliasCallback): no push service; see README.
package cn.jpush.android.api;

import java.util.Set;

/** 设置别名和标签的结果回调，code 为 0 表示成功 */
public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
