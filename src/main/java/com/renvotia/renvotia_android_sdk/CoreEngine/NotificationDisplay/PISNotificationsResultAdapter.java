/*
 * Binds ScheduledNotification entries to list rows that can expand in place into a detail panel.
 * For each row, getView looks up the full NotificationItem in PISNotificationFactory by the
 * entry's id; the summary shows its local title and text with the trigger date, while the detail
 * panel prefers the non-blank title and text and shows the image, two links and an action button
 * only when their values are non-blank. Tapping the short text swaps the summary for the details,
 * and the close button swaps them back. Entries whose notification is not found get a placeholder
 * message instead.
 */
package com.renvotia.renvotia_android_sdk.CoreEngine.NotificationDisplay;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvotia.renvotia_android_sdk.CoreEngine.Notification.PISNotificationFactory;
import com.renvotia.renvotia_android_sdk.R;

import unnamed.FileTransfer;
import unnamed.NotificationItem;
import unnamed.ScheduledNotification;

public class PISNotificationsResultAdapter extends ArrayAdapter<ScheduledNotification> {

    private Context context = null;
    protected LayoutInflater inflater = null;

    /**
     * The resource id only reaches the ArrayAdapter base; getView below inflates its own row
     * layout and never uses it.
     */
    public PISNotificationsResultAdapter(Context context, int textViewResourceId) {
        super(context,textViewResourceId);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled view is reused as it is, so the branches below set or reset each view they
        // touch to avoid showing a previous item's state.
        if(convertView == null)
            convertView = inflater.inflate(R.layout.pis_notification_result_item,null);

        final ScheduledNotification item = super.getItem(position);

        final LinearLayout wrapper = (LinearLayout)convertView.findViewById(R.id.PISNotificationsResultItemWrapper);
        TextView titleTxt = (TextView)convertView.findViewById(R.id.PISNotificationResultItemTitleTextView);
        TextView dateTxt = (TextView)convertView.findViewById(R.id.PISNotificationResultItemDateTextView);
        TextView shortTextTxt = (TextView)convertView.findViewById(R.id.PISNotificationResultItemShortTextTextView);

        final ImageView notificationType = (ImageView)convertView.findViewById(R.id.PISNotificationResultItemTypeImageView);
        final LinearLayout typeLL = (LinearLayout) convertView.findViewById(R.id.PISNotificationResultItemTypeLinearLayout);

        final LinearLayout detailsWrapper = (LinearLayout)convertView.findViewById(R.id.PISNotificationsDetailsWrapper);
        TextView notificationTitle = (TextView)convertView.findViewById(R.id.PISNotificationDetailsTitleTextView);
        TextView dateTxtDetails = (TextView)convertView.findViewById(R.id.PISNotificationDetailsDateTextView);
        final ImageView notificationImage = (ImageView)convertView.findViewById(R.id.PISNotificationDetailsImageImageView);
        TextView notificationText = (TextView)convertView.findViewById(R.id.PISNotificationDetailsTextTextView);

        ImageView actionImg = (ImageView)convertView.findViewById(R.id.PISNotificationDetailsActionImageView);

        TextView url1Txt = (TextView)convertView.findViewById(R.id.PISNotificationDetailsUrl1TextView);
        TextView url2Txt = (TextView)convertView.findViewById(R.id.PISNotificationDetailsUrl2TextView);

        ImageView closeImg = (ImageView)convertView.findViewById(R.id.PISNotificationDetailsCloseImageView);

        // Each bind starts collapsed, so a recycled row that was showing details opens on the
        // summary.
        wrapper.setVisibility(View.VISIBLE);
        detailsWrapper.setVisibility(View.GONE);

        if(item != null) {

            // Display data comes from the factory rather than from the scheduled entry, which
            // supplies only the id and the trigger date.
            final NotificationItem notification = PISNotificationFactory.getInstance().getNotificationById(item.getNotifId());

            if(notification!=null){

                titleTxt.setText(notification.getTitleLocal());
                dateTxt.setText(item.formatShortDate(item.getTriggerDate()));
                shortTextTxt.setText(notification.getTextLocal());
                // Expands the row within the same list cell by hiding the summary and showing the
                // detail panel.
                shortTextTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        wrapper.setVisibility(View.GONE);
                        detailsWrapper.setVisibility(View.VISIBLE);
                    }
                });

                Log.i("TEST", notification.getType());

                // Type TIME_EVENT selects the flash-info picto and tray colour, any other type the
                // geo-notification look; getType must not be null, since equals is called on it.
                if (notification.getType().equals("TIME_EVENT")) // TIME_EVENT
                {
                    notificationType.setBackgroundResource(R.drawable.pis_picto_flashinfo);
                    typeLL.setBackgroundResource(R.color.pis_notification_cell_timeevent_tray_color);
                } else {
                    notificationType.setBackgroundResource(R.drawable.pis_picto_geonotif);
                    typeLL.setBackgroundResource(R.color.pis_notification_cell_geonotif_tray_color);
                }

                // The detail title uses getTitle when it has non-whitespace text, else
                // getTitleLocal; a title of three spaces, for example, falls back to the local
                // title.
                if(notification.getTitle()!=null) {
                    if (notification.getTitle().trim().length() > 0) {
                        notificationTitle.setText(notification.getTitle());
                    }else{
                        notificationTitle.setText(notification.getTitleLocal());
                    }
                }else{
                    notificationTitle.setText(notification.getTitleLocal());
                }

                dateTxtDetails.setText(item.formatShortDate(item.getTriggerDate()));


                // Same blank check as the title, falling back from getText to getTextLocal.
                if(notification.getText()!=null) {
                    if (notification.getText().trim().length() > 0) {
                        notificationText.setText(notification.getText());
                    }else{
                        notificationText.setText(notification.getTextLocal());
                    }
                }else{
                    notificationText.setText(notification.getTextLocal());
                }

                // The image view is hidden unless the image value is non-blank; Glide then loads
                // the trimmed value and center-crops it into the view.
                if(notification.getImage()!=null){

                    if(notification.getImage().trim().length() > 0){
                        notificationImage.setVisibility(View.VISIBLE);
                        Glide.with(getContext())
                                .load(notification.getImage().trim())
                                .centerCrop()
                                .into(notificationImage);
                    }else{
                        notificationImage.setVisibility(View.GONE);
                    }
                }else{
                    notificationImage.setVisibility(View.GONE);
                }

                if(notification.getUrl1()!=null) {

                    if (notification.getUrl1().trim().length() > 0) {
                        url1Txt.setVisibility(View.VISIBLE);
                        url1Txt.setText(notification.getUrl1());

                        url1Txt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (notification.getUrl1().startsWith("http://") || notification.getUrl1().startsWith("https://")) {
                                    FileTransfer.openInBrowser(getContext(), notification.getUrl1());
                                } else {
                                    FileTransfer.openInBrowser(getContext(), "http://" + notification.getUrl1());
                                }
                            }
                        });
                    } else {
                        url1Txt.setOnClickListener(null);
                        url1Txt.setVisibility(View.GONE);
                    }
                } else{
                    url1Txt.setOnClickListener(null);
                    url1Txt.setVisibility(View.GONE);
                }

                // Link 2 follows the same show, prefix and reset rules as link 1.
                if(notification.getUrl2()!=null){

                    if (notification.getUrl2().trim().length() > 0) {
                        url2Txt.setVisibility(View.VISIBLE);
                        url2Txt.setText(notification.getUrl2());

                        url2Txt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (notification.getUrl2().startsWith("http://") || notification.getUrl2().startsWith("https://")) {
                                    FileTransfer.openInBrowser(getContext(), notification.getUrl2());
                                } else {
                                    FileTransfer.openInBrowser(getContext(), "http://" + notification.getUrl2());
                                }
                            }
                        });
                    } else {
                        url2Txt.setOnClickListener(null);
                        url2Txt.setVisibility(View.GONE);
                    }

                } else{
                    url2Txt.setOnClickListener(null);
                    url2Txt.setVisibility(View.GONE);
                }

                // The action button appears only for a non-blank local URL, and its handler is
                // cleared otherwise.
                if(notification.getLocalUrl()!=null){

                    if(notification.getLocalUrl().trim().length() > 0) {
                        actionImg.setVisibility(View.VISIBLE);
                        actionImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The local URL is parsed exactly as stored and opened with
                                // ACTION_VIEW and the BROWSABLE category. Nothing happens if
                                // no activity can handle it.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(notification.getLocalUrl()))
                                        .addCategory(Intent.CATEGORY_BROWSABLE);
                                try {
                                    getContext().startActivity(browserIntent);
                                } catch (ActivityNotFoundException e) {
                                    Log.w("PISNotifications", "No activity for local URL", e);
                                }
                            }
                        });
                    }else{
                        actionImg.setOnClickListener(null);
                        actionImg.setVisibility(View.GONE);
                    }
                }else{
                    actionImg.setOnClickListener(null);
                    actionImg.setVisibility(View.GONE);
                }

                // Collapses back to the summary; set again on every bind that has data.
                closeImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        wrapper.setVisibility(View.VISIBLE);
                        detailsWrapper.setVisibility(View.GONE);
                    }
                });


            } else {
                // No NotificationItem for this id: title and short text show the no-data string,
                // and the short-text click is cleared so the detail panel cannot be opened from
                // this row.
                titleTxt.setText(getContext().getString(R.string.PISNotificationResultItemTitleNoDataMessage));
                // Uses formatDate here, where rows with data use formatShortDate.
                dateTxt.setText(item.formatDate(item.getTriggerDate()));
                shortTextTxt.setText(getContext().getString(R.string.PISNotificationResultItemTitleNoDataMessage));
                shortTextTxt.setOnClickListener(null);

                // notification is null in this branch, so the geo-notification picto and colour
                // are the ones applied.
                if (notification != null && notification.getType().equals("TIME_EVENT")) // TIME_EVENT
                {
                    notificationType.setBackgroundResource(R.drawable.pis_picto_flashinfo);
                    typeLL.setBackgroundResource(R.color.pis_notification_cell_timeevent_tray_color);
                } else {
                    notificationType.setBackgroundResource(R.drawable.pis_picto_geonotif);
                    typeLL.setBackgroundResource(R.color.pis_notification_cell_geonotif_tray_color);
                }
            }
        }

        // A null item leaves the row with only the collapsed state applied.
        return convertView;

    }


}
