package app;

public class Strings {

	/** True for null or "". */
	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}
}
