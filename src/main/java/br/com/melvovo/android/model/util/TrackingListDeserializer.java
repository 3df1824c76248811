/*
 * Builds a list of Tracking from a JSON array, one element per object, setting each field from an
 * optional key; "datahora" is turned into a Date by DateFormatter.parse rather than by Gson's own
 * date handling.
 */
package br.com.melvovo.android.model.util;

import br.com.melvovo.android.model.Tracking;

import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import dates.DateFormatter;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class TrackingListDeserializer implements JsonDeserializer {

    @Override
    public List<Tracking> deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        List<Tracking> trackings = new ArrayList<>();
        // Input that is not an array, or an element that is not an object, throws
        // IllegalStateException from getAsJsonArray or getAsJsonObject.
        JsonArray jsonArray = jsonElement.getAsJsonArray();
        for (JsonElement element : jsonArray) {
            trackings.add(deserializeTracking(element));
        }

        return trackings;
    }

    private Tracking deserializeTracking(JsonElement trackingJSON) {
        // newInstance leaves every field null, so each else branch below stores the value the
        // field already holds.
        Tracking tracking = Tracking.newInstance();

        // An absent key and a key holding JSON null both give null.
        JsonObject trackingJSONObject = trackingJSON.getAsJsonObject();
        JsonElement element = trackingJSONObject.get("icone");
        // Example: {"icone":"red","local":null} gives icon "red" and a null location, map,
        // situation and timestamp.
        if (element != null && !element.isJsonNull()) {
            tracking.setIcon(element.getAsString());
        } else {
            tracking.setIcon(null);
        }

        element = trackingJSONObject.get("local");
        if (element != null && !element.isJsonNull()) {
            tracking.setLocation(element.getAsString());
        } else {
            tracking.setLocation(null);
        }

        element = trackingJSONObject.get("map");
        if (element != null && !element.isJsonNull()) {
            tracking.setMap(element.getAsString());
        } else {
            tracking.setMap(null);
        }

        element = trackingJSONObject.get("situacao");
        if (element != null && !element.isJsonNull()) {
            tracking.setSituation(element.getAsString());
        } else {
            tracking.setSituation(null);
        }

        // The timestamp is read with getAsString, so a numeric value reaches DateFormatter.parse
        // as its string form.
        element = trackingJSONObject.get("datahora");
        if (element != null && !element.isJsonNull()) {
            tracking.setTimestamp(DateFormatter.parse(element.getAsString()));
        } else {
            tracking.setTimestamp(null);
        }

        return tracking;
    }

}
