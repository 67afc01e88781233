/*
 * Lazily creates one shared provider and loads both fonts from the app assets on the first
 * getInstance call. The class lock keeps concurrent first calls from loading them twice. Later
 * calls ignore their context and return the same instance and Typeface objects.
 */
package eu.evmenia.iqlauncher.utils;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceProvider {

    private static String poiretOneTypefaceName = "fonts/poiret_one_regular.ttf";
    private static String segoeUITypefaceName = "fonts/segoe_ui.ttf";

    private static TypefaceProvider instance = null;
    private static Typeface poiretOneTypeface = null;
    private static Typeface segoeUITypeface = null;

    public static TypefaceProvider getInstance(Context context) {
        synchronized(TypefaceProvider.class){
            if (instance == null) {
                instance = new TypefaceProvider();

                // The context is used only here, for its asset manager.
                poiretOneTypeface = Typeface.createFromAsset(context.getResources().getAssets(), poiretOneTypefaceName);
                segoeUITypeface = Typeface.createFromAsset(context.getResources().getAssets(), segoeUITypefaceName);
            }
            return instance;
        }
    }

    public Typeface getPoiretOneTypeface() {
        return poiretOneTypeface;
    }

    public Typeface getSegoeUITypeface() {
        return segoeUITypeface;
    }
}
