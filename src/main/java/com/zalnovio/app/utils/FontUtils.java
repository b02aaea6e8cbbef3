/*
 * Applies bundled TrueType fonts to a view tree, choosing each TextView's weight from words in its
 * String tag. replaceFonts walks the tree depth-first and hands each view to replaceFontByTag,
 * which builds an asset key of family plus weight and asks getFont for it. getFont loads
 * "<key>.ttf" from the assets once and keeps the Typeface in a static map, so later views and
 * later calls reuse the same object.
 */
package com.zalnovio.app.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public final class FontUtils {
    /**
     * Family prefix for callers: a tagged Bold view gets "fonts/Open_Sans/" + "Bold" + ".ttf",
     * that is "fonts/Open_Sans/Bold.ttf".
     */
    public static final String OPEN_SANS = "fonts/Open_Sans/";
    private static final String WEIGHT_REGULAR = "Regular";
    private static final String WEIGHT_BOLD = "Bold";
    private static final String WEIGHT_BOLD_ITALIC = "BoldItalic";
    private static final String WEIGHT_EXTRA_BOLD = "ExtraBold";
    private static final String WEIGHT_EXTRA_BOLD_ITALIC = "ExtraBoldItalic";
    private static final String WEIGHT_ITALIC = "Italic";
    private static final String WEIGHT_LIGHT_ITALIC = "LightItalic";
    private static final String WEIGHT_LIGHT = "Light";
    private static final String WEIGHT_SEMI_BOLD_ITALIC = "SemiboldItalic";
    private static final String WEIGHT_SEMI_BOLD = "Semibold";
    /**
     * Tag words matched against this list; Regular is left out because it is the fallback when no
     * word matches.
     */
    private static final String[] WEIGHTS = { WEIGHT_BOLD, WEIGHT_BOLD_ITALIC, WEIGHT_EXTRA_BOLD, WEIGHT_EXTRA_BOLD_ITALIC,
            WEIGHT_ITALIC, WEIGHT_LIGHT, WEIGHT_LIGHT_ITALIC, WEIGHT_SEMI_BOLD, WEIGHT_SEMI_BOLD_ITALIC };

    /**
     * Cache keyed by family plus weight, with no ".ttf", so each font file is read from the assets
     * at most once per process.
     */
    private static final Map<String, Typeface> sTYPES = new HashMap<String, Typeface>();

    private static Typeface getFont(AssetManager assetManager, String font) {
        Typeface typeface = sTYPES.get(font);
        if (typeface == null) {
            String fontPath = font + ".ttf";
            typeface = Typeface.createFromAsset(assetManager, fontPath);
            sTYPES.put(font, typeface);
        }
        return typeface;
    }

    /**
     * The parent is styled before its children, and the recursion reaches every descendant at any
     * depth.
     */
    public static void replaceFonts(AssetManager assetManager, View v, final String family) {
        replaceFontByTag(assetManager, v, family);
        if (v instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) v;
            final int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = vg.getChildAt(i);
                replaceFonts(assetManager, child, family);
            }
        }
    }

    /**
     * Views that are not TextViews, or are null, are left as they are.
     */
    private static void replaceFontByTag(AssetManager assetManager, View view, String family) {
        if (view != null && (view instanceof TextView)) {
            String weight = WEIGHT_REGULAR;
            Object tagObject = view.getTag();
            if (tagObject != null && tagObject instanceof String) {
                String tag = (String) tagObject;
                // The tag is split on single spaces and the first word naming a weight wins, in
                // any case: "light Bold" gives Light, and "bold" gives Bold.
                String[] tagParts = tag.split(" ");
                for (String part : tagParts) {
                    for (String w : WEIGHTS) {
                        if (w.equalsIgnoreCase(part)) {
                            weight = w;
                            break;
                        }
                    }
                    // Stops at the first word that matched; words that match nothing leave the
                    // weight at Regular, so the scan goes on.
                    if (!WEIGHT_REGULAR.equals(weight))
                        break;
                }
            }
            String font = family + weight;
            Typeface typeface = getFont(assetManager, font);
            if (typeface != null)
                ((TextView) view).setTypeface(typeface);
        }
    }

}
