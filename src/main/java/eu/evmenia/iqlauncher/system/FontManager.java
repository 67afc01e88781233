/*
 * Lazily creates one shared FontManager and, on that first call only, loads two typefaces from the
 * app's assets into static fields. The static getters return null until getInstance has run once
 * with a context, and later calls ignore their context.
 */
package eu.evmenia.iqlauncher.system;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager
{
	private static FontManager instance = null;
	
	private static String poiretFontPath = "fonts/poiret_one_regular.ttf";
	private static String segoeFontPath = "fonts/segoe_ui.ttf";
	
	private static Typeface poiretTypeface = null;
	private static Typeface segoeTypeface = null;
	
	public static FontManager getInstance(Context context)
	{
		synchronized (FontManager.class)
		{
			if (instance == null)
			{
				instance = new FontManager();
				// Both loads happen inside the class lock, so concurrent first calls cannot load
				// the fonts twice.
				poiretTypeface = Typeface.createFromAsset(context.getResources().getAssets(), poiretFontPath);
				segoeTypeface = Typeface.createFromAsset(context.getResources().getAssets(), segoeFontPath);
			}
			return instance;
		}
	}

	public static Typeface getPoiretTypeface()
	{
		return poiretTypeface;
	}
	
	public static Typeface getSegoeTypeface()
	{
		return segoeTypeface;
	}

}
