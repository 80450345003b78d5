/*
 * Builds the JSON body of the backup, with Gson turning each instance field into a key. The
 * device, event and e-mail come from the caller and the language from the default locale. The "my
 * visit" menu is copied from Menu. For each note-bearing object in NotesManager it adds a favorite
 * carrying that object's notes and checked flag.
 */
package com.renvotia.palexpo.backup2.io.models.input;

import com.renvotia.palexpo.models.Menu;
import com.renvotia.palexpo.models.app.MenuDesc;
import com.renvotia.palexpo.models.notes.NoteRow;
import com.renvotia.palexpo.models.notes.NotesManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ParameterData  {
    private static String LOG_TAG=ParameterData.class.getSimpleName();
    public String id_phone;
    public String key_event;
    public String email;
    public String language;
    private List<ParameterMenu> myvisit_menu;
    public List<ParameterFavorite> favorites;



    public ParameterData(String _email,String _key_event, String _id_phone)
    {
        int index=1;
        // Keeps only the ISO language code of the default locale, e.g. "fr" for fr_FR.
        String lang=Locale.getDefault().getLanguage();
        myvisit_menu= new LinkedList<>();
        favorites=new LinkedList();

        this.id_phone=_id_phone;
        this.key_event=_key_event;
        this.email=_email;
        this.language=lang;


        // If either source is absent its list stays empty, and Gson still writes it as [].
        if(Menu.mInstance!=null && Menu.mInstance.getmListMyVisitMenu()!=null) {
            for(MenuDesc p:Menu.mInstance.getmListMyVisitMenu())
            {
                myvisit_menu.add(new ParameterMenu(p));
            }
        }
        if(NotesManager.getInstance()!=null && NotesManager.getInstance().get_NotesByTypeObjectAndIdObject()!=null){
            for(Map.Entry<String,Map<Integer,List<NoteRow>>> pair :  NotesManager.getInstance().get_NotesByTypeObjectAndIdObject().entrySet()) {
                for(Map.Entry<Integer,List<NoteRow>> p :pair.getValue().entrySet()) {
                // client_side_id numbers the favorites 1, 2, 3… in the iteration order of the two
                // maps, so two types with two objects each give ids 1 to 4. The flag is sent as 1
                // when checked and 0 otherwise.
                boolean Flaged=NotesManager.getInstance().isChecked(pair.getKey(), p.getKey());
                    favorites.add(new ParameterFavorite(index,pair.getKey(),p.getKey(), Flaged ==true?1:0,p.getValue()));
                    index++;
                }
            }
        }

    }
}
