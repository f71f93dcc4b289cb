/*
 * Holds process-wide settings in a static table keyed by name. Setters store Boolean, Integer or
 * String values, and the typed getters read them back, returning false or 0 for absent keys.
 * Localized strings are cached by index, so each one is fetched from LocaleStrings only once.
 */
package quareza.common;

import java.util.Hashtable;

import com.nokia.mid.appl.quareza.LocaleStrings;

public class GameSettings {
	private static Hashtable values = new Hashtable();
	private static Hashtable stringCache = new Hashtable();
	public static boolean rightToLeft = false;

	public static void setFlag(String key, boolean value) {
		values.put(key, new Boolean(value));
	}

	public static void setInt(String key, int value) {
		values.put(key, new Integer(value));
	}

	public static void setString(String key, String value) {
		values.put(key, value);
	}

	public static boolean getFlag(String key) {
		Boolean v = (Boolean) values.get(key);
		return (v != null) ? v.booleanValue() : false;
	}

	public static int getInt(String key) {
		Integer v = (Integer) values.get(key);
		return (v != null) ? v.intValue() : 0;
	}

	public static float getFloat(String key) {
		Object v = values.get(key);
		if (v instanceof Integer) {
			return ((Integer) v).intValue();
		}
		// Integer entries convert directly. Other entries are parsed as text; values like "1.5"
		// fail integer parsing in loadSettings and so are stored as strings.
		return (v != null) ? Float.parseFloat((String) v) : 0;
	}

	public static float getPercent(String key) {
		// A stored 25 yields 0.25; an absent key yields 0.
		return getInt(key) / 100f;
	}

	public static String getText(int index) {
		Integer key = new Integer(index);
		if (stringCache.containsKey(key)) {
			return (String) stringCache.get(key);
		}
		String text = LocaleStrings.getString(index);
		stringCache.put(key, text);
		return text;
	}

}
