/*
 * Runs one backup on the IntentService worker thread and reports its progress by broadcast.
 * onHandleIntent announces the start and saves the visit data through WebServiceHandler. If a
 * response comes back, it stores the response date, collects the notes that carry audio or
 * pictures and uploads them through backupAudio and then backupPhotos, which send status
 * broadcasts as they go. A final broadcast reports one success flag per media kind, and a null
 * response sends an aborted broadcast instead.
 */
package com.renvotia.palexpo.backup2;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.pixplicity.easyprefs.library.Prefs;
import com.renvotia.palexpo.backup2.io.WebServiceHandler;
import com.renvotia.palexpo.backup2.io.models.output.ResponseData;
import com.renvotia.palexpo.backup2.io.models.output.ResponseNote;
import com.renvotia.palexpo.models.user.User;
import com.renvotia.palexpo.utils.FileUtils;
import com.renvotia.renvotia_android_sdk.External.MyPISServicesExtFactory;

import java.util.LinkedList;
import java.util.List;

public class BackupService extends IntentService {

    private static final String LOG_TAG = BackupService.class.getSimpleName();

    public static final String PARAM_IN_BACKUP_AUDIO = "audio";
    public static final String PARAM_IN_BACKUP_PHOTO = "photo";
    public static final String PARAM_IN_BACKUP_PHOTO_QUALITY = "quality";
    public static final String PREFS_DATE_LAST_BACKUP = "prefsLastBackup";
    /**
     * This field is created at the start of each onHandleIntent and reused by backupAudio and
     * backupPhotos, so those helpers must only run after it is set.
     */
    WebServiceHandler mWebServiceHandler;

    public BackupService() {
        super(BackupService.class.getSimpleName());
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Missing extras default to audio on, photos off and the small size, e.g. an intent with
        // no extras backs up the data and audio only, with 320 as the photo limit.
        boolean backupAudio = intent.getBooleanExtra(PARAM_IN_BACKUP_AUDIO, true);
        boolean backupPhotos = intent.getBooleanExtra(PARAM_IN_BACKUP_PHOTO, false);
        int photoQuality = intent.getIntExtra(PARAM_IN_BACKUP_PHOTO_QUALITY, BackupManager.PHOTO_QUALITY_SMALL);

        // It is sent first, before any network work, so it precedes every status broadcast of this
        // run.
        Intent broadcastIntent = BackupReceiver.getIntentStarted();
        sendBroadcast(broadcastIntent);

        mWebServiceHandler = new WebServiceHandler(getApplicationContext());
        Log.d(LOG_TAG, "Start backup !!");

        // TODO: detect bad response (error in the service) and handle those errors
        Log.d(LOG_TAG, "backup data");
        ResponseData response = mWebServiceHandler.saveBackup(
                MyPISServicesExtFactory.getInstance().get_eventKey(),
                User.getInstance().getEmail(),
                User.getInstance().getId()
        );

        // backup data finished
        boolean audioSucceed = true;
        // Both flags start true, so a media kind that is not requested, or that has no matching
        // notes, is reported as succeeded.
        boolean photoSucceed = true;
        // A null response ends the run here: no media is uploaded, the stored date is left
        // unchanged and only the aborted broadcast is sent.
        if (response != null) {
            Prefs.putString(PREFS_DATE_LAST_BACKUP, response.date);
            Log.d(LOG_TAG, "backup data finished");

            if (backupAudio) {
                // backup audio
                List<ResponseNote> NotesAudio = new LinkedList<ResponseNote>();

                // A null backups_visit or favorites is treated as having no notes, and a favorite
                // whose notes array is null is skipped.
                if (response.backups_visit != null && response.backups_visit.favorites != null) {

                    for (int i = 0; i < response.backups_visit.favorites.length; i++) {
                        if (response.backups_visit.favorites[i].notes != null) {
                            for (int j = 0; j < response.backups_visit.favorites[i].notes.length; j++) {
                                if (response.backups_visit.favorites[i].notes[j].hasAudio()) {
                                    NotesAudio.add(response.backups_visit.favorites[i].notes[j]);
                                }
                            }
                        }
                    }
                }

                // The list holds only notes whose hasAudio is true, gathered across every favorite
                // in response order.
                audioSucceed = backupAudio(NotesAudio);
            }

            if (backupPhotos) {
                List<ResponseNote> NotesImage = new LinkedList<ResponseNote>();
                if (response.backups_visit != null && response.backups_visit.favorites != null) {
                    for (int i = 0; i < response.backups_visit.favorites.length; i++) {
                        if (response.backups_visit.favorites[i].notes != null) {
                            for (int j = 0; j < response.backups_visit.favorites[i].notes.length; j++) {
                                if (response.backups_visit.favorites[i].notes[j].hasPicture()) {
                                    NotesImage.add(response.backups_visit.favorites[i].notes[j]);
                                }
                            }
                        }
                    }
                }

                // Photos are uploaded only after all audio is done, so their status broadcasts
                // follow the audio ones.
                photoSucceed = backupPhotos(NotesImage, photoQuality);
            }

            broadcastIntent = BackupReceiver.getIntentFinished(audioSucceed, photoSucceed);
            sendBroadcast(broadcastIntent);

        } else {
            broadcastIntent = BackupReceiver.getIntentAborted();
            sendBroadcast(broadcastIntent);
        }

        Log.d(LOG_TAG, "backup finished");
    }

    /**
     * It sends a 0-of-N status, uploads each recording in list order with a status after each one,
     * and returns false if any upload failed.
     */
    private boolean backupAudio(List<ResponseNote> notes) {
        boolean res = true;
        int numberNotesWithAudio = 0;
        if (notes != null) {
            for (ResponseNote NoteFiltre : notes) {
                numberNotesWithAudio += NoteFiltre.hasAudio() ? 1 : 0;
            }
        }else {
            Log.d(LOG_TAG, "notes audio vide");
        }

        Log.d(LOG_TAG, "start backup Audio");

        Intent broadcastIntent;
        // With no audio notes, no status is broadcast at all.
        if (numberNotesWithAudio > 0) {
            broadcastIntent = BackupReceiver.getIntentStatus(true, 0, numberNotesWithAudio);
            sendBroadcast(broadcastIntent);
        }

        // send each audio
        int position = 0;

        if (notes != null) {
            for (ResponseNote note : notes) {
                if (note.hasAudio()) {
                    Log.d(LOG_TAG, "start backup audio number " + position);

                    // Once res is false, the short circuit skips both reading the file and
                    // sendAudio. Later notes are then not uploaded but still advance the progress;
                    // e.g. if note 2 of 4 fails, notes 3 and 4 are skipped and the method returns
                    // false.
                    if (!res || !mWebServiceHandler.sendAudio(MyPISServicesExtFactory.getInstance().get_eventKey(),
                            User.getInstance().getEmail(),
                            note.id_note,
                            note.record_filename,
                            FileUtils.convertFileToBytes(note.record_filename))) {
                        res = false;
                    }
                    Log.d(LOG_TAG, "start backup auido number " + position + " finished");
                    // position is incremented before the intent is built, so the statuses after
                    // uploads read 1 of N through N of N.
                    broadcastIntent = BackupReceiver.getIntentStatus(true, ++position, numberNotesWithAudio);
                    sendBroadcast(broadcastIntent);
                }
            }
        }else {
            Log.d(LOG_TAG , "2 notes audio vide");
        }

        Log.d(LOG_TAG, "start backup Audio finished");

        return res;
    }

    private boolean backupPhotos(List<ResponseNote> notes, int quality) {
        boolean res = true;
        int numberNotesWithPhoto = 0;
        if (notes != null) {
            for (ResponseNote NotePhototFiltre : notes) {
                numberNotesWithPhoto += NotePhototFiltre.hasPicture() ? 1 : 0;
            }
        }else {
            Log.d(LOG_TAG, "notes 2 photo vide");
        }
        Intent broadcastIntent;

        Log.d(LOG_TAG, "start backup Photos");
        if (numberNotesWithPhoto > 0) {
            broadcastIntent = BackupReceiver.getIntentStatus(false, 0, numberNotesWithPhoto);
            sendBroadcast(broadcastIntent);
        }

        byte[] buffer;

        int position = 0;
        if (notes != null) {
            // send each photo
            for (ResponseNote note : notes) {
                if (note.hasPicture()) {
                    Log.d(LOG_TAG, "start backup photo number " + position);
                    // The bytes are resized before the upload check, so each picture is still read
                    // and compressed after an earlier failure, even though sendPhoto is then not
                    // called.
                    buffer = resizePhoto(note.image_filename, quality);
                    // As with audio, one failed photo upload skips every later sendPhoto call and
                    // makes the method return false, while the progress still counts every photo.
                    if (!res || !mWebServiceHandler.sendPhoto(MyPISServicesExtFactory.getInstance().get_eventKey(),
                            User.getInstance().getEmail(),
                            note.id_note,
                            note.image_filename,
                            buffer)) {
                        res = false;
                    }
                    Log.d(LOG_TAG, "start backup photo number " + position + " finished with answer: " + res);
                    broadcastIntent = BackupReceiver.getIntentStatus(false, ++position, numberNotesWithPhoto);
                    sendBroadcast(broadcastIntent);

                }
            }
        }else {
            Log.d(LOG_TAG , "notes 2 photo vide");
        }



        Log.d(LOG_TAG, "start backup Photos finished");

        return res;
    }

    private byte[] resizePhoto(String uriPhoto, int maxSize) {
        int maxWidth = maxSize;
        // The height is capped at three fifths of the width limit, using integer division: 1024
        // gives 1024 by 614, 460 gives 460 by 276, and 320 gives 320 by 192.
        int maxHeight = maxSize * 3 / 5;

        return FileUtils.convertFileToBytesWithCompression(uriPhoto, maxWidth, maxHeight);
    }

    /**
     * MyBackupManager does not call this; it stops the service through Context.stopService with
     * its stored intent.
     */
    public void stopService() {
        stopSelf();
    }
}
