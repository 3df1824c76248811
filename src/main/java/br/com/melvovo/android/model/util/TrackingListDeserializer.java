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

/**
 * Reads a JSON array of tracking objects field by field. Every key is optional.
 */
public class TrackingListDeserializer implements JsonDeserializer {

    @Override
    public List<Tracking> deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        List<Tracking> aux = new ArrayList<>();
        JsonArray jsonArray = jsonElement.getAsJsonArray();
        for (JsonElement element : jsonArray) {
            Tracking aux2 = deserializeTracking(element);
            aux.add(aux2);
        }

        return aux;
    }

    private Tracking deserializeTracking(JsonElement trackingJSON) {
        Tracking aux = Tracking.newInstance();

        // An absent key and a key holding JSON null both give null.
        JsonObject trackingJSONObject = trackingJSON.getAsJsonObject();
        JsonElement element = trackingJSONObject.get("icone");
        if (element != null && !element.isJsonNull()) {
            aux.setIcon(element.getAsString());
        } else {
            aux.setIcon(null);
        }

        element = trackingJSONObject.get("local");
        if (element != null && !element.isJsonNull()) {
            aux.setLocation(element.getAsString());
        } else {
            aux.setLocation(null);
        }

        element = trackingJSONObject.get("map");
        if (element != null && !element.isJsonNull()) {
            aux.setMap(element.getAsString());
        } else {
            aux.setMap(null);
        }

        element = trackingJSONObject.get("situacao");
        if (element != null && !element.isJsonNull()) {
            aux.setSituation(element.getAsString());
        } else {
            aux.setSituation(null);
        }

        element = trackingJSONObject.get("datahora");
        if (element != null && !element.isJsonNull()) {
            // The timestamp goes through DateFormatter, not Gson's date handling, so it must be a
            // format DateFormatter parses.
            aux.setTimestamp(DateFormatter.parse(element.getAsString()));
        } else {
            aux.setTimestamp(null);
        }

        return aux;
    }

}
