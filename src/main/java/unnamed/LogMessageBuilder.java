/*
 * Fills bracketed placeholder tokens in a log message with live values: the event key from stored
 * core engine settings, the current position from PositionManager and the advertising id from
 * PISInfoPhoneFactory. init must store a context first; until then replacePlaceholders returns its
 * input unchanged. One shared instance holds that context.
 */
package unnamed;

import android.content.Context;

import com.renvotia.renvotia_android_sdk.Common.PhoneInfoTools.PISInfoPhoneFactory;
import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;

public class LogMessageBuilder {

    private static final LogMessageBuilder instance = new LogMessageBuilder();
    /**
     * Tokens searched for in messages; replacePlaceholders swaps ID_EVENT, POSITION and ID_AD,
     * while ID_NOTIF is left in the text by that method.
     */
    public static String ID_EVENT = "[ID_EVENT]";
    public static String POSITION = "[POSITION]";
    public static String ID_NOTIF = "[ID_NOTIF]";
    public static String ID_AD = "[ID_AD]";

    private Context context;

    // Private constructor prevents instantiation from other classes
    private LogMessageBuilder() {
    }

    public static LogMessageBuilder getInstance() {
        return instance;
    }

    public String replacePlaceholders(String message){
        if (getContext()!=null) {

            PISCoreEngineSettings pisCoreEngineSettings = PISCoreEngineSettings.getFromPreferences(getContext());
            // Null, empty or whitespace-only messages skip every replacement and come back as
            // given. The event key is trimmed before use, so a key of " E1 " turns
            // "evt=[ID_EVENT]" into "evt=E1".
            if (message!=null && message.trim().length()>0 && !message.isEmpty()) {
                // replaces all ids
                // checks if event id exists

                if (pisCoreEngineSettings != null && pisCoreEngineSettings.get_appSettings() != null
                        && pisCoreEngineSettings.get_appSettings().getEventKey() != null && pisCoreEngineSettings.get_appSettings().getEventKey().trim().length() > 0
                        && !pisCoreEngineSettings.get_appSettings().getEventKey().isEmpty())
                    message = message.replace(ID_EVENT, pisCoreEngineSettings.get_appSettings().getEventKey().trim());

                // Each source is used only when it is ready and non-empty; otherwise its token
                // stays in the message. The position is written as get_geoy, a comma, then
                // get_geox.
                if (PositionManager.getInstance().hasContext() && PositionManager.getInstance().getCurrentPosition() != null && !PositionManager.getInstance().getCurrentPosition().isEmpty())
                    message = message.replace(POSITION, PositionManager.getInstance().getCurrentPosition().get_geoy() + "," + PositionManager.getInstance().getCurrentPosition().get_geox());

                // The advertising id is inserted as returned, without trimming, and only once the
                // factory reports ready.
                if (PISInfoPhoneFactory.getInstance().isReady() && PISInfoPhoneFactory.getInstance().getAdvertisingId() != null && PISInfoPhoneFactory.getInstance().getAdvertisingId().trim().length() > 0 && !PISInfoPhoneFactory.getInstance().getAdvertisingId().isEmpty())
                    message = message.replace(ID_AD, PISInfoPhoneFactory.getInstance().getAdvertisingId());

            }
        }
        return message;
    }

    public void init(Context pContext) {
        setContext(pContext);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

}
