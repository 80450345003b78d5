/*
 * Holds the texts and links of one notification, filled from a JSON object through parse and
 * written back by toJson under the same eight key names, so the output of toJson can be read again
 * by parse. The JsonReader constructor clears the fields through reset, records the default
 * locale's language in urlAlt, then parses; toJson does not write urlAlt.
 */
package unnamed;

import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;
import java.util.Locale;

public class NotifText {

    private static String tag = NotifText.class.getSimpleName();
    private String notifId;
    private String urlLocal;
    private String title;
    private String titleLocal;
    private String text;
    private String textLocal;
    private String url1;
    private String url2;
    private String urlAlt;

    public NotifText() {
        this.reset();
    }

    /**
     * The language comes from Locale.getDefault at construction time. A read error is logged
     * together with that language and swallowed, leaving whatever fields were read before the
     * failure.
     */
    public NotifText(JsonReader js) {
        this.reset();
        this.setUrlAlt(Locale.getDefault().getLanguage());
        if (js != null) {
            try {
                this.parse(js);
            } catch (IOException e) {
                Log.e("PI (intern)", this.tag + ":error to parse notification language target:" + Locale.getDefault().getLanguage());
            }

        }

    }

    /**
     * urlAlt is cleared here as well, which is why the JsonReader constructor assigns it only
     * after calling reset.
     */
    private void reset() {
        this.setNotifId(null);
        this.setUrlLocal(null);
        this.setTitleLocal(null);
        this.setText(null);
        this.setTextLocal(null);
        this.setUrl1(null);
        this.setUrl2(null);
        this.setUrlAlt(null);
    }

    /**
     * Each value goes through NotificationItem.escapeJson and is wrapped in quotes; lines end with
     * the system line separator, and only the last pair has no trailing comma.
     */
    public String toJson() {
        String s = System.getProperty("line.separator");
        String r = "{" + s;
        r = r + "\"ID_NOTIF\": \"" + NotificationItem.escapeJson(this.getNotifId()) + "\"," + s;
        r = r + "\"URL_NOTIF_LOCAL\": \"" + NotificationItem.escapeJson(this.getUrlLocal()) + "\"," + s;
        r = r + "\"TITRE_NOTIF\": \"" + NotificationItem.escapeJson(this.getTitle()) + "\"," + s;
        r = r + "\"TITRE_NOTIF_LOCAL\": \"" + NotificationItem.escapeJson(this.getTitleLocal()) + "\"," + s;
        r = r + "\"TEXTE_NOTIF\": \"" + NotificationItem.escapeJson(this.getText()) + "\"," + s;
        r = r + "\"TEXT_NOTIF_LOCAL\": \"" + NotificationItem.escapeJson(this.getTextLocal()) + "\"," + s;
        r = r + "\"URL_NOTIF1\": \"" + NotificationItem.escapeJson(this.getUrl1()) + "\"," + s;
        r = r + "\"URL_NOTIF2\": \"" + NotificationItem.escapeJson(this.getUrl2()) + "\"" + s;
        r = r + "}" + s;
        return r;
    }

    /**
     * Key names are matched exactly, case included. ID_NOTIF is stored as read, while each other
     * known key is stored only when its value has non-whitespace content, so a blank value keeps
     * what the field held before, which is null after reset. Unknown keys are skipped so the
     * reader stays positioned on the next name.
     */
    public void parse(JsonReader jsr) throws IOException {
        jsr.beginObject();
        while (jsr.hasNext()) {
            String s = null;
            String name = jsr.nextName();
            if (name.equals("ID_NOTIF")) {
                this.setNotifId(jsr.nextString());
            } else if (name.equals("URL_NOTIF_LOCAL")) {
                s = jsr.nextString();
                // Example: a value of two spaces trims to nothing and is ignored, while " a " is
                // stored with its spaces.
                if ((!s.isEmpty()) && (!s.trim().equals(""))) {
                    this.setUrlLocal(s);
                }
            } else if (name.equals("TITRE_NOTIF")) {
                s = jsr.nextString();
                if ((!s.isEmpty()) && (!s.trim().equals(""))) {
                    this.setTitle(s);
                }
            } else if (name.equals("TITRE_NOTIF_LOCAL")) {
                s = jsr.nextString();
                if ((!s.isEmpty()) && (!s.trim().equals(""))) {
                    this.setTitleLocal(s);
                }
            } else if (name.equals("TEXTE_NOTIF")) {
                s = jsr.nextString();
                if ((!s.isEmpty()) && (!s.trim().equals(""))) {
                    this.setText(s);
                }
            } else if (name.equals("TEXT_NOTIF_LOCAL")) {
                s = jsr.nextString();
                if ((!s.isEmpty()) && (!s.trim().equals(""))) {
                    this.setTextLocal(s);
                }
            } else if (name.equals("URL_NOTIF1")) {
                s = jsr.nextString();
                if ((!s.isEmpty()) && (!s.trim().equals(""))) {
                    this.setUrl1(s);
                }
            } else if (name.equals("URL_NOTIF2")) {
                s = jsr.nextString();
                if ((!s.isEmpty()) && (!s.trim().equals(""))) {
                    this.setUrl2(s);
                }
            } else {
                jsr.skipValue();
            }
        }
        // endObject consumes the closing brace, leaving the reader just after this object for the
        // caller.
        jsr.endObject();
    }

    public void setNotifId(String notifId) {
        this.notifId = notifId;
    }

    public String getNotifId() {
        return notifId;
    }

    public void setUrlAlt(String urlAlt) {
        this.urlAlt = urlAlt;
    }

    public String getUrlAlt() {
        return urlAlt;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTextLocal(String textLocal) {
        this.textLocal = textLocal;
    }

    public String getTextLocal() {
        return textLocal;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitleLocal(String titleLocal) {
        this.titleLocal = titleLocal;
    }

    public String getTitleLocal() {
        return titleLocal;
    }

    public void setUrl1(String url1) {
        this.url1 = url1;
    }

    public String getUrl1() {
        return url1;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }

    public String getUrl2() {
        return url2;
    }

    public void setUrlLocal(String urlLocal) {
        this.urlLocal = urlLocal;
    }

    public String getUrlLocal() {
        return urlLocal;
    }
}
