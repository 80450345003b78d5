/*
 * Binds each NotificationModel in the list to a POI row view, reusing recycled rows. Rows whose
 * model reports itself active get an icon, a titled button and two id labels. Rows that are not
 * active are blanked. Tapping the icon notifies the map engine, records a click in tracking and
 * opens the model's local URL. Tapping the button only opens that URL. Both taps then hide the
 * shared PlaceLauncher panel.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvotia.renvotia_android_sdk.CoreEngine.Collect.PISCollectTrackingFactory;
import com.renvotia.renvotia_android_sdk.MapEngine.Interface.PISInterfaceIDExchangeRow;
import com.renvotia.renvotia_android_sdk.R;

import java.io.File;
import java.util.Comparator;
import java.util.List;

public class PoiListAdapter extends ArrayAdapter<NotificationModel>
{
    protected Activity activity = null;
    protected PlaceLauncher panel = null;
    protected LayoutInflater inflater;
    protected Context context = null;

    /**
     * Orders models by the natural ordering of their ids through compareTo, so any id used here
     * must be non-null.
     */
    protected Comparator<NotificationModel> nameComparator = new Comparator<NotificationModel>()
    {
        public int compareById(NotificationModel first, NotificationModel second)
        {
            return first.getId().compareTo(second.getId());
        }

        @Override
        public int compare(NotificationModel first, NotificationModel second)
        {
            return compareById(first, second);
        }
    };

    public PoiListAdapter(Context context, int resource, List<NotificationModel> list, Activity activity, PlaceLauncher panel)
    {
        super(context, resource, list);
        // The inflater comes from the construction context and is reused by every getView call.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.panel = panel;
    }

    // Loads a POI icon from the app's external pictures folder, or returns null if it is missing.
    public Bitmap loadIcon(final String icon)
    {
        // Builds the path by appending a fixed pictures subfolder and the icon name to the app's
        // external files directory. A missing file or a directory yields null instead of a decode
        // attempt.
        String path = activity.getApplicationContext().getExternalFilesDir(null)+ "/renvotia/exhibit/pictures/" + icon;
        File f = new File(path);
        Bitmap b = null;
        if(f.isFile() && f.exists())
        {
            b = BitmapFactory.decodeFile(f.getAbsolutePath());
        }
        return b;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // A null view means no recycled row is available, so a new row is inflated; otherwise the
        // old row is rebound below.
        if (view == null)
        {
            view = inflater.inflate(R.layout.pispoiitemview, null);
        }

        final NotificationModel md = super.getItem(position);
        if(md.isActiveNow(parent.getContext()))
        {
            // Active rows get full-width, content-height layout params on every bind, whether the
            // row is new or recycled.
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (md != null)
            {
                final TextView name = (TextView) view.findViewById(R.id.PISPOIItemNameTextView);
                final TextView time = (TextView) view.findViewById(R.id.PISPOIItemIdTextView);
                final ImageView icon = (ImageView) view.findViewById(R.id.PISPOIItemIconImageView);
                final Button bt = (Button) view.findViewById(R.id.PISPOIItemBt);

                // A null loadIcon() result clears the icon; a model without an image name shows
                // the layout's default icon.
                if (md.getImage() != null)
                {
                    icon.setImageBitmap(loadIcon(md.getImage()));
                }
                else
                {
                    icon.setImageResource(R.drawable.place_icon);
                }

                // The listener captures this row's model, so a recycled row gets a fresh listener
                // on each bind.
                icon.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(md.getLocalUrl()));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // The map engine singleton may be absent, so selection is reported only
                        // when an instance exists.
                        if(MapEngineController.getInstance() != null)
                        {
                            MapEngineController.getInstance().notifyObjectSelected(md.getId(), PISInterfaceIDExchangeRow.PISObj_Type.POI);
                        }
                        // The activity is started only if at least one default activity resolves
                        // the URL; otherwise startActivity would throw ActivityNotFoundException.
                        // The click is tracked only in that case.
                        if (getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0)
                        {
                            // Tracking is initialized with the application context right before
                            // each tracked click.
                            PISCollectTrackingFactory.getInstance().initialize(activity.getApplicationContext());
                            PISCollectTrackingFactory.getInstance().track(PISCollectTrackingFactory.PISAction.PISActionClick, PISCollectTrackingFactory.PISObject.PISObjectNull, "", PISCollectTrackingFactory.PISTarget.PISTargetPOI, md.getId());
                            getContext().startActivity(intent);
                        }

                        // The panel is hidden even when no activity could handle the URL.
                        panel.hide();
                    }
                });

                // The button shows the title, and both text views show the model id.
                bt.setText(md.getTitle());
                name.setText(md.getId());
                time.setText(String.valueOf(md.getId()));

                // Unlike the icon, the button neither notifies the map engine nor records tracking
                // before opening the URL.
                bt.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(md.getLocalUrl()));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0)
                        {
                            getContext().startActivity(intent);
                        }

                        panel.hide();
                    }
                });
            }
        }
        else
        {
            ((TextView) view.findViewById(R.id.PISPOIItemNameTextView)).setText("");
            ((TextView) view.findViewById(R.id.PISPOIItemIdTextView)).setText("");
            // Inactive rows are reset, including the default icon and null listeners, so text,
            // images and clicks from an earlier bind of a recycled view do not carry over.
            final ImageView icon = (ImageView) view.findViewById(R.id.PISPOIItemIconImageView);
            icon.setImageResource(R.drawable.place_icon);
            icon.setOnClickListener(null);
            final Button bt = (Button) view.findViewById(R.id.PISPOIItemBt);
            bt.setText("");
            bt.setOnClickListener(null);
        }

        return view;
    }
}
