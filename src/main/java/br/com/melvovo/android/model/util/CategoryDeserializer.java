/*
 * Turns a JSON object's "icones" member into a map from icon name to Category, keeping each icon's
 * "retina" string; other top-level members are ignored.
 */
package br.com.melvovo.android.model.util;

import br.com.melvovo.android.model.Category;

import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class CategoryDeserializer implements JsonDeserializer {

    @Override
    public HashMap<String, Category> deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        HashMap<String, Category> map = new HashMap<>();

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        // A missing "icones" or "retina" key makes get return null, and the chain then throws a
        // NullPointerException instead of a JsonParseException.
        JsonObject icons = jsonObject.get("icones").getAsJsonObject();
        Set<Map.Entry<String, JsonElement>> set = icons.entrySet();
        for (Map.Entry<String, JsonElement> entry : set) {
            String iconName = entry.getKey();
            String iconRetina = entry.getValue().getAsJsonObject().get("retina").getAsString();

            // Example: {"icones":{"box":{"retina":"b.png"}}} gives a map with key "box" holding
            // Category.newInstance("box", "b.png").
            map.put(iconName, Category.newInstance(iconName, iconRetina));
        }

        return map;
    }

}
