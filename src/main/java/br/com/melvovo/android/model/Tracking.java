/*
 * Models one tracking event of a package: an icon colour name, a location, a map value, a
 * situation and a timestamp. TrackingListDeserializer fills it through the setters, while the
 * @SerializedName keys map the JSON names for Gson's reflective reads. getStatusIcon turns the
 * colour name into a drawable resource id for display.
 */
package br.com.melvovo.android.model;

import br.com.melvovo.android.R;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

public class Tracking implements Serializable {

    /**
     * Runtime type of ArrayList<Tracking>, passed to Gson when a whole list is read or written,
     * since a class literal cannot carry the element type.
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
     * Private, so code outside the class gets instances from newInstance; Gson can still build one
     * reflectively through this no-argument constructor.
     */
    private Tracking() {
    }

    public static Tracking newInstance() {
        return new Tracking();
    }

    /**
     * Both null and any unlisted name, such as "purple", give the black drawable, while "orange"
     * gives ic_tracking_orange; the match is case-sensitive, so "Red" also falls to black.
     */
    public int getStatusIcon() {
        // Drawable resource ids by status colour.
        if (icon == null) {
            return R.drawable.ic_tracking_black;
        }

        switch (icon) {
            case "black":
                return R.drawable.ic_tracking_black;
            case "blue":
                return R.drawable.ic_tracking_blue;
            case "global":
                return R.drawable.ic_tracking_global;
            case "green":
                return R.drawable.ic_tracking_green;
            case "orange":
                return R.drawable.ic_tracking_orange;
            case "red":
                return R.drawable.ic_tracking_red;
            case "yellow":
                return R.drawable.ic_tracking_yellow;
            default:
                return R.drawable.ic_tracking_black;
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
