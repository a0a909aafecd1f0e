package lk.bhasha.sdk.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads booleans of the push data, which arrive as the strings "true"/"false"
 */
public class BooleanTypeAdapter implements JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Any value other than "true" in any letter case reads as false, including "yes" and "1".
        // A JSON boolean true also gives "true" here.
        return "true".equalsIgnoreCase(json.getAsString());
    }
}
