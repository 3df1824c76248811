/*
 * Reads a JSON object whose member values are packages into a list, in the object's member order,
 * ignoring the member names. Each package's fields are copied by hand from fixed JSON keys, and
 * its last tracking is handed back to the Gson context to be read as a Tracking.
 */
package br.com.melvovo.android.model.util;

import br.com.melvovo.android.model.Package;
import br.com.melvovo.android.model.Tracking;

import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class PackageListDeserializer implements JsonDeserializer {

    @Override
    public List<Package> deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        List<Package> packages = new ArrayList<>();
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        Set<Map.Entry<String, JsonElement>> packagesJSONSet = jsonObject.entrySet();
        // Only entry values are used, so {"a":{...},"b":{...}} gives a list of two packages.
        for (Map.Entry<String, JsonElement> entry : packagesJSONSet) {
            packages.add(deserializePackage(entry.getValue(), jsonDeserializationContext));
        }

        return packages;
    }

    private Package deserializePackage(JsonElement packageJSON, JsonDeserializationContext jsonDeserializationContext) {
        Package aPackage = Package.newInstance();
        JsonObject packageJSONObject = packageJSON.getAsJsonObject();

        // Every key read here must be present and non-null: get returns null for a missing key,
        // and a JsonNull cannot be read as a string, boolean or int, so either case throws.
        aPackage.setCode(packageJSONObject.get("codigo").getAsString());
        aPackage.setName(packageJSONObject.get("nome").getAsString());
        aPackage.setCategory(packageJSONObject.get("icone").getAsString());
        aPackage.setArchived(packageJSONObject.get("arquivado").getAsBoolean());
        aPackage.setDelivered(packageJSONObject.get("entregue").getAsBoolean());
        aPackage.setTaxed(packageJSONObject.get("tributado").getAsBoolean());
        aPackage.setBusinessDays(packageJSONObject.get("numero_dias_uteis").getAsInt());
        aPackage.setHasUpdates(packageJSONObject.get("tem_atualizacoes").getAsBoolean());

        JsonArray jsonArray = packageJSONObject.get("tags").getAsJsonArray();
        // The list is set before the loop, presized to the array length, and the loop then appends
        // each tag through getTags.
        aPackage.setTags(new ArrayList<>(jsonArray.size()));
        for (JsonElement element : jsonArray) {
            aPackage.getTags().add(element.getAsString());
        }

        aPackage.setLastTracking(jsonDeserializationContext.deserialize(packageJSONObject.get("ultimo_tracking").getAsJsonObject(), Tracking.class));

        return aPackage;
    }

}
