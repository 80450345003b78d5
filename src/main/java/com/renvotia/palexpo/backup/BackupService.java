/*
 * Runs one backup per incoming intent on the IntentService worker thread: it snapshots the user's
 * notes, visit lists and news, uploads them in one call, then optionally uploads each note's audio
 * and a resized photo. Progress leaves only through broadcasts built by BackupReceiver: started
 * first, then status messages around each upload, then finished with per-kind success flags, or
 * aborted if the data save returned null. The note list in the server response, not the local
 * notes, decides which audio and photo files are sent.
 */
package com.renvotia.palexpo.backup;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.pixplicity.easyprefs.library.Prefs;
import com.renvotia.palexpo.backup.io.WebServiceHandler;
import com.renvotia.palexpo.backup.io.models.output.ResponseData;
import com.renvotia.palexpo.backup.io.models.output.ResponseNote;
import com.renvotia.palexpo.models.user.News;
import com.renvotia.palexpo.models.user.Note;
import com.renvotia.palexpo.models.user.User;
import com.renvotia.palexpo.utils.FileUtils;
import com.renvotia.renvotia_android_sdk.External.MyPISServicesExtFactory;

public class BackupService extends IntentService{

    public static final String PREFS_DATE_LAST_BACKUP = "prefsLastBackup";

    /**
     * Created anew for each handled intent in onHandleIntent; backupAudio and backupPhotos use it,
     * so they may run only after that assignment.
     */
    WebServiceHandler mWebServiceHandler;

    public static final String PARAM_IN_BACKUP_AUDIO = "audio";
    public static final String PARAM_IN_BACKUP_PHOTO = "photo";
    public static final String PARAM_IN_BACKUP_PHOTO_QUALITY = "quality";

    private static final String LOG_TAG = BackupService.class.getSimpleName();

    public BackupService() {
        super(BackupService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Intent broadcastIntent;

        // When extras are absent, audio is on, photos are off and the smallest photo quality is
        // used.
        boolean backupAudio = intent.getBooleanExtra(PARAM_IN_BACKUP_AUDIO, true);
        boolean backupPhotos = intent.getBooleanExtra(PARAM_IN_BACKUP_PHOTO, false);
        int photoQuality = intent.getIntExtra(PARAM_IN_BACKUP_PHOTO_QUALITY, BackupManager.PHOTO_QUALITY_SMALL);

        // Copied into arrays before any network work, so the upload sends a fixed snapshot of the
        // user's lists.
        Note[] notes = User.getInstance().getNotes().toArray(new Note[0]);
        Note[] exhibitorsVisit = User.getInstance().getExhibitorsOnMyVisit().toArray(new Note[0]);
        Note[] sessionsVisit = User.getInstance().getSessionsOnMyVisit().toArray(new Note[0]);
        News[] newsVisit = User.getInstance().getNews().toArray(new News[0]);

        // Sent first because the manager builds its notification on this event, and every later
        // status event updates that notification.
        broadcastIntent = BackupReceiver.getIntentStarted();
        sendBroadcast(broadcastIntent);

        mWebServiceHandler = new WebServiceHandler(getApplicationContext());


        ResponseData response;

        Log.d(LOG_TAG, "Start backup !!");
        Log.d(LOG_TAG, "backup data");
        response = mWebServiceHandler.saveBackup(MyPISServicesExtFactory.getInstance().get_eventKey(), User.getInstance().getEmail(), User.getInstance().getIdVisitCard(), User.getInstance().getId(), notes, exhibitorsVisit, sessionsVisit, newsVisit);

        // A null response means the data save failed; no audio or photo is uploaded and only the
        // aborted broadcast goes out.
        if(response!=null) {
            Prefs.putString(PREFS_DATE_LAST_BACKUP, response.date);

            Log.d(LOG_TAG, "backup data finished");

            boolean backupAudioSuccessful=true;
            boolean backupPhotoSuccessful=true;

            // A kind that is not requested stays true, so the finished broadcast reports it as
            // successful.
            if (backupAudio)
                backupAudioSuccessful = backupAudio(response.backups_visit.notes);

            if (backupPhotos)
                backupPhotoSuccessful = backupPhotos(response.backups_visit.notes, photoQuality);

            broadcastIntent = BackupReceiver.getIntentFinished(backupAudioSuccessful, backupPhotoSuccessful);
            sendBroadcast(broadcastIntent);
        }else{
            broadcastIntent = BackupReceiver.getIntentAborted();
            sendBroadcast(broadcastIntent);
        }

        Log.d(LOG_TAG, "backup finished");

    }

    /**
     * Makes two passes over the server's notes: the first counts those with audio so progress has
     * a total, the second uploads each one and broadcasts current of total after it. For 3 audio
     * notes the statuses are 0/3, 1/3, 2/3, 3/3. Because of the && short circuit, once an upload
     * fails later notes skip sendAudio but their status is still broadcast, and the method returns
     * false.
     */
    private boolean backupAudio(ResponseNote[] notes){

        int number = 0;
        boolean success = true;

        if(notes!=null) {
            for (ResponseNote n : notes) {
                if (n.hasAudio()) {
                    number++;
                }
            }
        }else{
            Log.d(LOG_TAG, "notes audio vide");
        }

        Log.d(LOG_TAG, "start backup Audio");
        Intent i;

        // With no audio notes, no opening status is broadcast for this kind.
        if(number>0) {
            i = BackupReceiver.getIntentStatus(true, 0, number);
            sendBroadcast(i);
        }

        int current = 0;
        if(notes!=null) {
            for (ResponseNote note : notes) {
                if (note.hasAudio()) {
                    Log.d(LOG_TAG, "start backup audio number " + current);
                    success = success && mWebServiceHandler.sendAudio(MyPISServicesExtFactory.getInstance().get_eventKey(), User.getInstance().getEmail(), note.id_note, note.lien_audio, FileUtils.convertFileToBytes(note.lien_audio));
                    Log.d(LOG_TAG, "start backup auido number " + current + " finished");
                    current++;
                    i = BackupReceiver.getIntentStatus(true, current, number);
                    sendBroadcast(i);
                }
            }
        }else{
            Log.d(LOG_TAG, "2 notes audio vide");
        }

        Log.d(LOG_TAG, "start backup Audio finished");
        return success;
    }

    /**
     * Same two-pass scheme as backupAudio, with notes counted by hasPicture and each image
     * compressed before upload; the status broadcasts carry false to mark photo progress.
     */
    private boolean backupPhotos(ResponseNote[] notes, int quality){
        int number = 0;
        boolean success = true;

        if(notes!=null) {
            for (ResponseNote n : notes) {
                if(n.hasPicture()){
                    number++;
                }
            }
        }else {
            Log.d(LOG_TAG, "notes 2 photo vide");
        }

        Log.d(LOG_TAG, "start backup Photos");
        Intent i;

        if(number>0) {
            i = BackupReceiver.getIntentStatus(false, 0, number);
            sendBroadcast(i);
        }

        int current = 0;
        if(notes!=null) {
            for (ResponseNote note : notes) {
                if (note.hasPicture()) {
                    Log.d(LOG_TAG, "start backup photo number " + current);
                    byte[] data = resizePhoto(note.lien_image, quality);
                    success = success && mWebServiceHandler.sendPhoto(MyPISServicesExtFactory.getInstance().get_eventKey(), User.getInstance().getEmail(), note.id_note, note.lien_image, data);
                    Log.d(LOG_TAG, "start backup photo number " + current + " finished with answer: " + success);
                    current++;
                    i = BackupReceiver.getIntentStatus(false, current, number);
                    sendBroadcast(i);
                }
            }
        }else{
            Log.d(LOG_TAG, "notes 2 photo vide");
        }

        Log.d(LOG_TAG, "start backup Photos finished");
        return success;
    }

    private byte[] resizePhoto(String filePath, int quality){

        // height is three fifths of the width
        int w = quality;
        // With PHOTO_QUALITY_MEDIUM 460 this gives 460 by 276, since 460*3=1380 and 1380/5=276;
        // integer division truncates, so 1024 gives 614.
        int h = quality * 3 / 5;

        return FileUtils.convertFileToBytesWithCompression(filePath, w, h);
    }

    /**
     * Stops this instance from within; an IntentService also stops itself once its queue of
     * intents is empty.
     */
    public void stopService(){
        stopSelf();
    }
}
