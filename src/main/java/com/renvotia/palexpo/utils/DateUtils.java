/*
 * Formats dates for display and parses date strings, using patterns fixed once from the app's
 * current locale. getInstance creates one shared instance on its first call. The constructor reads
 * the locale through setUpLocale before it builds any formatter, because every pattern is bound to
 * that locale. French keeps day-first dates and 24-hour times. Every other language gets
 * month-first dates and 12-hour times. The parse methods return the current time instead of
 * failing when a string does not match.
 */
package com.renvotia.palexpo.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.renvotia.palexpo.application.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * Shared instance created by the first getInstance call, so the locale captured at that moment
     * stays in use for later calls.
     */
    private static DateUtils mInstance;
    /**
     * Locale taken from the application configuration; month and weekday names and the
     * French/English choice all follow it.
     */
    private Locale mLocale;


    private SimpleDateFormat mDateFormatterHeaderIds;
    private SimpleDateFormat mDateFormatterSessions;
    private SimpleDateFormat mDateFormatterNewsInput;
    private SimpleDateFormat mDateFormatterNewsOutput;
    private SimpleDateFormat mDateFormatterBackupInput;
    private SimpleDateFormat mDateFormatterBackupOutput;
    private SimpleDateFormat mDateFormatterHours;
    private SimpleDateFormat mDateFormatterMonth;
    private SimpleDateFormat mDateFormatterDayOfWeek;
    private SimpleDateFormat mDateFormatterComplete;

    public DateUtils() {
        // Must run first: every formatter below is built with mLocale, which is still null before
        // this call.
        setUpLocale();

        mDateFormatterHeaderIds = new SimpleDateFormat("yyyy/MM/dd", mLocale);
        mDateFormatterSessions = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", mLocale);
        mDateFormatterNewsInput = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", mLocale);
        // "HH" counts hours 0 to 23, so half past midnight prints as 00:30. English and all other
        // non-French locales replace this below with the 12-hour "hh:mm a" pattern.
        mDateFormatterHours = new SimpleDateFormat("HH:mm", mLocale);
        mDateFormatterDayOfWeek = new SimpleDateFormat("EEEE", mLocale);
        mDateFormatterMonth = new SimpleDateFormat("MMMM", mLocale);
        mDateFormatterBackupInput = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSSSSSZ", mLocale);
        mDateFormatterComplete = new SimpleDateFormat("d MMM yyyy", mLocale);

        // Only French keeps day-first output. The English branch and the fallback set identical
        // patterns, so for example 14:05 prints as "02:05 PM" in any non-French language.
        if (isFrench()) {
            mDateFormatterNewsOutput = new SimpleDateFormat("dd/MM/yyyy HH:mm", mLocale);
            mDateFormatterBackupOutput = new SimpleDateFormat("dd/MM/yyyy HH:mm", mLocale);
        } else if (isEnglish()) {
            mDateFormatterNewsOutput = new SimpleDateFormat("MM/dd/yyyy HH:mm", mLocale);
            mDateFormatterBackupOutput = new SimpleDateFormat("MM/dd/yyyy HH:mm", mLocale);
            mDateFormatterHours = new SimpleDateFormat("hh:mm a", mLocale);
        } else {
            mDateFormatterNewsOutput = new SimpleDateFormat("MM/dd/yyyy HH:mm", mLocale);
            mDateFormatterBackupOutput = new SimpleDateFormat("MM/dd/yyyy HH:mm", mLocale);
            mDateFormatterHours = new SimpleDateFormat("hh:mm a", mLocale);
        }
    }

    public boolean isFrench() {
        // Compares only the language code, so French in any country counts as French.
        return mLocale.getLanguage().equals(Locale.FRANCE.getLanguage());
    }

    public boolean isEnglish() {
        // Only the language of Locale.UK ("en") is compared, so English in any country matches.
        return mLocale.getLanguage().equals(Locale.UK.getLanguage());
    }

    private void setUpLocale() {
        mLocale = MyApplication.mApplicationContext.getResources().getConfiguration().locale;
    }

    /**
     * Builds the instance on the first call and returns that same object afterwards; there is no
     * way to rebuild it for a new locale.
     */
    public static DateUtils getInstance() {
        if (mInstance == null) {
            mInstance = new DateUtils();
        }
        return mInstance;
    }

    public String getDayMonthYear(Date date) {
        return mDateFormatterHeaderIds.format(date);
    }

    public String getHourAndMinutes(Date date) {
        return mDateFormatterHours.format(date);
    }

    public String getDayOfTheWeek(Date date) {
        return mDateFormatterDayOfWeek.format(date);
    }

    public String getMonthName(Date dateStart) {
        return mDateFormatterMonth.format(dateStart);
    }


    /**
     * Uses the hours formatter, so only the time of day comes back, with no date part.
     */
    public String getDateForNews(Date date) {
        return mDateFormatterHours.format(date);
    }

    public String getYear(Date date) {
        // Uses the default Calendar and time zone, not mLocale.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return String.valueOf(calendar.get(Calendar.YEAR));
    }

    /**
     * Pads the day to two digits and adds an HTML superscript suffix, then renders it with
     * Html.fromHtml. Day 3 gives "03" with a superscript "rd" in English and plain "03" in any
     * other language.
     */
    public Spanned getDayWithSuffix(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String suffix = getDayOfMonthSuffix(day);
        return Html.fromHtml(String.format("%02d", day) + suffix);
    }

    private String getDayOfMonthSuffix(int dayOfMonth) {
        String suffix;
        // Values outside 1 to 31 get an empty suffix.
        if (dayOfMonth >= 1 && dayOfMonth <= 31) {
            Resources resources = MyApplication.mApplicationContext.getResources();
            Configuration configuration = resources.getConfiguration();
            // Reads the locale from the resources again at call time instead of using mLocale.
            Locale locale = configuration.locale;
            Log.d("TEST SVO","locale:"+Locale.ENGLISH.getDisplayLanguage());
            // Both display names are written in the same default locale, so they match only when
            // the configured language is English; every other language gets no suffix.
            if (!locale.getDisplayLanguage().equals(Locale.ENGLISH.getDisplayLanguage())) {
                return suffix = "";
            } else if (dayOfMonth >= 11 && dayOfMonth <= 13) {
                return suffix = "<sup><small>" + "th"+ "</sup></small>";
            }

            // The last digit picks the suffix: 21 gives "st", 22 "nd", 23 "rd", and 30 or 24 "th".
            switch (dayOfMonth % 10) {
                case 1:
                    suffix = "<sup><small>" + "st"+ "</sup></small>";
                    break;
                case 2:
                    suffix = "<sup><small>" + "nd"+ "</sup></small>";
                    break;
                case 3:
                    suffix = "<sup><small>" + "rd"+ "</sup></small>";
                    break;
                default:
                    suffix = "<sup><small>" + "th"+ "</sup></small>";
                    break;
            }
        } else {
            suffix = "";
        }
        return suffix;
    }

    public Date formatSessionDate(String dateString) {
        // Starts from the current time and keeps it when parsing throws, so a malformed string
        // yields "now" and never null.
        Date date = new Date();
        try {
            date = mDateFormatterSessions.parse(dateString);
        } catch (ParseException e) {

        }
        return date;
    }


    /**
     * Same fallback as formatSessionDate: the current time on a parse failure.
     */
    public Date formatNewsDate(String dateString) {
        Date date = new Date();
        try {
            date = mDateFormatterNewsInput.parse(dateString);
        } catch (ParseException e) {

        }
        return date;
    }

    /**
     * Expects abbreviated month names in mLocale, so a string with English month names fails under
     * a French locale and returns the current time.
     */
    public Date formatFullDate(String dateString) {
        Date date = new Date();
        try {
            date = mDateFormatterComplete.parse(dateString);
        } catch (ParseException e) {

        }
        return date;
    }

    public String getNewsDate(Date date) {
        // Day-first in French and month-first otherwise, as chosen in the constructor.
        return mDateFormatterNewsOutput.format(date);
    }

    public String getBackupDate(Date date) {
        return mDateFormatterBackupOutput.format(date);
    }

    public String getFullDate(Date date) {
        return mDateFormatterComplete.format(date);
    }

}
