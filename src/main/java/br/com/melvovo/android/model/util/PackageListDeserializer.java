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

/**
 * The input is an object whose values are packages. Keys are ignored, and list order follows the
 * object's entry order.
 */
public class PackageListDeserializer implements JsonDeserializer {

    @Override
    public List<Package> deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        List<Package> aux = new ArrayList<>();
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        Set<Map.Entry<String, JsonElement>> packagesJSONSet = jsonObject.entrySet();
        for (Map.Entry<String, JsonElement> aux2 : packagesJSONSet) {
            Package aux3 = deserializePackage(aux2.getValue(), jsonDeserializationContext);
            aux.add(aux3);
        }

        return aux;
    }

    /**
     * Every key read here is required. A missing key gives null and the get call throws, and a
     * wrong JSON type throws from getAsX. "icone" becomes the category.
     */
    private Package deserializePackage(JsonElement packageJSON, JsonDeserializationContext jsonDeserializationContext) {
        Package aux = Package.newInstance();
        JsonObject packageJSONObject = packageJSON.getAsJsonObject();

        aux.setCode(packageJSONObject.get("codigo").getAsString());
        aux.setName(packageJSONObject.get("nome").getAsString());
        aux.setCategory(packageJSONObject.get("icone").getAsString());
        aux.setArchived(packageJSONObject.get("arquivado").getAsBoolean());
        aux.setDelivered(packageJSONObject.get("entregue").getAsBoolean());
        aux.setTaxed(packageJSONObject.get("tributado").getAsBoolean());
        aux.setBusinessDays(packageJSONObject.get("numero_dias_uteis").getAsInt());
        aux.setHasUpdates(packageJSONObject.get("tem_atualizacoes").getAsBoolean());

        JsonArray jsonArray = packageJSONObject.get("tags").getAsJsonArray();
        // The list is set first because the loop adds through getTags().
        aux.setTags(new ArrayList<>(jsonArray.size()));
        for (JsonElement element : jsonArray) {
            aux.getTags().add(element.getAsString());
        }

        // Delegating to the context uses whatever adapter is registered for Tracking, such as
        // TrackingListDeserializer's format or plain field mapping.
        aux.setLastTracking(jsonDeserializationContext.deserialize(packageJSONObject.get("ultimo_tracking").getAsJsonObject(), Tracking.class));

        return aux;
    }

}
