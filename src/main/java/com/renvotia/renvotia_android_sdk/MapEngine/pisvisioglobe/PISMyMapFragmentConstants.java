/*
 * String keys for the intents that drive the map fragment: one intent name, the action strings
 * that request map operations, and the keys of extras those intents carry. Sender and receiver
 * only match when both use these exact constants.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe;

public final class PISMyMapFragmentConstants {
    /**
     * This value has a shorter prefix than the action and extra strings, so code must use the
     * constant rather than rebuild the string from that pattern.
     */
    public static final String NAME_MAP_INTENT = "com.renvotia.pisvisioglobe.PISMyMapFragment.MAP_INTENT";

    /**
     * The add-marker and remove-marker requests form a pair.
     */
    public static final String ACTION_PUTMARK_REQUEST =
            "com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.PUTMARK_REQUEST";
    public static final String ACTION_REMOVEMARK_REQUEST =
            "com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.REMOVEMARK_REQUEST";

    /**
     * Reload and redraw are kept as separate actions.
     */
    public static final String ACTION_RELOAD_REQUEST =
            "com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.RELOAD_REQUEST";
    public static final String ACTION_REDRAW_REQUEST =
            "com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.REDRAW_REQUEST";


    /**
     * The search-tool variant has its own action string so a receiver can tell where a focus
     * request came from.
     */
    public static final String ACTION_FOCUSPLACEID_REQUEST =
            "com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.FOCUSPLACEID_REQUEST";

    public static final String ACTION_SEARCHTOOL_FOCUSPLACEID_REQUEST =
            "com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.SEARCHTOOL_FOCUSPLACEID_REQUEST";

    /**
     * The text after the prefix repeats "ACTION_", unlike most actions here, which matters only to
     * code that compares raw strings.
     */
    public static final String ACTION_GOTOPLACEID_REQUEST =
            "com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.ACTION_GOTOPLACEID_REQUEST";

    /**
     * The plain highlight request is separate from the pair that sets and clears the highlighted
     * selection.
     */
    public static final String ACTION_HIGHLIGHT_REQUEST =
            "com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.HIGHLIGHT_REQUEST";

    public static final String ACTION_HIGHLIGHT_SELECTION_REQUEST =
            "com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.HIGHLIGHT_SELECTION_REQUEST";
    public static final String ACTION_UNHIGHLIGHT_SELECTION_REQUEST =
            "com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.UNHIGHLIGHT_SELECTION_REQUEST";

    public static final String ACTION_SEARCHTOOL_HIDEWINDOW_REQUEST =
            "com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.ACTION_SEARCHTOOL_HIDEWINDOW_REQUEST";

    /**
     * The keys below name extras attached to these intents.
     */
    public static final String EXTRA_PLACE_ID =
            "com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.extra.placeId";

    public static final String EXTRA_SELECTION =
            "com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.extra.selection";

    public static final String EXTRA_POSITION =
            "com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.extra.position";

}
