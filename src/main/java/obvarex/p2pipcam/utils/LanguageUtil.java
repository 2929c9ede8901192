package obvarex.p2pipcam.utils;

import android.content.Context;

/** Checks of the UI language, for screens whose texts need smaller sizes. */
public class LanguageUtil {

	public static boolean isFr(Context context) {
		return "fr".equals(language(context));
	}

	public static boolean isPt(Context context) {
		return "pt".equals(language(context));
	}

	private static String language(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}
}
