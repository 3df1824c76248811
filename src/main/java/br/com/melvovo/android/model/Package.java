/*
 * Models a tracked package: its code, name, category, tags, tracking history and status flags,
 * read from JSON through Gson's SerializedName keys. The Filter enum ties each list tab to an API
 * request and a local load from PackageSharedPreferences, both tagged with the same constant.
 * Display helpers pick a title, an icon drawable and a day-count label from the package's fields.
 * The newest tracking sits at index 0 of trackings; getLastTracking, setLastTracking, the icon
 * choice and compareTo all rely on that order. Code-validation regexes are stored as JSON in
 * shared preferences.
 */
package br.com.melvovo.android.model;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import br.com.melvovo.android.R;
import br.com.melvovo.android.model.util.MelvovoDatabaseCallback;
import br.com.melvovo.android.model.util.PackageAPICallback;
import br.com.melvovo.android.model.util.PackageSharedPreferences;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.network.ApiClient;
import app.util.PreferencesHolder;

import retrofit2.Call;

import com.google.gson.annotations.SerializedName;

public class Package implements Serializable, Comparable<Package> {

    public static final int TAG_MAX_SIZE = 250;

    /**
     * Reflective type of List<Package>, for Gson parsing of package lists.
     */
    public static final Type TYPE_LIST_PACKAGE = TypeToken.getParameterized(List.class, Package.class).getType();
    public static final Type TYPE_LIST_CODE_VALIDATION = TypeToken.getParameterized(List.class, String.class).getType();
    /**
     * The two patterns match two letters, nine digits and two letters, or "LP" followed by
     * fourteen digits. The list is filled once, in the static block.
     */
    public static final List<String> DEFAULT_CODE_VALIDATION = new ArrayList<>();

    static {
        DEFAULT_CODE_VALIDATION.add("^[A-Za-z]{2}[0-9]{9}[A-Za-z]{2}$");
        DEFAULT_CODE_VALIDATION.add("^LP[0-9]{14}$");
    }

    private static final String CODE_REGEX_PREF = "CODE_REGEX_PREF";

    private Package() {
    }

    /**
     * Each constant is a list tab. Its index is its tab position and is unique, since the lookup
     * map below is keyed on it.
     */
    public enum Filter {
        PENDENTES("Pendentes", 0) {
            @Override
            public Call loadDataFromAPI(PackageAPICallback callback) {
                Call call = ApiClient.createApi(User.getUser()).getPendingPackages();
                // The constant is set on the callback before the call is enqueued, so the response
                // handler knows which list it is filling. The Call is returned so the caller can
                // cancel it.
                callback.tipo = PENDENTES;
                call.enqueue(callback);
                return call;
            }

            @Override
            public void loadDataFromDatabase(PackageSharedPreferences packageSharedPreferences, MelvovoDatabaseCallback<Package> databaseCallback) {
                // Runs the callback at once, on the caller's thread, with the packages stored
                // locally for this filter.
                databaseCallback.onData(packageSharedPreferences.loadPackages(PENDENTES));
            }
        },
        ENTREGUES("Entregues", 1) {
            @Override
            public Call loadDataFromAPI(PackageAPICallback callback) {
                Call call = ApiClient.createApi(User.getUser()).getDeliveredPackages();
                callback.tipo = ENTREGUES;
                call.enqueue(callback);
                return call;
            }

            @Override
            public void loadDataFromDatabase(PackageSharedPreferences packageSharedPreferences, MelvovoDatabaseCallback<Package> databaseCallback) {
                databaseCallback.onData(packageSharedPreferences.loadPackages(ENTREGUES));
            }
        },
        ARQUIVADOS("Arquivados", 2) {
            @Override
            public Call loadDataFromAPI(PackageAPICallback callback) {
                Call call = ApiClient.createApi(User.getUser()).getArchivedPackages();
                callback.tipo = ARQUIVADOS;
                call.enqueue(callback);
                return call;
            }

            @Override
            public void loadDataFromDatabase(PackageSharedPreferences packageSharedPreferences, MelvovoDatabaseCallback<Package> databaseCallback) {
                databaseCallback.onData(packageSharedPreferences.loadPackages(ARQUIVADOS));
            }
        },
        TRIBUTADOS("Tributados", 3) {
            @Override
            public Call loadDataFromAPI(PackageAPICallback callback) {
                Call call = ApiClient.createApi(User.getUser()).getTaxedPackages();
                callback.tipo = TRIBUTADOS;
                call.enqueue(callback);
                return call;
            }

            @Override
            public void loadDataFromDatabase(PackageSharedPreferences packageSharedPreferences, MelvovoDatabaseCallback<Package> databaseCallback) {
                databaseCallback.onData(packageSharedPreferences.loadPackages(TRIBUTADOS));
            }
        };

        private String name;
        private int index;

        public abstract Call loadDataFromAPI(PackageAPICallback callback);
        public abstract void loadDataFromDatabase(PackageSharedPreferences packageSharedPreferences, MelvovoDatabaseCallback<Package> databaseCallback);

        /**
         * Filled from values() in a static block, which runs after the enum constants exist.
         */
        private static final Map<Integer, Filter> lookup = new HashMap<>();

        static {
            for (Filter filter : Filter.values()) {
                lookup.put(filter.getIndex(), filter);
            }
        }

        Filter(String name, int index) {
            this.name = name;
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        /**
         * Positions 0 to 3 map to the four constants. Any other position gives null from
         * HashMap.get.
         */
        public static Filter getByTabPosition(int tabPosition) {
            return lookup.get(tabPosition);
        }
    }

    @SerializedName("codigo")
    private String code;
    @SerializedName("icone")
    private String category;
    @SerializedName("nome")
    private String name;
    private List<Tracking> trackings;

    private List<String> tags;
    @SerializedName("entregue")
    private boolean isDelivered;
    @SerializedName("arquivado")
    private boolean isArchived;
    @SerializedName("tem_atualizacoes")
    private boolean hasUpdates;
    @SerializedName("numero_dias_uteis")
    private int businessDays;
    @SerializedName("tributado")
    private boolean isTaxed;

    public String getDaysFormatted() {
        // Singular or plural is chosen by businessDays != 1. Example: 1 gives "1 dia útil", while
        // 0 and 3 give "0 dias úteis" and "3 dias úteis".
        return String.format("%s dia%s \u00fat%s", businessDays, businessDays != 1 ? "s" : "", businessDays != 1 ? "eis" : "il");
    }

    public Tracking getLastTracking() {
        // Index 0 holds the newest tracking. A null or empty list gives null, which callers below
        // treat as "no tracking".
        return trackings != null && trackings.size() > 0 ? trackings.get(0) : null;
    }

    public int getLastTrackingIcon() {
        Tracking tracking = getLastTracking();
        int iconId;
        // A missing tracking, a null icon and any unknown icon name all fall back to the black
        // drawable, so the method always returns a drawable id.
        if (tracking == null) {
            iconId = R.drawable.ic_package_black;
        } else {
            if (tracking.getIcon() == null) {
                iconId = R.drawable.ic_package_black;
            } else {
                switch (tracking.getIcon()) {
                    case "blue":
                        iconId = R.drawable.ic_package_blue;
                        break;
                    case "orange":
                        iconId = R.drawable.ic_package_orange;
                        break;
                    case "red":
                        iconId = R.drawable.ic_package_red;
                        break;
                    case "black":
                        iconId = R.drawable.ic_package_black;
                        break;
                    case "green":
                        iconId = R.drawable.ic_package_green;
                        break;
                    case "global":
                        iconId = R.drawable.ic_package_global;
                        break;
                    case "yellow":
                        iconId = R.drawable.ic_package_yellow;
                        break;
                    default:
                        iconId = R.drawable.ic_package_black;
                        break;
                }
            }
        }
        return iconId;
    }

    public String getNameOrCode() {
        String nameOrCode;
        // TextUtils.isEmpty treats both null and "" as empty. With neither a name nor a code set,
        // the result is null.
        if (!TextUtils.isEmpty(name)) {
            nameOrCode = name;
        } else {
            nameOrCode = code;
        }
        return nameOrCode;
    }

    public String getNameOrTagsOrCode() {
        String nameOrCode;
        // Tags are used only when there is no name and the list is non-empty. Example: name "" and
        // tags ["a","b"] give "a, b".
        if (!TextUtils.isEmpty(name)) {
            nameOrCode = name;
        } else if (tags != null && !tags.isEmpty()) {
            nameOrCode = getTagsFormatted();
        } else {
            nameOrCode = code;
        }
        return nameOrCode;
    }

    public String getTagsFormatted() {
        // TextUtils.join iterates tags, so tags must not be null here. getNameOrTagsOrCode checks
        // this before calling.
        return TextUtils.join(", ", tags);
    }

    public static List<String> getCodeValidationList() {
        SharedPreferences prefs = PreferencesHolder.getPreferences();
        // Reads the JSON string that setCodeValidationList wrote. With no stored value, null is
        // passed to Gson, and the result is null rather than DEFAULT_CODE_VALIDATION.
        return ApiClient.gson.fromJson(prefs.getString(Package.CODE_REGEX_PREF, null), Package.TYPE_LIST_CODE_VALIDATION);
    }

    public boolean hasOnlyCode() {
        // True when there is no name and the tag list is null or empty, the same case in which
        // getNameOrTagsOrCode falls back to the code.
        return TextUtils.isEmpty(name) && (tags == null || tags.isEmpty());
    }

    public static Package newInstance() {
        return new Package();
    }

    public static void populateTags(TextView textView, List<String> tags) {
        textView.setText(TextUtils.join(", ", tags));
    }

    public static void setBottomMargin(View container, float margin) {
        // The cast requires the container's layout params to be MarginLayoutParams, or a
        // ClassCastException is thrown.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        // The float is cut toward zero: a margin of 12.7 becomes 12 pixels. The other three
        // margins keep their values.
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, (int) margin);
        // Setting the params back is what makes the view use the new margin.
        container.setLayoutParams(layoutParams);
    }

    public static void setCodeValidationList(List<String> patternsCodes) {
        SharedPreferences.Editor editor = PreferencesHolder.getPreferences().edit();
        // Stores the list as JSON, the form getCodeValidationList parses. apply writes
        // asynchronously and does not report failure.
        editor.putString(Package.CODE_REGEX_PREF, ApiClient.gson.toJson(patternsCodes));
        editor.apply();
    }

    public static void setImageViewResource(ImageView imageView, int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * The list is created on first use, so a package parsed without trackings can still receive
     * one. It goes first, where getLastTracking reads it.
     */
    public void setLastTracking(Tracking lastTracking) {
        if (trackings == null) {
            trackings = new ArrayList<>();
        }
        trackings.add(0, lastTracking);
    }

    // Newest last tracking first; packages without trackings go last
    @Override
    public int compareTo(Package pkg) {
        int compared = 0;

        Tracking lastTracking = getLastTracking();
        Tracking objLastTracking = pkg.getLastTracking();
        if (lastTracking == null && objLastTracking == null) {
            compared = 0;
        } else if (lastTracking == null) {
            compared = 1;
        } else if (objLastTracking == null) {
            compared = -1;
        } else {
            // When both packages have a last tracking, their timestamps decide, and a null
            // timestamp counts as older than any date.
            Date date1 = lastTracking.getTimestamp();
            Date date2 = objLastTracking.getTimestamp();

            if (date1 != null && date2 != null) {
                compared = date1.compareTo(date2);
            } else if (date1 == null && date2 != null) {
                compared = -1;
            } else if (date1 != null && date2 == null) {
                compared = 1;
            }
        }

        // Negating turns ascending into newest first. Example: dates of 1 and 2 March compare as
        // -1, which becomes 1, so the 2 March package comes first. A package with a null timestamp
        // goes after a dated one, and one with no trackings goes last.
        return compared * -1;
    }

    public int getBusinessDays() {
        return businessDays;
    }

    public String getCategory() {
        return category;
    }

    public String getCode() {
        return code;
    }

    public boolean getIsArchived() {
        return isArchived;
    }

    public boolean getIsDelivered() {
        return isDelivered;
    }

    public boolean getIsTaxed() {
        return isTaxed;
    }

    public String getName() {
        return name;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<Tracking> getTrackings() {
        return trackings;
    }

    public boolean isHasUpdates() {
        return hasUpdates;
    }

    public void setArchived(boolean archived) {
        isArchived = archived;
    }

    public void setBusinessDays(int businessDays) {
        this.businessDays = businessDays;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDelivered(boolean delivered) {
        isDelivered = delivered;
    }

    public void setHasUpdates(boolean hasUpdates) {
        this.hasUpdates = hasUpdates;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setTaxed(boolean taxed) {
        isTaxed = taxed;
    }

    public void setTrackings(List<Tracking> trackings) {
        this.trackings = trackings;
    }
}
