/*
 * Models a package category as a name and an icon URL, and persists the full category map with
 * Hawk. getCategories reads the stored map and falls back to the built-in DEFAULT_CATEGORIES when
 * nothing is stored. setCategories writes three keys together: the map, its version and a
 * has-categories flag. newInstance builds an instance through the private no-arg constructor and
 * the setters.
 */
package br.com.melvovo.android.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import com.orhanobut.hawk.Hawk;

public class Category {

    private String name;
    private String icon;
    /**
     * Reflective type of Map<String, Category>, for code that parses or stores the category map as
     * JSON.
     */
    public static final Type TYPE_MAP_CATEGORY = TypeToken.getParameterized(Map.class, String.class, Category.class).getType();
    public static final String NO_CATEGORY = "sem categoria";
    private static final String CATEGORIES_PREF = "CATEGORIES_PREF";
    private static final String CATEGORIES_VERSION_PREF = "CATEGORIES_VERSION_PREF";
    private static final String HAS_CATEGORIES_PREF = "HAS_CATEGORIES_PREF";
    /**
     * VERSION_NONE is stored by setCategories whenever it is given a null map, in place of the
     * version argument.
     */
    public static final int VERSION_LATEST = 4;
    private static final int VERSION_NONE = -1;

    /**
     * Keyed by the same string as each category's name, so a lookup by name finds its own entry.
     * The map is filled once, in the static block below.
     */
    public static final HashMap<String, Category> DEFAULT_CATEGORIES = new HashMap<>();

    static {
        DEFAULT_CATEGORIES.put("instrumentos", new Category("instrumentos", "http://www.tracker.example/static/images/icones/retina/icon_instrumentos@2x.png"));
        DEFAULT_CATEGORIES.put("joias", new Category("joias", "http://www.tracker.example/static/images/icones/retina/icon_joias@2x.png"));
        DEFAULT_CATEGORIES.put("tenis", new Category("tenis", "http://www.tracker.example/static/images/icones/retina/icon_tenis@2x.png"));
        DEFAULT_CATEGORIES.put("eletronico", new Category("eletronico", "http://www.tracker.example/static/images/icones/retina/icon_eletronico@2x.png"));
        DEFAULT_CATEGORIES.put("bolsa", new Category("bolsa", "http://www.tracker.example/static/images/icones/retina/icon_bolsa@2x.png"));
        DEFAULT_CATEGORIES.put("livro", new Category("livro", "http://www.tracker.example/static/images/icones/retina/icon_livro@2x.png"));
        DEFAULT_CATEGORIES.put("camiseta", new Category("camiseta", "http://www.tracker.example/static/images/icones/retina/icon_camiseta@2x.png"));
        DEFAULT_CATEGORIES.put("computador", new Category("computador", "http://www.tracker.example/static/images/icones/retina/icon_computador@2x.png"));
        DEFAULT_CATEGORIES.put("relogio", new Category("relogio", "http://www.tracker.example/static/images/icones/retina/icon_relogio@2x.png"));
        DEFAULT_CATEGORIES.put("perfume", new Category("perfume", "http://www.tracker.example/static/images/icones/retina/icon_perfume@2x.png"));
        DEFAULT_CATEGORIES.put("dvd", new Category("dvd", "http://www.tracker.example/static/images/icones/retina/icon_dvd@2x.png"));
        DEFAULT_CATEGORIES.put("games", new Category("games", "http://www.tracker.example/static/images/icones/retina/icon_games@2x.png"));
        DEFAULT_CATEGORIES.put("tablet", new Category("tablet", "http://www.tracker.example/static/images/icones/retina/icon_tablet@2x.png"));
        DEFAULT_CATEGORIES.put("brinquedo", new Category("brinquedo", "http://www.tracker.example/static/images/icones/retina/icon_brinquedo@2x.png"));
        DEFAULT_CATEGORIES.put("cosmetico", new Category("cosmetico", "http://www.tracker.example/static/images/icones/retina/icon_cosmetico@2x.png"));
        DEFAULT_CATEGORIES.put("comida", new Category("comida", "http://www.tracker.example/static/images/icones/retina/icon_comida@2x.png"));
        DEFAULT_CATEGORIES.put("celular", new Category("celular", "http://www.tracker.example/static/images/icones/retina/icon_celular@2x.png"));
    }

    public Category(String name, String icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public static HashMap<String, Category> getCategories() {
        // Hawk.get returns the default when the key has no value, so the result may be the static
        // DEFAULT_CATEGORIES itself. Changes made to it then alter the defaults for every later
        // call. The cast assumes the stored value is a HashMap.
        return (HashMap<String, Category>) Hawk.get(Category.CATEGORIES_PREF, Category.DEFAULT_CATEGORIES);
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static Category newInstance(String name, String icon) {
        // Uses the private no-arg constructor and then the setters. The result holds the same name
        // and icon as the public two-argument constructor would give.
        Category category = new Category();
        category.setName(name);
        category.setIcon(icon);
        return category;
    }

    public static void setCategories(HashMap<String, Category> categories, int version) {
        // The three puts keep the map, version and flag in step. Example: setCategories(null, 4)
        // stores a null map, version -1 and false. A non-null map with version 4 stores the map, 4
        // and true.
        Hawk.put(Category.CATEGORIES_PREF, categories);
        Hawk.put(Category.CATEGORIES_VERSION_PREF, categories == null ? VERSION_NONE : version);
        Hawk.put(Category.HAS_CATEGORIES_PREF, categories != null);
    }

    @Override
    public String toString() {
        // The name alone is the string form, so anything that shows a Category as text shows its
        // name.
        return this.name;
    }

    private Category() {
        super();
    }
}
