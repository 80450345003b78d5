package com.renvotia.palexpo.models.notes;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Writes the visit (NotesManager.save) off the UI thread, one request after the other.
 */
public class NotesIntentService extends IntentService {

    private static final String ACTION_SAVE = "com.renvotia.palexpo.models.notes.action.SAVE";

    public NotesIntentService() {
        super(NotesIntentService.class.getSimpleName());
    }

    public static void startActionSave(Context context) {
        Intent intent = new Intent(context, NotesIntentService.class);
        intent.setAction(ACTION_SAVE);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_SAVE.equals(intent.getAction())) {
            NotesManager.getInstance().save(getApplicationContext());
        }
    }
}
