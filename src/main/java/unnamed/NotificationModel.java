/*
 * Holds one notification's schedule, display flags, texts, images and linked session, converting
 * between Date fields and the "dd/MM/yyyy HH:mm:ss" text used in stored rows. Both constructors
 * first call reset so every field starts from a known sentinel, and the full constructor then
 * sends its date strings through parseDate. toContentValues turns the model back into a row keyed
 * by column name, formatting dates with the same pattern. isActiveNow checks the start/end window
 * against the current time for the configured app GMT setting.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotificationModel
{

    private String id;
    /**
     * Set from text by setStartDate; null when that text is empty or does not match the pattern.
     */
    private Date startDate;
    private Date endDate;
    private String beacons;
    private Date triggerDate;
    /**
     * Days before the notification may show again; -1 means unset.
     */
    private int delayDays;
    /**
     * NaN means no distance was given.
     */
    private double distance;
    private String localUrl;
    /**
     * Stored as FLAG_VUE 1 or 0.
     */
    private boolean viewed;
    private boolean displayed;
    private String title;
    private String localTitle;
    private String text;
    private String localText;
    private String image;
    private String localImage;
    private String expName;
    private String expType;
    private int expId;
    private String placeId;
    private String url1;
    private String url2;
    /**
     * Kept in memory only; toContentValues does not write it.
     */
    private int rowId;

    /**
     * Create an empty notification.
     */
    public NotificationModel()
    {
        // Leaves every field at its sentinel: null, false, -1 or NaN.
        this.reset();
    }


    /**
     * The arguments follow the stored row's columns in order; the date arguments arrive as text
     * and become null when empty or unparseable.
     */
    public NotificationModel(
            String notifId,
            String dhStart,
            String dhEnd,
            String listeBeacons,
            String declenchement,
            int delaisReaffich,
            double distNotif,
            String urlNotifLocal,
            boolean flagVue,
            boolean flagDisplay,
            String titreNotif,
            String titreLocal,
            String texteNotif,
            String texteLocal,
            String imgNotif,
            String imgLocal,
            String nameExpSess,
            String typeExpSess,
            int idExpSess,
            String idPlaceOd,
            String url1,
            String url2,
            int rowId
    )
    {
        this.reset();
        this.setId(notifId);
        this.setStartDate(dhStart);
        this.setEndDate(dhEnd);
        this.setBeacons(listeBeacons);
        // The trigger text has no string setter, so it is parsed here before being stored as a
        // Date.
        this.setTriggerDate(this.parseDate(declenchement));
        this.setDelayDays(delaisReaffich);
        this.setDistance(distNotif);
        this.setLocalUrl(urlNotifLocal);
        this.setViewed(flagVue);
        this.setDisplayed(flagDisplay);
        this.setTitle(titreNotif);
        this.setLocalTitle(titreLocal);
        this.setText(texteNotif);
        this.setLocalText(texteLocal);
        this.setImage(imgNotif);
        this.setLocalImage(imgLocal);
        this.setExpName(nameExpSess);
        this.setExpType(typeExpSess);
        this.setExpId(idExpSess);
        this.setPlaceId(idPlaceOd);
        this.setUrl1(url1);
        this.setUrl2(url2);
        this.setRowId(rowId);
    }

    /**
     * Returns null for a null date, otherwise text in the same pattern that parseDate reads, so
     * values round-trip between the model and the table.
     */
    private String formatDate(Date dt)
    {
        String r = null;

        if (dt == null)
            r = null;
        else
        {
            // A new formatter is made on each call, so no SimpleDateFormat, which is not
            // thread-safe, is shared.
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
            Date d = new Date();
            r = df.format(dt);
        }

        return r;
    }

    /**
     * Returns null for null or empty input and for text that does not match the pattern; a
     * mismatch only prints the stack trace.
     */
    private Date parseDate(String st)
    {
        Date d = null;

        new Date();

        if (st != null &&
                !st.contentEquals("") &&
                st.length() != 0)
        {
            SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());

            try {
                // SimpleDateFormat is lenient by default, so an out-of-range part such as day 32
                // rolls over into the next month instead of failing.
                d = ft.parse(st);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        return d;
    }

    /**
     * Both constructors call this before applying any argument, so fields the caller never sets
     * keep these sentinels.
     */
    private void reset()
    {
        this.setId((String)null);
        this.setStartDate((String)null);
        this.setEndDate((String)null);
        this.setBeacons(null);
        this.setTriggerDate((Date)null);
        this.setDelayDays(-1);
        this.setDistance(Double.NaN);
        this.setLocalUrl(null);
        this.setViewed(false);
        this.setDisplayed(false);;
        this.setTitle(null);
        this.setLocalTitle(null);
        this.setText(null);
        this.setLocalText(null);
        this.setImage(null);
        this.setLocalImage(null);
        this.setExpName(null);
        this.setExpType(null);
        this.setExpId(-1);
        this.setPlaceId(null);
        this.setUrl1(null);
        this.setUrl2(null);
        this.setRowId(-1);
    }

    public String getId() {
        return id;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setDelayDays(int delayDays) {
        this.delayDays = delayDays;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTriggerDate(Date triggerDate) {
        this.triggerDate = triggerDate;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }

    public void setExpId(int expId) {
        this.expId = expId;
    }

    /**
     * Takes text, not a Date, and stores parseDate's result, so getStartDate may return null even
     * after a non-null argument.
     */
    public void setStartDate(String startDate) {
        this.startDate = this.parseDate(startDate);
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public void setEndDate(String endDate) {
        this.endDate = this.parseDate(endDate);
    }

    public Date getTriggerDate() {
        return triggerDate;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public int getDelayDays() {
        return delayDays;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getDistance() {
        return distance;
    }

    public void setLocalTitle(String localTitle) {
        this.localTitle = localTitle;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setLocalText(String localText) {
        this.localText = localText;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Whitespace-only text is stored as null, so "   " and "" both end up as a null
     * IMAGE_NOTIF_LOCAL column.
     */
    public void setLocalImage(String localImage) {
        if (localImage != null) {
            if (localImage.trim().length() == 0 || localImage.trim().contentEquals("")) {
                this.localImage = null;
            } else {
                this.localImage = localImage;
            }
        } else {
            this.localImage = localImage;
        }
    }

    public String getLocalTitle() {
        return localTitle;
    }

    public void setExpName(String expName) {
        this.expName = expName;
    }

    public String getText() {
        return text;
    }

    public void setExpType(String expType) {
        this.expType = expType;
    }

    public String getLocalText() {
        return localText;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getImage() {
        return image;
    }

    public void setBeacons(String beacons) {
        this.beacons = beacons;
    }

    public String getLocalImage() {
        return localImage;
    }

    public void setUrl1(String url1) {
        this.url1 = url1;
    }

    public String getExpName() {
        return expName;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }

    public String getExpType() {
        return expType;
    }

    public int getExpId() {
        return expId;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getBeacons() {
        return beacons;
    }

    public String getUrl1() {
        return url1;
    }

    public String getUrl2() {
        return url2;
    }

    /**
     * Returns false unless both dates and the app settings exist; the current time comes from
     * DateTimeUtils for the app's GMT setting.
     */
    public boolean isActiveNow(Context context)
    {
        boolean r = false;

        Date c = new Date();
        PISCoreEngineSettings pceapp = PISCoreEngineSettings.getFromPreferences(context); //Settings
        if (getStartDate() != null && getEndDate() != null && pceapp != null && pceapp.get_appSettings() != null)
        {
            Date now = DateTimeUtils.currentDateIn(pceapp.get_appSettings().getAppGMT());
            // Both bounds are exclusive: a moment equal to the start or end date counts as
            // inactive.
            if (now.after(getStartDate()) && now.before(getEndDate()))
            {
                r = true;
            }
        }

        return r;
    }

    /**
     * Builds a row for insert or update; rowId is not included.
     */
    public ContentValues toContentValues()
    {
        ContentValues cv = new ContentValues();

        cv.put("id_notif", this.getId());

        // Null dates, beacons, trigger and local URL are left out rather than put as null, so an
        // update keeps those columns' existing values.
        if (this.getStartDate() != null)
            cv.put("DATEHH_DEBUT", this.formatDate(this.getStartDate()));

        if (this.getEndDate() != null)
            cv.put("DATEHH_FIN", this.formatDate(this.getEndDate()));

        if (this.getBeacons() != null)
            cv.put("LISTE_BEACONS", this.getBeacons());

        if (this.getTriggerDate() != null)
            cv.put("DECLENCHEMENT", this.formatDate(this.getTriggerDate()));

        // Sentinels pass through unchanged: an unset delay is stored as -1 and an unset distance
        // as NaN.
        cv.put("DELAIS_REAFFICH", this.getDelayDays());

        cv.put("DIST_NOTIF", this.getDistance());

        if (this.getLocalUrl() != null)
            cv.put("URL_NOTIF_LOCAL", this.getLocalUrl());

        // Booleans are stored as 1 or 0.
        cv.put("FLAG_VUE", this.isViewed() ? 1 : 0);
        cv.put("FLAG_DISPLAY", this.isDisplayed() ? 1 : 0);
        // From here on, null fields are put explicitly, so an update clears those columns.
        cv.put("TITRE_NOTIF", this.getTitle());
        cv.put("TITRE_NOTIF_LOCAL", this.getLocalTitle());
        cv.put("TEXTE_NOTIF", this.getText());
        cv.put("TEXT_NOTIF_LOCAL", this.getLocalText());
        cv.put("IMAGE_NOTIF", this.getImage());
        // Takes the value already normalised by setLocalImage, so blank text never reaches this
        // column.
        cv.put("IMAGE_NOTIF_LOCAL", this.getLocalImage());
        cv.put("NAME_EXP_SESS", this.getExpName());
        cv.put("TYPE_EXP_SESS", this.getExpType());
        cv.put("ID_EXP_SESS", this.getExpId());
        cv.put("ID_PLACEID", this.getPlaceId());
        cv.put("URL_NOTIF1", this.getUrl1());
        cv.put("URL_NOTIF2", this.getUrl2());

        return cv;
    }

}
