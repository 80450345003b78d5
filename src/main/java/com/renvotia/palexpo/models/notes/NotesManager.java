/*
 * Keeps the user's visit state in memory as one shared instance: per object type and object id, a
 * favorite entry holding a list of notes, plus a separate per-type list of checked object ids.
 * Mutators change these maps and then call NotesIntentService.startActionSave with the given
 * context. save serializes a SaveMyVisit with Gson into myvisit.bcp under the app's external files
 * directory, and load reads that file back. While reading, an entry is dropped when the matching
 * Congress lookup returns null, so the congress data must be in place before load runs. Most
 * readers return counts, flags or new lists, while the two get_ accessors expose the live maps.
 */
package com.renvotia.palexpo.models.notes;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.congress.Contact;
import com.renvotia.palexpo.models.congress.Entity;
import com.renvotia.palexpo.models.congress.Exhibitor;
import com.renvotia.palexpo.models.congress.Product;
import com.renvotia.palexpo.models.congress.Session;
import com.renvotia.palexpo.models.notes.save.SaveChecked;
import com.renvotia.palexpo.models.notes.save.SaveFavorite;
import com.renvotia.palexpo.models.notes.save.SaveMyVisit;
import com.renvotia.palexpo.models.notes.save.SaveNote;
import com.renvotia.renvotia_android_sdk.External.Models.bo.PISPackageDetails;
import com.renvotia.renvotia_android_sdk.External.MyPISServicesExtFactory;
import com.renvotia.renvotia_android_sdk.MapEngine.Settings.bo.PISExhibitionSettings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NotesManager {
    /**
     * Tag for every Log call in this class, taken from the class's simple name.
     */
    private static String LOG_TAG = NotesManager.class.getSimpleName();

    /**
     * Built eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same two maps and the same counter.
     */
    private static final NotesManager ourInstance = new NotesManager();
    /**
     * The outer key is an object type string such as "SESSIONS.SESSION" and the inner key is the
     * object id. An id being present marks that object as a favorite, even when its note list is
     * empty. Both levels are created as TreeMaps, so iteration runs in ascending key order.
     */
    private Map<String, Map<Integer, List<NoteRow>>> mNotesByTypeObjectAndIdObject;
    /**
     * Maps an object type to the ids the user has checked. It is kept apart from favorites, and
     * insertCheckedByObject adds an id only if it is absent.
     */
    private Map<String, List<Integer>> mCheckedByTypeObject;


    /**
     * Last note id handed out. It is passed into the SaveMyVisit backup and restored from its
     * sequence field, so ids keep growing across restarts.
     */
    private int sequenceIdNote;

    public static NotesManager getInstance() {
        return ourInstance;
    }

    /**
     * Private, so ourInstance is the only instance.
     */
    private NotesManager() {
        initializeNotes();
    }

    /**
     * Creates only the maps that are still null, so unlike clear it never drops existing content;
     * it does reset the note id counter to zero.
     */
    private void initializeNotes() {
        if (mNotesByTypeObjectAndIdObject == null)
            mNotesByTypeObjectAndIdObject = new TreeMap<>();
        if (mCheckedByTypeObject == null)
            mCheckedByTypeObject = new TreeMap<>();
        sequenceIdNote = 0;
    }

    /**
     * Empties both maps in place, so references already obtained through the get_ accessors see
     * the wipe, and restarts note ids at zero. load uses it when the data version demands a reset.
     */
    private void clear() {
        if (mNotesByTypeObjectAndIdObject == null)
            mNotesByTypeObjectAndIdObject = new TreeMap<>();
        else
            mNotesByTypeObjectAndIdObject.clear();

        if (mCheckedByTypeObject == null)
            mCheckedByTypeObject = new TreeMap<>();
        else
            mCheckedByTypeObject.clear();
        sequenceIdNote = 0;
    }


    /**
     * Returns the live map, not a copy, so a caller's changes alter this state directly and
     * request no save.
     */
    public Map<String, Map<Integer, List<NoteRow>>> get_NotesByTypeObjectAndIdObject() {
        return mNotesByTypeObjectAndIdObject;
    }

    /**
     * Writes the whole visit state synchronously. Returns false when the context or either map is
     * null, when the file cannot be recreated, or when writing fails; otherwise returns true.
     */
    public boolean save(Context _context) {
        boolean lRes = false;

        if (_context != null && mNotesByTypeObjectAndIdObject != null && mCheckedByTypeObject != null) {
            lRes = true;
            // getExternalFilesDir(null) is joined as a string. The directory named by
            // NotesConstants.PATH_PISAPPLICATION must already exist, because createNewFile creates
            // only the file and throws IOException for a missing parent.
            String _inWorkingPath = _context.getExternalFilesDir(null) + NotesConstants.PATH_PISAPPLICATION;

            final File lFileMyVsitBackup = new File(_inWorkingPath + "/myvisit.bcp");

            try {
                // The old backup is deleted first so createNewFile can succeed. If createNewFile
                // still reports that the file exists, save returns false without writing.
                if (lFileMyVsitBackup.exists()) {
                    lFileMyVsitBackup.delete();
                }
                if(!lFileMyVsitBackup.createNewFile())
                    return false;

                OutputStream fileOutputStream = new BufferedOutputStream(new FileOutputStream(lFileMyVsitBackup));
                try {
                    // getBytes() encodes the JSON text with the platform default charset.
                    fileOutputStream.write(createMyVisitDataSaveBackup().getBytes());
                    fileOutputStream.close();

                    Log.d(LOG_TAG, "PIS MyVisit local backup");
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(LOG_TAG, "PIS  Error MyVisit local Backup");
                    return false;
                } finally {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "PIS  Error MyVisit local Backup");
                return false;
            }
        }
        return lRes;
    }

    /**
     * With a non-null context, returns false only when reading the backup throws IOException, and
     * true otherwise. Whatever the try block does, its finally block then rewrites the backup from
     * the current memory state.
     */
    public boolean load(Context _context) {
        boolean lRes = false;
        if (_context != null) {
            String _inWorkingPath = _context.getExternalFilesDir(null) + NotesConstants.PATH_PISAPPLICATION;

            final File lFileMyVisitBackup = new File(_inWorkingPath + "/myvisit.bcp");
            lRes = true;
            boolean reset = false;
            // Stays 0 when no package named "exhibitVersion" (compared case-insensitively) is
            // among the data versions in use. The first match wins.
            int ExhibitDataVersion = 0;

            List<PISPackageDetails> lListPackage = MyPISServicesExtFactory.getInstance().get_ListDataVersionUsed();

            for (PISPackageDetails lPackage : lListPackage) {
                if (lPackage.getName().equalsIgnoreCase("exhibitVersion")) {
                    ExhibitDataVersion = lPackage.getVersion();
                    break;
                }
            }

            PISExhibitionSettings lSettings = PISExhibitionSettings.getFromPreferences(_context);

            // A data version listed in the reset versions wipes the saved visit
            if (lSettings != null && lSettings.get_myVisit() != null) {
                // Only Integer entries are compared. For example, with data version 12 and reset
                // versions [5, 12], the second entry matches, reset becomes true, and the saved
                // visit is discarded.
                for (Object version : lSettings.get_myVisit().get_myVisitResetVersions()) {
                    if ((version instanceof Integer) && ((Integer) version) == ExhibitDataVersion) {
                        reset = true;
                        break;
                    }
                }
            }


            try {
                // On reset, clear wipes memory and the finally save then overwrites the file with
                // the emptied state. Without a reset, a missing file leaves memory unchanged.
                if (!reset) {
                    if (lFileMyVisitBackup.exists()) {
                        readMyVisitBackup(lFileMyVisitBackup, _context);
                    }
                }else
                    clear();
            } catch (IOException e) {
                Log.e(LOG_TAG, "PIS  Error MyVisit load local Backup");
                return false;
            } finally {
                // Runs on the IOException path too, so the file is rewritten from memory before
                // return false takes effect.
                save(_context);
            }
        }
        return lRes;
    }

    /**
     * Serializes a SaveMyVisit built from the current note id counter. If Gson throws, the error
     * is logged and the empty JSON object "{}" is returned, so save still writes a parseable file.
     */
    private String createMyVisitDataSaveBackup() {

        String json = "{}";

        try {
            final Gson gson = new Gson();
            final SaveMyVisit saveMyVisit = new SaveMyVisit(sequenceIdNote);
            json = gson.toJson(saveMyVisit);

        } catch (Exception e) {
            Log.e(LOG_TAG, "error to format json MyVisit backup:" + e.toString());
        }
        return json;
    }


    /**
     * Parses the file with Gson. Only when that yields a non-null object does it replace both maps
     * and the counter with the backup's contents. Returns the parsed object or null. IOException
     * and JsonParseException are caught here and only printed; a parse failure leaves memory as it
     * was.
     */
    public SaveMyVisit readMyVisitBackup(File in, Context _context) throws IOException {


        Reader localReader = null;
        SaveMyVisit MyVisitBackup = null;

        try {
            localReader = new FileReader(in.getAbsoluteFile());
            final Gson gson = new Gson();

            if (localReader != null) {
                // Gson returns null when the reader holds no JSON at all, such as an empty file,
                // and that skips the restore below.
                MyVisitBackup = gson.fromJson(localReader, SaveMyVisit.class);
                localReader.close();
            }

            if (MyVisitBackup != null) {
                if (mNotesByTypeObjectAndIdObject == null)
                    mNotesByTypeObjectAndIdObject = new TreeMap<>();
                else
                    mNotesByTypeObjectAndIdObject.clear();
                if (mCheckedByTypeObject == null)
                    mCheckedByTypeObject = new TreeMap<>();
                else
                    mCheckedByTypeObject.clear();
                // Restoring the counter makes new note ids continue after the saved value.
                sequenceIdNote = MyVisitBackup.sequence;

                // Checked entries are restored before favorites. Each is kept only when Congress
                // resolves its id for that family of types, and unknown type strings are dropped.
                // Each accepted insert also requests a save.
                if (MyVisitBackup.checked != null) {
                    for (SaveChecked elem : MyVisitBackup.checked) {
                        switch (elem.type) {
                            case "EXPOSANTS.EXHIBITOR":
                            case "EXPOSANTS.ASSOCIATION": {
                                Exhibitor exposants = Congress.getInstance().getExhibitorById(elem.idObject);
                                if (exposants != null) {
                                    insertCheckedByObject(elem.idObject, elem.type, _context);
                                }
                            }
                            break;
                            case "SESSIONS.SESSION":
                            case "SESSIONS.INTERVENTION": {
                                Session session = Congress.getInstance().getSessionById(elem.idObject);
                                if (session != null) {
                                    insertCheckedByObject(elem.idObject, elem.type, _context);
                                }
                            }
                            break;
                            case "CONTACTS.AUTHOR":
                            case "CONTACTS.SPEAKER": {
                                Contact contact = Congress.getInstance().getContactById(elem.idObject);
                                if (contact != null) {
                                    insertCheckedByObject(elem.idObject, elem.type, _context);
                                }
                            }
                            break;
                            case "PRODUCTS.PRODUCT":
                            {
                                Product product = Congress.getInstance().getProductById(elem.idObject);
                                if(product!=null){
                                    insertCheckedByObject(elem.idObject, elem.type, _context);
                                }
                            }
                            break;

                            default:
                                break;
                        }
                    }
                }

                // Each favorite whose object still resolves is re-added. Its saved notes are then
                // rebuilt as NoteRow objects and stamped with the favorite's id and type, so a
                // note's owner comes from the favorite entry, not from the saved note.
                if (MyVisitBackup.favorites != null) {
                    for (SaveFavorite elem : MyVisitBackup.favorites) {
                        switch (elem.typeobject) {
                            case "EXPOSANTS.EXHIBITOR":
                            case "EXPOSANTS.ASSOCIATION": {
                                Exhibitor exposants = Congress.getInstance().getExhibitorById(elem.idObject);
                                if (exposants != null) {
                                    // The favorite is added before its notes, so the object stays
                                    // a favorite even when its note list is null or empty.
                                    insertFavoriteByObject(elem.idObject, elem.typeobject, _context);
                                    if (elem.notes != null) {
                                        for (SaveNote saveNote : elem.notes) {
                                            NoteRow NoteTmp = new NoteRow(saveNote);
                                            NoteTmp.setIdobject(elem.idObject);
                                            NoteTmp.setTypeobject(elem.typeobject);
                                            insertNoteByObject(elem.idObject, elem.typeobject, NoteTmp, _context);
                                        }
                                    }
                                }
                            }
                            break;
                            case "SESSIONS.SESSION":
                            case "SESSIONS.INTERVENTION": {
                                Session session = Congress.getInstance().getSessionById(elem.idObject);
                                if (session != null) {
                                    insertFavoriteByObject(elem.idObject, elem.typeobject, _context);
                                    if (elem.notes != null) {
                                        for (SaveNote saveNote : elem.notes) {
                                            NoteRow NoteTmp = new NoteRow(saveNote);
                                            NoteTmp.setIdobject(elem.idObject);
                                            NoteTmp.setTypeobject(elem.typeobject);
                                            insertNoteByObject(elem.idObject, elem.typeobject, NoteTmp, _context);
                                        }
                                    }
                                }
                            }
                            break;
                            case "CONTACTS.AUTHOR":
                            case "CONTACTS.SPEAKER": {
                                Contact contact = Congress.getInstance().getContactById(elem.idObject);
                                if (contact != null) {
                                    insertFavoriteByObject(elem.idObject, elem.typeobject, _context);
                                    if (elem.notes != null) {
                                        for (SaveNote saveNote : elem.notes) {
                                            NoteRow NoteTmp = new NoteRow(saveNote);
                                            NoteTmp.setIdobject(elem.idObject);
                                            NoteTmp.setTypeobject(elem.typeobject);
                                            insertNoteByObject(elem.idObject, elem.typeobject, NoteTmp, _context);

                                        }
                                    }
                                }
                            }
                            break;
                            case "PRODUCTS.PRODUCT":
                            {
                                Product product = Congress.getInstance().getProductById(elem.idObject);
                                if(product!=null){
                                    insertFavoriteByObject(elem.idObject, elem.typeobject, _context);
                                    if (elem.notes != null) {
                                        for (SaveNote saveNote : elem.notes) {
                                            NoteRow NoteTmp = new NoteRow(saveNote);
                                            NoteTmp.setIdobject(elem.idObject);
                                            NoteTmp.setTypeobject(elem.typeobject);
                                            insertNoteByObject(elem.idObject, elem.typeobject, NoteTmp, _context);
                                        }
                                    }
                                }
                            }
                            break;
                            default:
                                break;
                        }
                    }
                }
            }
        } catch (IOException io) {
            io.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        } finally {
            if (localReader != null)
                localReader.close();
        }

        return MyVisitBackup;
    }

    /**
     * True when at least one type key exists. A type whose inner map was emptied by
     * removeFavoriteByObject still counts, because removal never deletes the outer key.
     */
    public boolean hasFavorites() {
        boolean lRes = false;

        if (mNotesByTypeObjectAndIdObject != null && mNotesByTypeObjectAndIdObject.size() > 0) {
            lRes = true;
        }

        return lRes;
    }


    /**
     * Scans every note of every type and object and stops at the first whose type is "AUDIO". The
     * flag checks after each inner loop break the outer loops too, and null note lists are
     * skipped.
     */
    public boolean hasAudioNotes() {
        boolean lRes = false;

        if (mNotesByTypeObjectAndIdObject != null && mNotesByTypeObjectAndIdObject.size() > 0) {
            for (Map.Entry<String, Map<Integer, List<NoteRow>>> keyType : mNotesByTypeObjectAndIdObject.entrySet()) {
                for (Map.Entry<Integer, List<NoteRow>> keyId : keyType.getValue().entrySet()) {
                    if (keyId.getValue() != null) {
                        for (NoteRow note : keyId.getValue()) {
                            if (note.getType().equals("AUDIO")) {
                                lRes = true;
                                break;
                            }
                        }
                    }
                    if (lRes) break;
                }
                if (lRes) break;
            }
        }
        return lRes;
    }

    /**
     * Same scan as hasAudioNotes, but matching the note type "PICTURE".
     */
    public boolean hasPictureNotes() {
        boolean lRes = false;

        if (mNotesByTypeObjectAndIdObject != null && mNotesByTypeObjectAndIdObject.size() > 0) {
            for (Map.Entry<String, Map<Integer, List<NoteRow>>> keyType : mNotesByTypeObjectAndIdObject.entrySet()) {
                for (Map.Entry<Integer, List<NoteRow>> keyId : keyType.getValue().entrySet()) {
                    if (keyId.getValue() != null) {
                        for (NoteRow note : keyId.getValue()) {
                            if (note.getType().equals("PICTURE")) {
                                lRes = true;
                                break;
                            }
                        }
                    }
                    if (lRes) break;
                }
                if (lRes) break;
            }
        }

        return lRes;
    }


    /**
     * Returns a new LinkedList holding the stored notes, so adding to or removing from it does not
     * change this state. An unknown type or id gives an empty list.
     */
    public List<NoteRow> getNotesByObject(int Idobject, String TypeObject) {
        List<NoteRow> lRes = null;
        if (mNotesByTypeObjectAndIdObject != null && mNotesByTypeObjectAndIdObject.containsKey(TypeObject)) {
            if (mNotesByTypeObjectAndIdObject.get(TypeObject).containsKey(Idobject)) {
                lRes = new LinkedList<>(mNotesByTypeObjectAndIdObject.get(TypeObject).get(Idobject));
            }
        }
        if (lRes == null) lRes = new LinkedList<>();
        return lRes;
    }

    /**
     * Searches one type only, walking a TreeMap copy of that type's map in ascending object id
     * order. Returns a new NoteRow built from the first note with that id, or null when none
     * matches.
     */
    public NoteRow getNoteByTypeAndIdNote(String typeObject,int idNote)
    {
        NoteRow row = null;

        if (mNotesByTypeObjectAndIdObject != null && mNotesByTypeObjectAndIdObject.containsKey(typeObject)) {
            Map<Integer, List<NoteRow>> notesByType = new TreeMap<>(mNotesByTypeObjectAndIdObject.get(typeObject));
            if(notesByType!=null){
                for (Map.Entry<Integer,List<NoteRow>> elem : notesByType.entrySet()) {
                    for (NoteRow note :
                            elem.getValue()) {
                        if (note.getId()==idNote){
                            row = new NoteRow(note);
                            return row;
                        }
                    }
                }
            }
        }
        return row;
    }

    /**
     * Looks only in one object's list and returns a new NoteRow built from the match, or null.
     */
    public NoteRow getNoteByTypeAndIdObjectAndIdNote(String typeObject,int idObject,int idNote)
    {
        NoteRow row = null;

        if (mNotesByTypeObjectAndIdObject != null && mNotesByTypeObjectAndIdObject.containsKey(typeObject)) {
            if(mNotesByTypeObjectAndIdObject.get(typeObject).containsKey(idObject)){
                    List<NoteRow> notes = mNotesByTypeObjectAndIdObject.get(typeObject).get(idObject);
                    for (NoteRow note : notes) {
                        if (note.getId() == idNote) {
                            row = new NoteRow(note);
                            return row;
                        }
                    }
            }
        }
        return row;
    }

    /**
     * Membership means a favorite entry exists for the id, whether or not it has notes.
     */
    public boolean isInMyVisit(String typeObject, int idObject) {
        boolean lRes = false;

        if (mNotesByTypeObjectAndIdObject != null && mNotesByTypeObjectAndIdObject.containsKey(typeObject)) {
            lRes = mNotesByTypeObjectAndIdObject.get(typeObject).containsKey(idObject);
        }

        return lRes;
    }

    /**
     * Returns the favorite ids of one type in ascending order as a new list; an unknown type
     * yields an empty list.
     */
    public List<Integer> getFavorites(String typeObject) {
        List<Integer> lRes = new LinkedList<>();

        if (mNotesByTypeObjectAndIdObject != null && mNotesByTypeObjectAndIdObject.containsKey(typeObject)) {
            lRes = new LinkedList<>(mNotesByTypeObjectAndIdObject.get(typeObject).keySet());
        }
        return lRes;
    }

    /**
     * Unlike isInMyVisit, this is true only when the favorite's note list holds at least one note.
     */
    public boolean haveNotes(String typeObject, int idObject) {
        boolean lRes = false;

        if (mNotesByTypeObjectAndIdObject != null && mNotesByTypeObjectAndIdObject.containsKey(typeObject)) {
            if (mNotesByTypeObjectAndIdObject.get(typeObject).containsKey(idObject)) {
                if (mNotesByTypeObjectAndIdObject.get(typeObject).get(idObject).size() > 0)
                    lRes = true;
            }
        }

        return lRes;
    }

    /**
     * Searches all types in key order, then all objects in id order. Returns a new NoteRow built
     * from the first note with the id, or null.
     */
    public NoteRow getNoteById(int idNote) {
        NoteRow row = null;

        if (mNotesByTypeObjectAndIdObject != null) {
            for (Map.Entry<String, Map<Integer, List<NoteRow>>> keyType : mNotesByTypeObjectAndIdObject.entrySet()) {
                for (Map.Entry<Integer, List<NoteRow>> keyId : keyType.getValue().entrySet()) {
                    for (NoteRow note : keyId.getValue()) {
                        if (note.getId() == idNote) {
                            row = new NoteRow(note);
                            return row;
                        }
                    }
                }
            }
        }
        return row;
    }

    /**
     * Appends the note to the object's list, creating the type map and the list as needed, so
     * inserting a note also makes the object a favorite. Returns false for an id below 1, a null
     * type or a null note, and requests a save on success. Duplicate notes are not detected.
     */
    public boolean insertNoteByObject(int Idobject, String TypeObject, NoteRow Note, Context _context) {
        boolean lRes = false;

        if (Idobject > 0 && TypeObject != null && Note != null && mNotesByTypeObjectAndIdObject != null) {
            if (mNotesByTypeObjectAndIdObject.containsKey(TypeObject)) {
                if (mNotesByTypeObjectAndIdObject.get(TypeObject).containsKey(Idobject)) {
                    if (mNotesByTypeObjectAndIdObject.get(TypeObject).get(Idobject) != null) {
                        mNotesByTypeObjectAndIdObject.get(TypeObject).get(Idobject).add(Note);
                    } else {
                        List<NoteRow> notes = new LinkedList<>();
                        notes.add(Note);
                        mNotesByTypeObjectAndIdObject.get(TypeObject).put(Idobject, notes);
                    }
                } else {
                    List<NoteRow> notes = new LinkedList<>();
                    notes.add(Note);
                    mNotesByTypeObjectAndIdObject.get(TypeObject).put(Idobject, notes);
                }
            } else {
                Map<Integer, List<NoteRow>> NoteByIdObject = new TreeMap<>();
                List<NoteRow> notes = new LinkedList<>();
                notes.add(Note);
                NoteByIdObject.put(Idobject, notes);

                mNotesByTypeObjectAndIdObject.put(TypeObject, new TreeMap<>(NoteByIdObject));
            }
            lRes = true;
            NotesIntentService.startActionSave(_context);
        }

        return lRes;
    }

    /**
     * Removes with List.remove(Object), so the match depends on NoteRow equality. The favorite
     * entry stays even after its last note goes. Returns true whenever the argument checks pass,
     * even if nothing was removed, and requests a save only when a list existed.
     */
    public boolean removeNoteByObject(int Idobject, String TypeObject, NoteRow Note, Context _context) {
        boolean lRes = false;

        if (Idobject != -1 && TypeObject != null && !TypeObject.equals(Entity.EMPTY_STRING) && Note != null && mNotesByTypeObjectAndIdObject != null) {
            if (mNotesByTypeObjectAndIdObject.containsKey(TypeObject)) {
                if (mNotesByTypeObjectAndIdObject.get(TypeObject).containsKey(Idobject)) {
                    if (mNotesByTypeObjectAndIdObject.get(TypeObject).get(Idobject) != null) {
                        mNotesByTypeObjectAndIdObject.get(TypeObject).get(Idobject).remove(Note);
                        NotesIntentService.startActionSave(_context);
                    }
                }
            }
            lRes = true;
        }

        return lRes;
    }

    /**
     * Takes the owner id and type from the note itself, rejects id -1 or a type equal to
     * Entity.EMPTY_STRING, then delegates to the four-argument overload.
     */
    public boolean removeNoteByObject(NoteRow Note, Context _context) {
        boolean lRes = false;

        if (Note.getIdobject() != -1 && !Note.getTypeobject().equals(Entity.EMPTY_STRING) && Note != null) {
            lRes = removeNoteByObject(Note.getIdobject(), Note.getTypeobject(), Note, _context);
        }

        return lRes;
    }

    /**
     * Creates an empty note list when the object is not yet a favorite; an existing entry and its
     * notes are left untouched. A save is requested on every accepted call, even when nothing
     * changed.
     */
    public boolean insertFavoriteByObject(int Idobject, String TypeObject, Context _context) {
        boolean lRes = false;

        if (Idobject > 0 && TypeObject != null && mNotesByTypeObjectAndIdObject != null) {
            if (mNotesByTypeObjectAndIdObject.containsKey(TypeObject)) {
                if (!mNotesByTypeObjectAndIdObject.get(TypeObject).containsKey(Idobject)) {
                    List<NoteRow> notes = new LinkedList<>();
                    mNotesByTypeObjectAndIdObject.get(TypeObject).put(Idobject, notes);
                }
            } else {
                Map<Integer, List<NoteRow>> NoteByIdObject = new TreeMap<>();
                List<NoteRow> notes = new LinkedList<>();
                NoteByIdObject.put(Idobject, notes);

                mNotesByTypeObjectAndIdObject.put(TypeObject, new TreeMap<>(NoteByIdObject));
            }
            lRes = true;
            NotesIntentService.startActionSave(_context);
        }
        return lRes;
    }

    /**
     * Drops the object's entry together with all its notes. The type key stays even when its map
     * becomes empty. Returns true for any valid arguments and requests a save only if an entry was
     * removed.
     */
    public boolean removeFavoriteByObject(int Idobject, String TypeObject, Context _context) {
        boolean lRes = false;

        if (Idobject > 0 && TypeObject != null && mNotesByTypeObjectAndIdObject != null) {
            if (mNotesByTypeObjectAndIdObject.containsKey(TypeObject) && (mNotesByTypeObjectAndIdObject.get(TypeObject).containsKey(Idobject))) {
                mNotesByTypeObjectAndIdObject.get(TypeObject).remove(Idobject);
                NotesIntentService.startActionSave(_context);
            }
            lRes = true;
        }

        return lRes;
    }

    /**
     * Counts the favorite object ids of the type, including those without notes; an unknown type
     * gives 0.
     */
    public int getCountFavoritesByObject(String TypeObject) {
        int lRes = 0;

        if (mNotesByTypeObjectAndIdObject != null) {
            if (mNotesByTypeObjectAndIdObject.containsKey(TypeObject)) {
                lRes = mNotesByTypeObjectAndIdObject.get(TypeObject).size();
            }
        }
        return lRes;
    }

    /**
     * contains autoboxes idObject and compares by Integer equality.
     */
    public boolean isChecked(String typeObject, int idObject) {
        boolean lRes = false;

        if (mCheckedByTypeObject != null && mCheckedByTypeObject.containsKey(typeObject)) {
            lRes = mCheckedByTypeObject.get(typeObject).contains(idObject);
        }

        return lRes;
    }

    /**
     * Adds the id only if it is not already in the type's list, so checking the same object again
     * is harmless. A save is requested on each accepted call.
     */
    public boolean insertCheckedByObject(int Idobject, String TypeObject, Context _context) {
        boolean lRes = false;

        if (Idobject > 0 && TypeObject != null && mCheckedByTypeObject != null) {
            if (mCheckedByTypeObject.containsKey(TypeObject)) {
                if (!mCheckedByTypeObject.get(TypeObject).contains(Idobject)) mCheckedByTypeObject.get(TypeObject).add(Idobject);
            } else {
                List<Integer> objects = new LinkedList<>();
                objects.add(Idobject);
                mCheckedByTypeObject.put(TypeObject, objects);
            }
            lRes = true;
            NotesIntentService.startActionSave(_context);
        }

        return lRes;
    }

    /**
     * Returns true for any id above 0 with a non-null type, and requests a save even when the id
     * was not checked.
     */
    public boolean removeCheckedByObject(int Idobject, String TypeObject, Context _context) {
        boolean lRes = false;

        if (Idobject > 0 && TypeObject != null && mCheckedByTypeObject != null) {
            // Integer.valueOf makes remove pick remove(Object) rather than remove(int index);
            // passing the raw int would treat the id as a list position.
            if (mCheckedByTypeObject.containsKey(TypeObject) && (mCheckedByTypeObject.get(TypeObject).contains(Idobject)))
                mCheckedByTypeObject.get(TypeObject).remove(Integer.valueOf(Idobject));

            lRes = true;
            NotesIntentService.startActionSave(_context);
        }

        return lRes;
    }

    /**
     * Returns the live map, not a copy, so a caller's changes skip the save request.
     */
    public Map<String, List<Integer>> get_CheckedByTypeObject() {
        return mCheckedByTypeObject;
    }

    /**
     * Pre-increments, so starting from 0 the first call returns 1 and the next returns 2. Each
     * call uses up an id even if the caller discards it.
     */
    public int getSequenceIdNote() {
        sequenceIdNote++;
        return sequenceIdNote;
    }

    /**
     * Overwrites the counter directly. A value below ids already in use lets getSequenceIdNote
     * hand those ids out again.
     */
    public void setSequenceIdNote(int sequenceIdNote) {
        this.sequenceIdNote = sequenceIdNote;
    }
}
