/*
 * Builds one menu holder for the whole process. The first getInstance call inflates the home menu
 * resource into a PopupMenu and copies its items into a static list. The constructor parses a JSON
 * asset into MenuDesc entries for the my visit menu. Parsing goes down in a fixed order:
 * exhibitSettings reads the root object, loadMenusExhibitSettings reads the "menus" object and
 * loadMyVisitMenuExhibitSettings reads its "myvisit_menu" array, and each one skips any other key.
 * Later calls return the same instance and ignore their context.
 */
package com.renvotia.palexpo.models;

import android.app.Activity;
import android.content.Context;
import android.util.JsonReader;
import android.util.Log;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.models.app.MenuDesc;
import com.renvotia.palexpo.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Menu {

    public static Menu mInstance;

    private Context _context;
    /**
     * Static, so it is shared by whatever instance exists; it is created in the constructor, which
     * must run before getInstance adds items to it.
     */
    private static List<MenuItem> mListItems;
    private List<MenuDesc> mListMyVisitMenu;
    private List<MenuDesc> mListMainMenu;

    /**
     * Returns null when no instance exists yet and context is null. On the first call context must
     * be an Activity, because its menu inflater is used, though the instance itself keeps only the
     * application context.
     */
    public static Menu getInstance(Context context) {
        if (mInstance == null && context != null) {
            mInstance = new Menu(context.getApplicationContext());

            // The popup is never shown here; it only supplies an empty android.view.Menu for the
            // inflater to fill.
            PopupMenu popup = new PopupMenu(context.getApplicationContext(), null);
            final android.view.Menu menu = popup.getMenu();
            ((Activity)context).getMenuInflater().inflate(R.menu.menu_home, menu);

            for (int i=0; i < menu.size(); i++) {
                mListItems.add(menu.getItem(i));
            }

        }
        return mInstance;
    }

    private Menu(Context context) {
        set_context(context);
        mListItems = new ArrayList<MenuItem>();
        loadAssetExhibitSettings();
    }

    public List<MenuItem> getItems() {
        return mListItems;
    }
    /**
     * Copies the shared list into a new array of the same size, or returns an empty array when the
     * list is null; changing the array doesn't touch the list.
     */
    public MenuItem[] getArrayItems() {
        MenuItem[] retItems;
        if (mListItems != null) {
            retItems = new MenuItem[mListItems.size()];
            int i = 0;
            for(MenuItem menuItem: mListItems) {
                retItems[i] = menuItem;
                ++i;
            }
        } else {
            retItems = new MenuItem[0];
        }
        return retItems;
    }
    /**
     * Expected asset shape: {"menus": {"myvisit_menu": [{"name": ..., "order": 1, "keystring":
     * ..., "icon": ...}]}}. When the stream is null nothing is parsed and the my visit list stays
     * null; an IOException is only logged.
     */
    private void loadAssetExhibitSettings(){
        Log.i("TEST","loadAssetExhibitSettings:");
        if (get_context() != null){
            Log.i("TEST","loadAssetExhibitSettings 2:");
            try {
                InputStream lStream = FileUtils.get_streamFromAssetFile(get_context(), "planet-intus-exhibit-settings.json");
                if (lStream != null){
                    exhibitSettings(lStream);
                }
            } catch (IOException e) {
                Log.e("TEST", "Menu: error extract Exhibit settings from asset, " + e.getMessage());
            }
        }
    }

    private boolean exhibitSettings(InputStream aStream) throws IOException {
        Log.i("TEST", "exhibitSettings:");
        boolean lRes = true;
        // Created before parsing so that getmListMyVisitMenu returns an empty list rather than
        // null when the JSON has no "menus" key.
        if (mListMyVisitMenu == null){
            mListMyVisitMenu = new LinkedList<MenuDesc>();
        }
        if (aStream != null){
            JsonReader reader = new JsonReader(new InputStreamReader(aStream, "UTF-8"));
            try {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.trim().equalsIgnoreCase("menus")) {
                        loadMenusExhibitSettings(reader);
                    }else{
                        reader.skipValue();
                    }
                }
                reader.endObject();

            } catch (IOException e) {
                // A malformed document stops parsing here and is only logged; entries already
                // added stay in the list.
                Log.e("PI (intern)", "Menu:Core Engine Settings parsed: " + e.getMessage());
            } finally {
                // Closing the JsonReader also closes the InputStreamReader and the asset stream
                // beneath it, whether parsing succeeded or not.
                reader.close();
            }
        }
        return lRes;
    }

    private boolean loadMenusExhibitSettings(JsonReader aReader) throws IOException {
        Log.i("TEST", "loadMenusExhibitSettings:");
        boolean lRes = true;
        aReader.beginObject();

        // Note: only the my visit menu is read here
        while (aReader.hasNext()) {
            String name = aReader.nextName();
            if (name.trim().equalsIgnoreCase("myvisit_menu")) {
                loadMyVisitMenuExhibitSettings(aReader);
            }else{
                aReader.skipValue();
            }
        }
        aReader.endObject();

        return lRes;
    }

    private void loadMyVisitMenuExhibitSettings(JsonReader aReader) throws IOException {
        Log.i("TEST","loadMyVisitMenuExhibitSettings:");
        // Because the list is cleared, only the last array's entries remain if the "myvisit_menu"
        // key appears twice.
        if (mListMyVisitMenu == null) {
            mListMyVisitMenu = new LinkedList<MenuDesc>();
        } else {
            mListMyVisitMenu.clear();
        }
        aReader.beginArray();
        while (aReader.hasNext()) {
            // Each element is consumed by the MenuDesc constructor, which must read exactly one
            // object so the next hasNext call sees the following element.
            MenuDesc lTmpMenuDesc = new MenuDesc(aReader);
            if (lTmpMenuDesc != null){
                mListMyVisitMenu.add(lTmpMenuDesc);
                Log.i("TEST", "nom du menu MyVisit:" + lTmpMenuDesc.get_label(get_context()));
                Log.i("TEST", "type :" + lTmpMenuDesc.get_name());
            }

        }
        aReader.endArray();
    }

    public Context get_context() {
        return _context;
    }

    public void set_context(Context _context) {
        this._context = _context;
    }

    /**
     * Returns the list itself, so callers see later changes and can also modify it.
     */
    public List<MenuDesc> getmListMyVisitMenu() {
        return mListMyVisitMenu;
    }
}
