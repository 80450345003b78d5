/*
 * Holds one recorded action (an action type, an object id/type pair, a target id/type pair, a
 * write time, a row number and a priority) and turns it into Android ContentValues for a database
 * write. Dates go out through formatDate and come back through parseDate. Both use the pattern
 * "dd/MM/yyyy HH:mm:ss" in the default locale, so a string written by one parses with the other.
 * The constructor calls reset, so every field starts at a sentinel (-1 or null) before the setters
 * fill it.
 */
package unnamed;

import android.content.ContentValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ActionRecord {

    private int rowNumber;
    private String actionType;
    private String objectId;
    private String objectType;
    private String targetId;
    private String targetType;
    private Date writeTime;
    private int priority;

    /**
     * Returns null for a null date so that toContentValues can skip it; otherwise it formats
     * day/month/year with 24-hour time to the second. A new SimpleDateFormat is built on each
     * call, so no formatter state is shared between calls.
     */
    private String formatDate(Date date) {
        String result;

        if (date == null) {
            result = null;
        } else {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
            Date null_time;
            null_time = new Date();
            result = format.format(date);
        }
        return (result);
    }

    public ActionRecord() {
        reset();
    }

    /**
     * -1 marks rowNumber and priority as unset, because both are ints and cannot hold null.
     */
    private void reset() {

        setRowNumber(-1);
        setActionType(null);
        setWriteTime((Date) null);
        setObjectId((String) null);
        setObjectType(null);
        setTargetId((String) null);
        setTargetType(null);
        setPriority(-1);

    }

    public String getObjectId() {
        return objectId;
    }

    public void setPriority(int priority2) {
        this.priority = priority2;
    }

    public void setObjectId(String string) {
        this.objectId = string;
    }

    public void setWriteTime(Date writeTime2) {
        this.writeTime = writeTime2;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setRowNumber(int rowNumber2) {
        this.rowNumber = rowNumber2;
    }

    public void setTargetId(String string) {
        this.targetId = string;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String string) {
        this.objectType = string;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String string) {
        this.targetType = string;
    }

    public Date getWriteTime() {
        return writeTime;
    }

    public void setActionType(String string) {
        this.actionType = string;
    }

    public String getActionType() {
        return actionType;
    }

    /**
     * Null or empty input gives null without parsing. Text that does not match the pattern prints
     * the ParseException's stack trace and also gives null, so callers cannot tell the two cases
     * apart from the result.
     */
    public Date parseDate(String date) {
        Date result;
        Date empty;

        empty = new Date();
        if ((date == null) || (date.contentEquals("")) || (date.length() == 0)) {
            result = null;
        } else {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
            try {
                result = format.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
                result = null;
            }
        }
        return (result);
    }

    /**
     * Only the four id/type columns, plus the action type and write time when they are set, go
     * into the map; rowNumber and priority never reach it.
     */
    public ContentValues toContentValues() {

        ContentValues result;

        result = new ContentValues();

        // A null action type or write time leaves its key out of the map entirely. The id and type
        // columns below always get a key, holding "" when the field is null.
        if (null != this.actionType) {
            result.put("type_action", this.getActionType());
        }
        if (null != this.writeTime) {
            result.put("tm_ecriture", this.formatDate(this.getWriteTime()));
        }
        if (null != this.objectId) {
            result.put("id_object", this.getObjectId());
        } else {
            result.put("id_object", "");
        }
        if (null != this.objectType) {
            result.put("type_object", this.getObjectType());
        } else {
            result.put("type_object", "");
        }
        if (null != this.targetId) {
            result.put("id_target", this.getTargetId());
        } else {
            result.put("id_target", "");
        }
        if (null != this.targetType) {
            result.put("type_target", this.getTargetType());
        } else {
            result.put("type_target", "");
        }
        return (result);
    }
}
