/*
 * Wraps an IndexDataLoader for notification-based search. The single instance, built in a static
 * initialiser, does nothing until init receives a non-null Context; init then builds the loader
 * from the exhibit and app database helpers. search, reset and getTypes test the stored context
 * and otherwise return empty results or do nothing. getTypes reduces the loader's currently active
 * entries to name/value pairs keyed by place id.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

public class SearchIndexManager {
    private static SearchIndexManager getInstance;
    private Context context;
    private ExhibitDatabaseHelper typeDescHelper;
    private AppDatabase resourceCache;
    private IndexDataLoader indexLoader;

    static{
        getInstance = new SearchIndexManager();
    }

    private SearchIndexManager(){
        context = null;
        typeDescHelper = null;
        resourceCache = null;
        indexLoader = null;
    }

    public static SearchIndexManager getInstance(){
        return getInstance;
    }

    public ArrayList<NotificationModel> search(final String lookup){
        ArrayList<NotificationModel> result = new ArrayList<NotificationModel>();

        if(context != null && lookup != null){
            // A null from the loader is replaced by an empty list below, so callers always get a
            // list.
            result = indexLoader.search(lookup,context);
        }

        if(result == null ){
            result = new ArrayList<>();
        }

        return result;
    }

    public void init(Context context){
        // A null context leaves all fields as they were, including null from the constructor.
        if(context != null){
            this.context = context;
            typeDescHelper = ExhibitDatabaseHelper.getInstance(context);
            resourceCache = AppDatabase.getInstance(context);
            indexLoader = new IndexDataLoader(typeDescHelper,resourceCache);
        }
    }

    public void reset(){
        if(context != null){
            indexLoader.reset();
        }
    }

    /**
     * Each active entry becomes a pair of its place id and its local image, or the default path
     * when it has none. When an equal pair (by NameValuePair's equals) is already listed, the new
     * one is not added and the listed pair's value switches to the default image.
     */
    public ArrayList<NameValuePair> getTypes(){
        ArrayList<NameValuePair> res = new ArrayList<>();

        if(context != null){
            ArrayList<NotificationModel> con = indexLoader.getAll();

            if(con != null){

                for(int i = 0 ; i < con.size() ;i++){

                    if(con.get(i).isActiveNow(context)){

                        NameValuePair pair = new NameValuePair();

                        pair.setName(con.get(i).getPlaceId());


                        if(con.get(i).getLocalImage() != null){
                            pair.setValue(con.get(i).getLocalImage());
                        }else{
                            pair.setValue("/poi/default_poi.png");
                        }

                        if(res.contains(pair)){
                            NameValuePair listedPair = res.get(res.indexOf(pair));
                            listedPair.setValue("/poi/default_poi.png");

                        }else{
                            res.add(pair);
                        }
                    }
                }
            }
        }

        return res;
    }
}
