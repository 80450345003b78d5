package com.renvotia.palexpo.activities.base;

import de.greenrobot.event.EventBus;

/**
 * Base of the screens without the drawer. Registered on the EventBus (sticky) while started, so
 * the events posted by the detail screens reach the subclasses' onEvent methods.
 */
public abstract class BaseNoMenuActivity extends BaseActivity {

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
