/*
 * Null-or-empty checks for one or more strings, plus removal of one surrounding double quote.
 */
package kr.dalranor.smartyimdo.utils;

public class StringUtils
{
	public static boolean isNullOrEmpty(String p) {
        return isNullOrEmpty(new String[] { p });
    }

    /**
     * Returns true if the array is null or empty, or if any element is null or empty; for example,
     * ("a", "") gives true.
     */
    public static boolean isNullOrEmpty(String... params) {
		if (params == null || params.length == 0) {
			return true;
		}
		for (String param : params) {
			if (param == null || param.isEmpty()) {
				return true;
			}
		}
		return false;
    }

    /**
     * Strips at most one leading and one trailing quote, each checked on its own, so ""a"" becomes
     * "a" and a lone quote becomes "".
     */
    public static String removeJsStringTag(String source) {
        if (isNullOrEmpty(source)) {
            return source;
        }
        if (source.startsWith("\"")) {
            source = source.substring(1);
        }
        if (source.endsWith("\"")) {
            source = source.substring(0, source.length() - 1);
        }
        return source;
    }
}
