package unnamed;

import android.content.Context;
import android.graphics.Color;

import com.visioglobe.libVisioMove.VgColor;

import java.util.ArrayList;

/**
 * A named set of place ids highlighted on the map in one colour. Whether it is shown is kept per
 * name in the app's preferences, so it survives restarts; a new selection is shown.
 */
public class PlaceSelection {

    protected static String PREFERENCES_KEY = "pisPlaceSelectionPreferencesKey";
    protected static String ACTIVE_KEY_SUFFIX = "_isActiveKey";

    private String name;
    private ArrayList<String> placeIds;
    /**
     * ARGB colour, as the host passes it.
     */
    private int color = Color.rgb(255, 128, 0);
    private int alpha = 255;

    public PlaceSelection(String name, ArrayList<String> placeIds) {
        this.name = name;
        this.placeIds = placeIds;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getPlaceIds() {
        return placeIds;
    }

    public boolean isActive(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "." + PREFERENCES_KEY, Context.MODE_PRIVATE)
                .getBoolean(name + ACTIVE_KEY_SUFFIX, true);
    }

    public void setActive(boolean active, Context context) {
        context.getSharedPreferences(context.getPackageName() + "." + PREFERENCES_KEY, Context.MODE_PRIVATE)
                .edit().putBoolean(name + ACTIVE_KEY_SUFFIX, active).apply();
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * The engine colour of the selection (red, green and blue from 0 to 1).
     */
    public VgColor getColor() {
        return new VgColor(Color.red(color) / 255.f, Color.green(color) / 255.f, Color.blue(color) / 255.f);
    }
}
