// Stand-in for DataFixerUpper's JsonOps (com.mojang.serialization.JsonOps): the DynamicOps whose serialized
// form is a Gson JSON tree (codecs here read and build the JsonElement directly).
package com.mojang.serialization;

import com.google.gson.JsonElement;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {
    }
}
