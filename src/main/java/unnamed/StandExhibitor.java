/*
 * Holds an exhibitor's name and numeric id and turns the id into a link or id text. When the ID
 * exchange singleton reports a link, the numeric id is mapped to an external id; otherwise the
 * numeric id is used as is.
 */
package unnamed;

import android.content.Context;

import com.renvotia.renvotia_android_sdk.MapEngine.Interface.PISInterfaceIDExchangeRow;
import com.renvotia.renvotia_android_sdk.MapEngine.Interface.PISInterfaceSingleton;
import com.renvotia.renvotia_android_sdk.R;

public class StandExhibitor {

    private String name;            // Exhibitor name
    private int id;                 // Exhibitor id

    /**
     * Creating an empty exhibitor object
     */
    public StandExhibitor()
    {
        this.reset();
    }

    /**
     * Creating an exhibitor object with arguments.
     *
     * @param name Exhibitor name.
     * @param id Exhibitor id.
     */
    public StandExhibitor(String name, int id)
    {
        this.reset();

        // Guessing every arguments are valid...
        this.setName(name);
        this.setId(id);
    }

    /**
     * An exhibitor built with no arguments keeps id -1 and a null name.
     */
    private void reset()
    {
        this.setName((String)null);
        this.setId(-1);
    }

    public String getName()
    {
        return name;
    }

    /**
     * Returns null for a null context; otherwise package name, "://", the exhibitor scheme string
     * resource, "/", then the id, so id 42 unlinked ends in "/42".
     */
    public String buildUrl(Context c)
    {
        String r = null;

        if (c != null)
        {
            PISInterfaceSingleton di = PISInterfaceSingleton.getInstance();
            // The singleton is initialised on every call before isLinked is read.
            di.initialize(c);
            if (di.isLinked())
            {
                String id_ext = di.get_id_ext(String.valueOf(this.getId()), PISInterfaceIDExchangeRow.PISObj_Type.EXHIBITOR);
                if (id_ext != null)
                {
                    r = c.getApplicationInfo().packageName + "://" + c.getString(R.string.PISExhibitorSchemePiece) + "/" + id_ext;
                }
                else
                {
                    // A linked exhibitor with no external id gets the link with nothing after the
                    // final slash.
                    r = c.getApplicationInfo().packageName + "://" + c.getString(R.string.PISExhibitorSchemePiece) + "/";

                }
            }
            else
            {
                r = c.getApplicationInfo().packageName + "://" + c.getString(R.string.PISExhibitorSchemePiece) + "/" + this.getId();
            }
        }

        return r;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getId()
    {
        return this.id;
    }

    /**
     * Returns null for a null context, and also when linked but no external id exists.
     */
    public String getIdString(Context context)
    {
        String r = null;

        if (context != null)
        {
            // Get the external id when linked, else use the map id
            PISInterfaceSingleton di = PISInterfaceSingleton.getInstance();
            di.initialize(context);
            if (di.isLinked())
                r = di.get_id_ext(String.valueOf(this.getId()), PISInterfaceIDExchangeRow.PISObj_Type.EXHIBITOR);
            else
                r = String.valueOf(this.getId());
        }

        return r;
    }

}
