// Stand-in for the JPush Android client's cn.jpush.android.api.TagAliasCallback (not available here).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback
{
	// responseCode 0 = success; alias and tags as given to the call.
	void gotResult(int responseCode, String alias, Set<String> tags);
}
