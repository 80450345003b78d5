package unnamed;

import android.content.ContentValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Notification planifiee : identifiant, date de declenchement, fuseau horaire, etat d'affichage et d'activation
 */
public class ScheduledNotification {

  private String notifId;
  private String timeZone;
  private Date triggerDate;
  private boolean displayFlag;
  private boolean enabled;
  private int priority;


  @Override
  public String toString() {
    return toContentValues().toString();
  }


  /**
  * Constructeur vide : valeurs par defaut
  */
  public ScheduledNotification() {
    resetDefaults();
  }

  /**
   * The defaults are applied first so that enabled starts true. The timeZone argument then
   * replaces the default zone even when it is null. An empty or unparsable date string leaves
   * triggerDate null.
   */
  public ScheduledNotification(String id, String triggerDate, String timeZone, boolean isAlreadyDisplay, int priority) {
    resetDefaults();
    setNotifId(id);
    setTimeZone(timeZone);
    setTriggerDate(parseDate(triggerDate));
    setDisplayFlag(isAlreadyDisplay);
    setPriority(priority);
  }

  /**
  * Parse une date au format de stockage en db (dd/MM/yyyy HH:mm:ss), null si vide ou invalide
  **/
  private Date parseDate(String nullableDate) {
    Date date = null;
    new Date();
    if (nullableDate != null && !nullableDate.contentEquals("")
      && nullableDate.length() != 0) {
      // This pattern must stay identical to the one in formatDate so that stored dates read back.
      // For example, "05/03/2024 14:30:00" parses to 5 March at 14:30:00.
      final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", java.util.Locale.getDefault());
      try {
        date = sdf.parse(nullableDate);
      } catch (ParseException e) {
        e.printStackTrace();
        //Erreur de parsing de la date seule la date sera -null-;
      }
    }
    return date;
  }

  private void resetDefaults() {
    setNotifId((String) null);
    setTriggerDate((Date) null);
    setTimeZone(TimeZone.getDefault().getID());
    setDisplayFlag(false);
    setEnabled(true);
    // A priority of -1 marks a notification built without an explicit priority.
    setPriority(-1);
  }


  public String getNotifId() {
    return notifId;
  }
  public void setPriority(int priority){
    this.priority = priority;
  }
  public void setNotifId(String notifId) {
    this.notifId = notifId;
  }
  public void setTriggerDate(Date triggerDate) {
    this.triggerDate = triggerDate;
  }

  /**
   * Formate la date dans le format base de donnees (et pour l'affichage aussi pour garder un format commun)
   *
   */
  public String formatDate(Date date) {
      String dateString = null;
      if (date == null){
        return null;
      }
      final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", java.util.Locale.getDefault());
      dateString = sdf.format(date);
      return dateString;
  }

  public Date getTriggerDate() {
    return triggerDate;
  }
  public void setDisplayFlag(boolean isAlreadyDisplay) {
    this.displayFlag = isAlreadyDisplay;
  }

  public void setTimeZone(String timeZone) {
    this.timeZone = timeZone;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
  * Formate pour l'affichage afin d'avoir toutes les informations utiles en peu d'espace
  **/
  public String formatShortDate(Date date) {
    String dateString = null;
    if (date == null){
      return null;
    }
    // The month name follows the default locale, so 5 March 14:30 gives "05 Mar 14:30" in an
    // English locale.
    final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM HH:mm", java.util.Locale.getDefault());

    dateString = sdf.format(date);
    return dateString;
  }


  public boolean getDisplayFlag(){
    return this.displayFlag;
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Only the digits are kept, so "N-42" gives 42. An id with no digits makes Integer.valueOf throw
   * NumberFormatException, and a null id throws NullPointerException.
   */
  public int parseIdNumber(){
    return Integer.valueOf(this.notifId.replaceAll("\\D",""));
  }


  /**
   * DECLENCHEMENT is left out when there is no trigger date, and both booleans are stored as 1 or
   * 0. The time zone and the priority are never written.
   */
  public ContentValues toContentValues(){
    ContentValues values = new ContentValues();
    values.put("ID_NOTIF", this.getNotifId());
    if(this.getTriggerDate() != null){
      values.put("DECLENCHEMENT", this.formatDate(this.getTriggerDate()));
    }
    values.put("FLAG_DISPLAY", (this.getDisplayFlag()?1:0));
    values.put("ENABLED", (this.isEnabled()?1:0));
    return values;
  }


}
