/*
 * Carries one notification's texts, titles, action and url values, each with a default variant,
 * plus a trigger date, id and lang, as a Parcelable value. Instances come from a NotificationItem,
 * from another instance or from a Parcel. The trigger Date is not parcelled directly:
 * writeToParcel turns it into a "dd/MM/yyyy HH:mm:ss" string through formatDeclenchement, and the
 * Parcel constructor turns it back through parseDeclenchement. The pattern in those two helpers
 * and the field order in writeToParcel and the Parcel constructor must stay matched.
 */
package com.renvotia.renvotia_android_sdk.External.Models.bo;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.NotificationItem;

public class PISNotificationExt implements Parcelable
{
    private String actionNotifLocal;
    private String actionNotifLocal_default;
    /**
     * The only Date field. It crosses a Parcel as a formatted string with second precision, so any
     * milliseconds are lost on the way.
     */
    private Date declenchement;
    private String idNotif;
    private String titreNotifLocal;
    private String titreNotifLocal_default;
    private String textNotifLocal;
    private String textNotifLocal_default;
    private String titreNotif;
    private String titreNotif_default;
    private String textNotif;
    private String textNotif_default;
    private String urlNotif1;
    private String urlNotif1_default;
    private String urlNotif2;
    private String urlNotif2_default;
    private String lang;

    public PISNotificationExt()
    {
        resetFields();
    }

    /**
     * Copies all seventeen fields, and from is dereferenced without a check, so it must be
     * non-null. The Date is the same object as in the source, so mutating it through one instance
     * changes the other.
     */
    public PISNotificationExt(final PISNotificationExt from)
    {
        this.resetFields();

        this.actionNotifLocal = from.get_actionNotifLocal();
        this.actionNotifLocal_default = from.get_actionNotifLocal_default();
        this.declenchement = from.get_declenchement();
        this.idNotif = from.get_idNotif();
        this.textNotif = from.get_textNotif();
        this.textNotif_default = from.get_textNotif_default();
        this.textNotifLocal = from.get_textNotifLocal();
        this.textNotifLocal_default = from.get_textNotifLocal_default();
        this.titreNotif = from.get_titreNotif();
        this.titreNotif_default = from.get_titreNotif_default();
        this.titreNotifLocal = from.get_titreNotifLocal();
        this.titreNotifLocal_default = from.get_titreNotifLocal_default();
        this.urlNotif1 = from.get_urlNotif1();
        this.urlNotif1_default = from.get_urlNotif1_default();
        this.urlNotif2 = from.get_urlNotif2();
        this.urlNotif2_default = from.get_urlNotif2_default();
        this.lang = from.get_lang();
    }

    /**
     * Maps one NotificationItem getter to each field and assigns all seventeen, so resetFields is
     * not needed here. lang is filled from getAdvId.
     */
    public PISNotificationExt(NotificationItem from)
    {
        set_actionNotifLocal(from.getLocalUrl());
        set_actionNotifLocal_default(from.getLocalUrlDefault());
        set_declenchement(from.getTriggerDate());
        set_idNotif(from.getNotifId());
        set_textNotif(from.getText());
        set_textNotif_default(from.getTextDefault());
        set_textNotifLocal(from.getTextLocal());
        set_textNotifLocal_default(from.getTextLocalDefault());
        set_titreNotif(from.getTitle());
        set_titreNotif_default(from.getTitleDefault());
        set_titreNotifLocal(from.getTitleLocal());
        set_titreNotifLocal_default(from.getTitleLocalDefault());
        set_urlNotif1(from.getUrl1());
        set_urlNotif1_default(from.getUrl1Default());
        set_urlNotif2(from.getUrl2());
        set_urlNotif2_default(from.getUrl2Default());
        set_lang(from.getAdvId());
    }

    /**
     * Reads seventeen strings in the order writeToParcel writes them. The third is the formatted
     * trigger date, which parseDeclenchement turns back into a Date or null.
     */
    public PISNotificationExt(Parcel in)
    {
        resetFields();

        this.set_actionNotifLocal(in.readString());
        this.set_actionNotifLocal_default(in.readString());
        this.set_declenchement(parseDeclenchement(in.readString()));
        this.set_idNotif(in.readString());
        this.set_textNotif(in.readString());
        this.set_textNotif_default(in.readString());
        this.set_textNotifLocal(in.readString());
        this.set_textNotifLocal_default(in.readString());
        this.set_titreNotif(in.readString());
        this.set_titreNotif_default(in.readString());
        this.set_titreNotifLocal(in.readString());
        this.set_titreNotifLocal_default(in.readString());
        this.set_urlNotif1(in.readString());
        this.set_urlNotif1_default(in.readString());
        this.set_urlNotif2(in.readString());
        this.set_urlNotif2_default(in.readString());
        this.set_lang(in.readString());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes seventeen strings, with the date formatted first. A null date becomes a null string,
     * readString hands that back as null, and parseDeclenchement returns null again, so an absent
     * date round-trips as absent.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        //format custom de la date
        String dd_f = this.formatDeclenchement(this.get_declenchement());

        dest.writeString(get_actionNotifLocal());
        dest.writeString(get_actionNotifLocal_default());
        // Third slot, matching the third readString in the Parcel constructor.
        dest.writeString(dd_f);
        dest.writeString(get_idNotif());
        dest.writeString(get_textNotif());
        dest.writeString(get_textNotif_default());
        dest.writeString(get_textNotifLocal());
        dest.writeString(get_textNotifLocal_default());
        dest.writeString(get_titreNotif());
        dest.writeString(get_titreNotif_default());
        dest.writeString(get_titreNotifLocal());
        dest.writeString(get_titreNotifLocal_default());
        dest.writeString(get_urlNotif1());
        dest.writeString(get_urlNotif1_default());
        dest.writeString(get_urlNotif2());
        dest.writeString(get_urlNotif2_default());
        dest.writeString(get_lang());
    }

    /**
     * Looked up by Android under this exact static name when unparcelling. newArray only allocates
     * null slots.
     */
    public static final Parcelable.Creator<PISNotificationExt> CREATOR = new Parcelable.Creator<PISNotificationExt>()
    {
        @Override
        public PISNotificationExt createFromParcel(Parcel in)
        {
            return new PISNotificationExt(in);
        }

        @Override
        public PISNotificationExt[] newArray(int size)
        {
            return new PISNotificationExt[size];
        }
    };

    // ------------------------------------------------------------------------------------------
    // CUSTOM PARCEL METHODES
    // ------------------------------------------------------------------------------------------
    private String formatDeclenchement(Date dd)
    {
        // Returns null for a null date. Otherwise it gives two-digit day and month, four-digit
        // year and a 24-hour time to the second in the default time zone: a time of 15:04:05.750
        // on the 9th of month 1 yields "09/01/<year> 15:04:05", dropping the 750 ms.
        String r = null;

        //format custom de la date
        if (dd == null)
        {
            r = null;
        }
        else
        {
            // A new formatter on each call, because SimpleDateFormat is not thread-safe and a
            // shared instance would need locking.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
            Date dd_date = new Date();
            dd_date = dd;

            r = sdf.format(dd_date);
        }

        return r;
    }

    private Date parseDeclenchement(String dd)
    {
        Date r = null;

        // Null or empty input yields null without attempting a parse.
        if (dd == null || dd.contentEquals("") || dd.length() == 0)
        {
            r = null;
        }
        else
        {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());

            try
            {
                // The default parser is lenient, so an out-of-range day rolls into the next month
                // instead of failing. On ParseException the trace is printed and r stays null, so
                // a bad string gives a null date rather than an exception to the caller.
                r = (Date) sdf.parse(dd);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }

        return r;
    }
    // ------------------------------------------------------------------------------------------

    public String getDateTime()
    {
        // Formats the current time, not declenchement, with the same pattern as the parcel string.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        Date dd = new Date();
        dd = new Date();

        return sdf.format(dd);
    }

    public String get_actionNotifLocal()
    {
        return actionNotifLocal;
    }

    public String get_actionNotifLocal_default()
    {
        return actionNotifLocal_default;
    }

    public Date get_declenchement()
    {
        return declenchement;
    }

    public String get_idNotif()
    {
        return idNotif;
    }

    public String get_lang()
    {
        return lang;
    }

    public String get_textNotif()
    {
        return textNotif;
    }

    public String get_textNotifLocal()
    {
        return textNotifLocal;
    }

    public String get_textNotifLocal_default()
    {
        return textNotifLocal_default;
    }

    public String get_textNotif_default()
    {
        return textNotif_default;
    }

    public String get_titreNotif()
    {
        return titreNotif;
    }

    public String get_titreNotifLocal()
    {
        return titreNotifLocal;
    }

    public String get_titreNotifLocal_default()
    {
        return titreNotifLocal_default;
    }

    public String get_titreNotif_default()
    {
        return titreNotif_default;
    }

    public String get_urlNotif1()
    {
        return urlNotif1;
    }

    public String get_urlNotif1_default()
    {
        return urlNotif1_default;
    }

    public String get_urlNotif2()
    {
        return urlNotif2;
    }

    public String get_urlNotif2_default()
    {
        return urlNotif2_default;
    }

    public void set_actionNotifLocal(String actionNotifLocal)
    {
        this.actionNotifLocal = actionNotifLocal;
    }

    public void set_actionNotifLocal_default(String actionNotifLocal_default)
    {
        this.actionNotifLocal_default = actionNotifLocal_default;
    }

    public void set_declenchement(Date declenchement)
    {
        this.declenchement = declenchement;
    }

    public void set_idNotif(String idNotif)
    {
        this.idNotif = idNotif;
    }

    public void set_lang(String lang)
    {
        this.lang = lang;
    }

    public void set_textNotif(String textNotif)
    {
        this.textNotif = textNotif;
    }

    public void set_textNotifLocal(String textNotifLocal)
    {
        this.textNotifLocal = textNotifLocal;
    }

    public void set_textNotifLocal_default(String textNotifLocal_default)
    {
        this.textNotifLocal_default = textNotifLocal_default;
    }

    public void set_textNotif_default(String textNotif_default)
    {
        this.textNotif_default = textNotif_default;
    }

    public void set_titreNotif(String titreNotif)
    {
        this.titreNotif = titreNotif;
    }

    public void set_titreNotifLocal(String titreNotifLocal)
    {
        this.titreNotifLocal = titreNotifLocal;
    }

    public void set_titreNotifLocal_default(String titreNotifLocal_default)
    {
        this.titreNotifLocal_default = titreNotifLocal_default;
    }

    public void set_titreNotif_default(String titreNotif_default)
    {
        this.titreNotif_default = titreNotif_default;
    }

    public void set_urlNotif1(String urlNotif1)
    {
        this.urlNotif1 = urlNotif1;
    }

    public void set_urlNotif1_default(String urlNotif1_default)
    {
        this.urlNotif1_default = urlNotif1_default;
    }

    public void set_urlNotif2(String urlNotif2)
    {
        this.urlNotif2 = urlNotif2;
    }

    public void set_urlNotif2_default(String urlNotif2_default)
    {
        this.urlNotif2_default = urlNotif2_default;
    }

    /**
     * Sets every field to null, including declenchement, so an unfilled instance parcels as
     * seventeen null strings.
     */
    private void resetFields()
    {
        this.actionNotifLocal = null;
        this.actionNotifLocal_default = null;
        this.declenchement = null;
        this.idNotif = null;
        this.textNotif = null;
        this.textNotif_default = null;
        this.textNotifLocal = null;
        this.textNotifLocal_default = null;
        this.titreNotif = null;
        this.titreNotif_default = null;
        this.titreNotifLocal = null;
        this.titreNotifLocal_default = null;
        this.urlNotif1 = null;
        this.urlNotif1_default = null;
        this.urlNotif2 = null;
        this.urlNotif2_default = null;
        this.lang = null;
    }

    @Override
    public String toString()
    {
        // Multi-line dump of every field, each quoted except declenchement, which prints through
        // Date.toString rather than the parcel pattern.
        return "PISNotificationExt{" +
                "\n_actionNotifLocal='" + actionNotifLocal + '\'' +
                ",\nidNotif='" + idNotif + '\'' +
                ",\ndeclenchement=" + declenchement +
                ",\nactionNotifLocal_default='" + actionNotifLocal_default + '\'' +
                ",\ntitreNotifLocal='" + titreNotifLocal + '\'' +
                ",\ntitreNotifLocal_default='" + titreNotifLocal_default + '\'' +
                ",\ntextNotifLocal='" + textNotifLocal + '\'' +
                ",\ntextNotifLocal_default='" + textNotifLocal_default + '\'' +
                ",\ntitreNotif='" + titreNotif + '\'' +
                ",\ntitreNotif_default='" + titreNotif_default + '\'' +
                ",\ntextNotif='" + textNotif + '\'' +
                ",\ntextNotif_default='" + textNotif_default + '\'' +
                ",\nurlNotif1='" + urlNotif1 + '\'' +
                ",\nurlNotif1_default='" + urlNotif1_default + '\'' +
                ",\nurlNotif2='" + urlNotif2 + '\'' +
                ",\nurlNotif2_default='" + urlNotif2_default + '\'' +
                ",\nlang='" + lang + '\'' +
                '}';
    }
}
