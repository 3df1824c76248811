package br.com.melvovo.android.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

/**
 * Gson-mapped tracking event. The annotations tie each field to its JSON key, so renaming a field
 * leaves the JSON mapping unchanged.
 */
public class Tracking implements Serializable {

    /**
     * Generic types are erased at runtime, so Gson needs this token to read a JSON array as
     * ArrayList<Tracking>.
     */
    public static final Type TYPE_LIST_TRACKING = TypeToken.getParameterized(ArrayList.class, Tracking.class).getType();

    @SerializedName("icone")
    private String icon;

    @SerializedName("local")
    private String location;

    @SerializedName("map")
    private String map;

    @SerializedName("situacao")
    private String situation;

    @SerializedName("datahora")
    private Date timestamp;

    /**
     * Use newInstance. Gson still builds instances through this constructor by reflection.
     */
    private Tracking() {
    }

    public static Tracking newInstance() {
        return new Tracking();
    }

    /**
     * A null or unrecognised icon name returns the same drawable as "black".
     */
    public int getStatusIcon() {
        // Drawable resource ids by status colour.
        if (icon == null) {
            return 2131165390;
        }

        switch (icon) {
            case "black":
                return 2131165390;
            case "blue":
                return 2131165389;
            case "global":
                return 2131165387;
            case "green":
                return 2131165386;
            case "orange":
                return 2131165391;
            case "red":
                return 2131165385;
            case "yellow":
                return 2131165388;
            default:
                return 2131165390;
        }
    }

    public String getIcon() {
        return icon;
    }

    public String getLocation() {
        return location;
    }

    public String getMap() {
        return map;
    }

    public String getSituation() {
        return situation;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMap(String map) {
        this.map = map;
    }

    public void setSituation(String situation) {
        this.situation = situation;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

}
