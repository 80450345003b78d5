/*
 * Records user interactions in the PIS tracking SDK and, for exhibitor and session objects, also
 * in Google Analytics. The integer constants are used as positions in the SDK's enum values, so
 * each one must equal the position of the matching enum constant. track catches every exception,
 * so no tracking failure reaches the caller. In Analytics, a display action only sets the screen
 * name. Any other action sends a "comp"/"taps" event labelled with a tag built from the action,
 * the ids and the target.
 */
package com.renvotia.palexpo.utils;

import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.renvotia_android_sdk.CoreEngine.Collect.PISCollectTrackingFactory;

public class Tracking {
    private static final String LOG_TAG = Tracking.class.getSimpleName();

    //PISAction
    public static final int PISActionClick = 0;		//sélection
    public static final int PISActionDisplay = 1;	//affichage
    public static final int PISActionInsert = 2;	//inscription (a l'agenda)
    public static final int PISActionLocate = 3;	//visualisation locatalisation (GPS, cartographie...)
    public static final int PISActionCancel = 4;	//annulation (désinscription de...)
    public static final int PISActionDelete = 5;	//suppression
    //PISObject
    public static final int PISObjectNull = 0;
    public static final int PISObjectExhibitor = 1;	//exposant
    public static final int PISObjectSession = 2;	//visite / session / parcours / portrait
    //PISTarget
    public static final int PISTargetNull = 0;
    public static final int PISTargetBanner = 1;
    public static final int PISTargetNote = 2;
    public static final int PISTargetNotification = 3;
    public static final int PISTargetMap = 4;
    public static final int PISTargetPark = 5;
    public static final int PISTargetMyVisit = 6;
    public static final int PISTargetExhibitor = 7;
    public static final int PISTargetSession = 8;
    public static final int PISTargetPOI = 9;
    public static final int PISTargetAds = 10;
    public static final int PISTargetNews = 11;
    public static final int NULL = -1;






    /**
     * The SDK is always called first. Analytics is called only for exhibitor objects, whose id is
     * passed as exhibitorID, or for session objects, whose id is passed as sessionID. If the SDK
     * call throws, the Analytics call is skipped and the exception is dropped.
     */
    public static void track(int action, int typeObject, String idObject, int target, String idOrder) {
        try {
            trackPISSDK(action, typeObject,idObject, target, idOrder);
            if (typeObject == PISObjectExhibitor) {
                trackGoogleAnalytics(action, idObject, "", idOrder, target);
            }

            if (typeObject == PISObjectSession) {
                trackGoogleAnalytics(action, "", idObject, idOrder, target);
            }
        } catch (Exception ex) {

        }
    }

    private static void trackPISSDK(int action, int typeObject,String idObject, int target, String idOrder) {
        // values()[n] turns each int into the enum constant at that position. A negative or
        // too-large value throws ArrayIndexOutOfBoundsException, which track swallows.
        PISCollectTrackingFactory.getInstance().track(PISCollectTrackingFactory.PISAction.values()[action],
        PISCollectTrackingFactory.PISObject.values()[typeObject], idObject, PISCollectTrackingFactory.PISTarget.values()[target], idOrder);
    }


    private static void trackGoogleAnalytics(int action, String exhibitorID, String sessionID, String idOrder, int target) {
        String tag = getGoogleAnalyticsTag(action, exhibitorID, sessionID, idOrder, target);
        // Display actions only change the screen name; every other action sends an event.
        if (action == PISActionDisplay) {
            MyApplication.tracker.setScreenName(tag);
        } else {
            MyApplication.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("comp")
                    .setAction("taps")
                    .setLabel(tag)
                    .build());
        }
    }

    /**
     * Builds a tag of the form action_id_order_target. For action 0, exhibitor "42", a null order
     * and target 7, the result is "PISActionClick_42_PISTargetExhibitor". With order "3" it
     * becomes "PISActionClick_42_3_PISTargetExhibitor". Action codes 4 and 5, and target codes 0,
     * 10 and 11, add no name.
     */
    private static String getGoogleAnalyticsTag(int action, String exhibitorID, String sessionID, String idOrder, int target) {
        StringBuilder TAG = new StringBuilder("");
        switch (action) {
            case 0:
                TAG.append("PISActionClick");
                break;
            case 1:
                TAG.append("PISActionDisplay");
                break;
            case 2:
                TAG.append("PISActionInsert");
                break;
            case 3:
                TAG.append("PISActionLocate");
                break;
        }
        // Compares references; the "" literal that track passes is the same interned string, so
        // the empty id is skipped.
        if (exhibitorID != "") {
            TAG.append("_" + exhibitorID + "_");
        } else if (sessionID != "") {
            // A leading "_" is added only if the tag has no separator yet; action names contain
            // none, so the first id always gets one.
            TAG.append((TAG.indexOf("_") >= 0 ? "" : "_") + sessionID + "_");
        }
        // A null order adds nothing, while an empty string adds "_" or "_" with nothing before it.
        if (idOrder != null) {
            TAG.append((TAG.indexOf("_") >= 0 ? "" : "_") + idOrder + "_");
        }

        // Adds the separator before the target name when no id or order was appended, e.g. action
        // 1, no ids, target 4 gives "PISActionDisplay_PISTargetMap".
        TAG.append((TAG.indexOf("_") >= 0 ? "" : "_"));
        switch (target) {
            case 1:
                TAG.append("PISTargetBanner");
                break;
            case 2:
                TAG.append("PISTargetNote");
                break;
            case 3:
                TAG.append("PISTargetNotification");
                break;
            case 4:
                TAG.append("PISTargetMap");
                break;
            case 5:
                TAG.append("PISTargetPark");
                break;
            case 6:
                TAG.append("PISTargetMyVisit");
                break;
            case 7:
                TAG.append("PISTargetExhibitor");
                break;
            case 8:
                TAG.append("PISTargetSession");
                break;
            case 9:
                TAG.append("PISTargetPOI");
                break;
        }
        return TAG.toString();
    }

    /**
     * Writes the given values to the debug log, one per line, under this class's tag.
     */
    private static void logTracking(int action, int exhibitorID, int sessionID, int targetID, int targetType) {
        Log.d(LOG_TAG, "Tracking" +
                "\n  action: " + action +
                "\n  exhibitorId: " + exhibitorID +
                "\n  sessionId: " + sessionID +
                "\n  targetId: " + targetID +
                "\n  targetType: " + targetType);
    }
}
