// Stand-in for the JPush Android client's cn.jpush.android.api.JPushInterface (not available here).
// Only the members this app calls. No push service: nothing is sent or received over the network;
// push messages reach the app only as the broadcasts named by the ACTION_* constants below.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface
{
	// Intent actions and extra keys of the JPush client (the manifest's receiver filter names them).
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	// JPush error codes for an invalid tag, a tag over 40 bytes, more than 1000 tags, and a set over
	// the total length limit.
	static final int ERR_TAG_INVALID = 6005;
	static final int ERR_TAG_TOO_LONG = 6006;
	static final int ERR_TOO_MANY_TAGS = 6007;
	static final int ERR_TAGS_TOO_LONG = 6008;
	static final int MAX_TAG_BYTES = 40;
	static final int MAX_TAGS = 1000;
	static final int MAX_TOTAL_BYTES = 7 * 1024;

	// The tags registered for this device by the last successful setTags.
	static Set<String> s_Tags = Collections.emptySet();

	public static void setDebugMode(boolean debug)
	{
	}

	public static void init(Context context)
	{
	}

	public static void onPause(Context context)
	{
	}

	public static void onResume(Context context)
	{
	}

	/**
	 * Replaces this device's tags and answers the callback on the main thread: 0 with the tags when
	 * all are valid (they become the registered tags), otherwise the JPush error code with the tags
	 * given, which are then not registered.
	 */
	public static void setTags(Context context, final Set<String> tags, final TagAliasCallback callback)
	{
		final Set<String> given = (tags == null) ? null : new LinkedHashSet<String>(tags);
		final int code = check(given);
		if (code == 0)
		{
			s_Tags = Collections.unmodifiableSet(given);
		}
		if (callback != null)
		{
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				public void run()
				{
					callback.gotResult(code, null, given);
				}
			});
		}
	}

	/** The valid tags of the set, in its order, at most MAX_TAGS of them and within the total length. */
	public static Set<String> filterValidTags(Set<String> tags)
	{
		Set<String> valid = new LinkedHashSet<String>();
		if (tags == null)
		{
			return valid;
		}
		int total = 0;
		for (String tag : tags)
		{
			if (isValidTag(tag) && valid.size() < MAX_TAGS && total + bytes(tag) <= MAX_TOTAL_BYTES)
			{
				valid.add(tag);
				total += bytes(tag);
			}
		}
		return valid;
	}

	static int check(Set<String> tags)
	{
		if (tags == null)
		{
			return 0;
		}
		int total = 0;
		for (String tag : tags)
		{
			if (tag == null || !validChars(tag))
			{
				return ERR_TAG_INVALID;
			}
			if (tag.isEmpty() || bytes(tag) > MAX_TAG_BYTES)
			{
				return ERR_TAG_TOO_LONG;
			}
			total += bytes(tag);
		}
		if (tags.size() > MAX_TAGS)
		{
			return ERR_TOO_MANY_TAGS;
		}
		return (total > MAX_TOTAL_BYTES) ? ERR_TAGS_TOO_LONG : 0;
	}

	// JPush's tag rule: letters (case matters), digits, '_', Chinese characters and
	// @!#$&*+=.|¥ (U+00A5 or U+FFE5); 1 to 40 bytes in UTF-8.
	static boolean isValidTag(String tag)
	{
		return tag != null && !tag.isEmpty() && bytes(tag) <= MAX_TAG_BYTES && validChars(tag);
	}

	static boolean validChars(String tag)
	{
		for (int i = 0; i < tag.length(); i++)
		{
			char c = tag.charAt(i);
			boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| "_@!#$&*+=.|\u00A5\uFFE5".indexOf(c) >= 0
					|| Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
			if (!ok)
			{
				return false;
			}
		}
		return true;
	}

	static int bytes(String tag)
	{
		return tag.getBytes(StandardCharsets.UTF_8).length;
	}
}
