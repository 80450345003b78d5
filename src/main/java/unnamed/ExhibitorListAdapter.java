/*
 * Shows a list of StandExhibitor entries as rows whose button carries the exhibitor name, and can
 * sort them by name with a fixed comparator. A button click runs on the activity's UI thread and
 * builds the exhibitor URL. It tells the MapEngineController singleton, when present, which
 * exhibitor was picked. Only if some installed activity can view that URL does it send click
 * tracking and open it. The supplied PlaceLauncher is hidden after every click, whether or not
 * anything opened.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.renvotia.renvotia_android_sdk.CoreEngine.Collect.PISCollectTrackingFactory;
import com.renvotia.renvotia_android_sdk.MapEngine.Interface.PISInterfaceIDExchangeRow;
import com.renvotia.renvotia_android_sdk.R;

import java.util.Comparator;
import java.util.List;

public class ExhibitorListAdapter extends ArrayAdapter<StandExhibitor> {

    protected LayoutInflater inflater;
    protected Activity activity = null;
    protected PlaceLauncher controller = null;
    protected Context context = null;

    /**
     * Plain String.compareTo ordering is case-sensitive: "Zoo" sorts before "apple" because
     * uppercase letters have lower code points. Both names must be non-null.
     */
    protected Comparator<StandExhibitor> nameComparator = new Comparator<StandExhibitor>() {
        public int compareByName(StandExhibitor lhs, StandExhibitor rhs) {
            return lhs.getName().compareTo(rhs.getName());
        }

        @Override
        public int compare(StandExhibitor lhs, StandExhibitor rhs) {
            return compareByName(lhs, rhs);
        }
    };

    /**
     * The list becomes ArrayAdapter's backing data. The activity is kept for UI-thread posting and
     * its application context, and the controller is kept for hiding after a click.
     */
    public ExhibitorListAdapter(Context context, int resource, List<StandExhibitor> objects, Activity activity, PlaceLauncher controller )
    {
        super(context, resource, objects);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.controller = controller;
    }

    public void sortByName(){
        // ArrayAdapter.sort reorders the backing list in place and refreshes the list when change
        // notification is on.
        super.sort(nameComparator);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if ( convertView == null){
            // Inflating with a null parent means the layout root's own layout parameters are not
            // applied.
            convertView = inflater.inflate(R.layout.pisexhibitoritemview, null);
        }

        final StandExhibitor exhibitor = super.getItem(position);
        // A null entry returns the row as given, so a recycled row keeps what it last showed.
        if ( exhibitor != null ){

            // GUI IDs of the layout view
            TextView nameView = (TextView) convertView.findViewById(R.id.PISExhibitorItemNameTextView);
            TextView idView = (TextView) convertView.findViewById(R.id.PISExhibitorItemIdTextView);
            Button bt = (Button) convertView.findViewById(R.id.PISExhibitorItemBt);

            bt.setText(exhibitor.getName());
            // The name and id fields are cleared and hidden, so the button text alone identifies
            // the row.
            nameView.setText("");
            idView.setText("");

            nameView.setVisibility(View.GONE);
            idView.setVisibility(View.GONE);

            // Clicking the button opens the exhibitor's URL and sends tracking when an app can handle it
            bt.setClickable( true );
            Log.i("TEST","click initialized for "+exhibitor.getName());
            // A new listener is set on each bind, so a recycled row's button always acts on the
            // exhibitor now in it.
            bt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.i("TEST","click on before run " + exhibitor.buildUrl(getContext().getApplicationContext()));
                        // onClick already runs on the UI thread, so runOnUiThread executes the
                        // runnable immediately.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("TEST","click on " + exhibitor.buildUrl(getContext().getApplicationContext()));
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(exhibitor.buildUrl(getContext().getApplicationContext())));
                                i.addCategory(Intent.CATEGORY_BROWSABLE);
                                // The new-task flag lets startActivity work from getContext(),
                                // which need not be an Activity.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                final PackageManager packageManager = getContext().getPackageManager();
                                // Only activities declaring the default category match. An empty
                                // list means startActivity would throw ActivityNotFoundException,
                                // which the size check below avoids.
                                List<ResolveInfo> list = packageManager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
                                // The map is told of the selection even when the URL cannot be
                                // opened.
                                if(MapEngineController.getInstance() != null) {
                                    MapEngineController.getInstance().notifyObjectSelected(
                                            exhibitor.getIdString(activity.getApplicationContext()),
                                            PISInterfaceIDExchangeRow.PISObj_Type.EXHIBITOR);
                                }
                                if (list.size() > 0) {
                                    PISCollectTrackingFactory.getInstance().initialize(activity.getApplicationContext());
                                    // Send tracking
                                    PISCollectTrackingFactory.getInstance().track(
                                            com.renvotia.renvotia_android_sdk.CoreEngine.Collect.PISCollectTrackingFactory.PISAction.PISActionClick,
                                            com.renvotia.renvotia_android_sdk.CoreEngine.Collect.PISCollectTrackingFactory.PISObject.PISObjectExhibitor,
                                            String.valueOf(exhibitor.getId()),
                                            com.renvotia.renvotia_android_sdk.CoreEngine.Collect.PISCollectTrackingFactory.PISTarget.PISTargetMap,
                                            "");
                                    getContext().startActivity(i);
                                }
                                controller.hide();
                            }
                        });

                    }

            });
        }


        return convertView;
    }
}
