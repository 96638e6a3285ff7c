// A plain stand-in for the JPush SDK's alias callback (cn.jpush.android.api.TagAliasCallback):
// the one method this app implements when it binds its push alias.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
