/*
 * Asks PISMapCollectExchangeIService, through an Intent, to send a navigation instruction for a
 * point of interest. init supplies the Context and reads the upload URL from MapEngineSettings.
 * sendSignActifInstruction then maps the object type to a text code and starts the service with
 * the URL, POI id and type as extras.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.MapEngine.Collect.PISMapCollectExchangeIService;
import com.renvotia.renvotia_android_sdk.MapEngine.Interface.PISInterfaceIDExchangeRow;

public class SignActifNavigator {
    private Context context;
    private String url;
    /**
     * Created when the class loads; the public constructor still allows other instances, each with
     * its own state.
     */
    private static SignActifNavigator instance = new SignActifNavigator();
    private static String TAG = SignActifNavigator.class.getSimpleName();
    private Intent intent=null;
    public SignActifNavigator() {
        setUrl((String) null);
        setContext(null);
    }

    public static SignActifNavigator getInstance() {
        return instance;
    }

    /**
     * The Context is always replaced, even by null. The URL is replaced only when the settings
     * give a non-blank value; otherwise the earlier URL stays, which is null after construction.
     */
    public void init(Context context) {
        setContext(context);
        if (getContext() != null) {
            MapEngineSettings yourMapEngineSettings = MapEngineSettings.load(getContext());
            if(yourMapEngineSettings!=null && yourMapEngineSettings.getSignActifSettings()!=null
                && yourMapEngineSettings.getSignActifSettings().getUrl()!=null
                && !yourMapEngineSettings.getSignActifSettings().getUrl().isEmpty()
                && !yourMapEngineSettings.getSignActifSettings().getUrl().trim().equals("")){
                setUrl(yourMapEngineSettings.getSignActifSettings().getUrl());
                Log.i("PI (intern)", TAG + ":Sign Actif Instruction Navigation initialized");

            }
        }
    }


    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Does nothing unless isReady holds. objType must not be null, since equals is called on it,
     * and any type not listed is sent as "UNKNOWN"; for example SESSION gives the TYPE_OBJ extra
     * "SESSION".
     */
    public void sendSignActifInstruction(String poiId, PISInterfaceIDExchangeRow.PISObj_Type objType){
        if(isReady()) {
            String str_objType = "UNKNOWN";
            if(objType.equals(PISInterfaceIDExchangeRow.PISObj_Type.EXHIBITOR)){
                str_objType = "EXHIBITOR";
            }else if(objType.equals(PISInterfaceIDExchangeRow.PISObj_Type.SESSION)){
                str_objType = "SESSION";
            }else if(objType.equals(PISInterfaceIDExchangeRow.PISObj_Type.BOOTH)){
                str_objType = "BOOTH";
            }else if(objType.equals(PISInterfaceIDExchangeRow.PISObj_Type.ROOM)){
                str_objType = "ROOM";
            }else if(objType.equals(PISInterfaceIDExchangeRow.PISObj_Type.SERVICE)){
                str_objType = "SERVICE";
            }else if(objType.equals(PISInterfaceIDExchangeRow.PISObj_Type.INFRASTRUCTURE)){
                str_objType = "INFRASTRUTURE";
            }else if(objType.equals(PISInterfaceIDExchangeRow.PISObj_Type.POI)){
                str_objType = "POI";
            }else if(objType.equals(PISInterfaceIDExchangeRow.PISObj_Type.SALLE)){
                str_objType = "SALLE";
            }
            Log.i("PI (intern)", TAG + ":send intent Sign Actif Instruction");
            // The Intent is kept in the intent field and replaced on each send. The service is
            // chosen by class, and the action string tells it what to do.
            intent = new Intent(getContext(), PISMapCollectExchangeIService.class)
                    .setAction("com.renvotia.renvotia_android_sdk.MapEngine.Collect.ACTION_SIGNACTIF_NAVIGATION_INSTRUCTION_SEND");
            intent.putExtra(
                    "com.renvotia.renvotia_android_sdk.MapEngine.Collect.UPLOAD_URL",
                    getUrl());
            intent.putExtra("com.renvotia.renvotia_android_sdk.MapEngine.Collect.ID_POI", poiId);
            intent.putExtra("com.renvotia.renvotia_android_sdk.MapEngine.Collect.TYPE_OBJ", str_objType);
            getContext().startService(intent);
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Needs both a Context, to start the service, and an upload URL, which init sets only from
     * non-blank settings.
     */
    public boolean isReady(){
        return getContext()!=null && getUrl()!=null;
    }

    /**
     * @return the context
     */
    public Context getContext() {
        return context;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

}
