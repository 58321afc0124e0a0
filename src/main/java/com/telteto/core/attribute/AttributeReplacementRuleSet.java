/*
 * Loads a JSON rule file of per-item attribute replacements and answers which source attributes
 * should become which targets for a given item. load first copies a bundled template into place
 * when the config file is absent. It then parses the file into immutable rules, turning any I/O,
 * JSON or schema failure into an IllegalStateException that names the path. Each rule selects
 * items by exact ID, item tag or namespace and carries a source-to-target attribute map.
 * getReplacements walks the rules in file order and merges the maps of every rule that matches the
 * item.
 */
package com.telteto.core.attribute;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

public final class AttributeReplacementRuleSet {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * File order is kept because it decides precedence in getReplacements.
     */
    private final List<ReplacementRule> rules;

    private AttributeReplacementRuleSet(List<ReplacementRule> rules) {
        // List.copyOf makes the list immutable, so the rules cannot change after construction.
        this.rules = List.copyOf(rules);
    }

    public static AttributeReplacementRuleSet empty() {
        return new AttributeReplacementRuleSet(List.of());
    }

    /**
     * resourcePath goes to Class.getResourceAsStream, so a path without a leading slash is
     * resolved relative to this class's package.
     */
    public static AttributeReplacementRuleSet load(Path configPath, String resourcePath) {
        createConfigFromTemplateIfMissing(configPath, resourcePath);

        try (Reader reader = Files.newBufferedReader(configPath, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            List<ReplacementRule> parsedRules = parseRules(root);
            LOGGER.info("Loaded {} attribute replacement rules from {}", parsedRules.size(), configPath);
            return new AttributeReplacementRuleSet(parsedRules);
        } catch (IOException | JsonParseException | IllegalArgumentException exception) {
            throw new IllegalStateException("Failed to load attribute replacements from " + configPath, exception);
        }
    }

    /**
     * A null item, or one with no registry key, gets an empty map.
     */
    public Map<Attribute, Attribute> getReplacements(Item item) {
        if (item == null) {
            return Map.of();
        }

        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(item);
        if (itemId == null) {
            return Map.of();
        }

        // Earlier rules win for the same source attribute
        Map<Attribute, Attribute> matchingReplacements = new LinkedHashMap<>();
        for (ReplacementRule rule : rules) {
            // Rules whose attributes all failed to resolve are skipped before the tag check is
            // spent on them.
            if (rule.attributes().isEmpty() || !rule.matches(item, itemId)) {
                continue;
            }

            for (Map.Entry<Attribute, Attribute> replacement : rule.attributes().entrySet()) {
                // Identity mappings are dropped without reserving the source. For example, if rule
                // 0 maps armor to armor and rule 1 maps armor to toughness, the result is armor to
                // toughness.
                if (!replacement.getKey().equals(replacement.getValue())) {
                    // putIfAbsent gives the first matching rule priority. If rule 0 maps a to b
                    // and rule 1 maps a to c for the same item, a maps to b.
                    matchingReplacements.putIfAbsent(replacement.getKey(), replacement.getValue());
                }
            }
        }

        // Map.copyOf returns an immutable map that does not keep the insertion order.
        return matchingReplacements.isEmpty() ? Map.of() : Map.copyOf(matchingReplacements);
    }

    private static void createConfigFromTemplateIfMissing(Path configPath, String resourcePath) {
        // An existing file is never overwritten, even if it is empty or broken; such problems
        // surface later as parse errors in load.
        if (Files.exists(configPath)) {
            return;
        }

        try {
            Files.createDirectories(configPath.getParent());
            try (InputStream template = AttributeReplacementRuleSet.class.getResourceAsStream(resourcePath)) {
                // A missing template is reported directly. Because this runs before load's try
                // block, the exception reaches the caller without being wrapped.
                if (template == null) {
                    throw new IllegalStateException("Built-in attribute replacement template is missing: " + resourcePath);
                }
                // Files.copy fails if the file appeared after the exists check, and that
                // IOException is wrapped below.
                Files.copy(template, configPath);
            }
            LOGGER.info("Created {}", configPath);
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to create attribute replacement file " + configPath, exception);
        }
    }

    /**
     * The schema is a root object with an optional integer version (default 1), a required rules
     * array, and per rule the optional arrays items, tags and namespaces plus an optional
     * attributes object. Context strings such as rules[2].tags[0] locate errors.
     */
    private static List<ReplacementRule> parseRules(JsonElement rootElement) {
        if (rootElement == null || !rootElement.isJsonObject()) {
            throw new IllegalArgumentException("The root must be a JSON object");
        }

        JsonObject root = rootElement.getAsJsonObject();
        int version = optionalInt(root, "version", 1, "root");
        // Only version 1 is accepted, and an integral number such as 1.0 also passes because
        // optionalInt checks the value rather than the literal.
        if (version != 1) {
            throw new IllegalArgumentException("Unsupported attribute replacement file version: " + version);
        }

        JsonArray rulesArray = requiredArray(root, "rules", "root");
        List<ReplacementRule> parsedRules = new ArrayList<>();
        for (int index = 0; index < rulesArray.size(); index++) {
            String context = "rules[" + index + "]";
            JsonObject ruleObject = requiredObject(rulesArray.get(index), context);
            List<ResourceLocation> items = parseLocations(ruleObject, "items", context);
            List<TagKey<Item>> tags = parseTags(ruleObject, context);
            Set<String> namespaces = parseNamespaces(ruleObject, context);
            Map<Attribute, Attribute> attributes = parseAttributes(ruleObject, context);
            parsedRules.add(new ReplacementRule(items, tags, namespaces, attributes));
        }
        return parsedRules;
    }

    /**
     * A missing attributes field yields an empty map, which getReplacements then skips.
     */
    private static Map<Attribute, Attribute> parseAttributes(JsonObject object, String context) {
        if (!object.has("attributes")) {
            return Map.of();
        }
        if (!object.get("attributes").isJsonObject()) {
            throw new IllegalArgumentException(context + ".attributes must be an object mapping source IDs to target IDs");
        }

        Map<Attribute, Attribute> replacements = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.getAsJsonObject("attributes").entrySet()) {
            String sourceText = entry.getKey();
            // The target text is type-checked first, then both IDs are parsed, so a malformed ID
            // fails the whole load.
            String targetText = asString(entry.getValue(), context + ".attributes." + sourceText);
            ResourceLocation sourceId = parseLocation(sourceText, context + ".attributes source");
            ResourceLocation targetId = parseLocation(targetText, context + ".attributes." + sourceText);

            Attribute source = ForgeRegistries.ATTRIBUTES.getValue(sourceId);
            Attribute target = ForgeRegistries.ATTRIBUTES.getValue(targetId);
            // Unregistered attributes are logged and skipped rather than failing the load, so a
            // rule can end up with an empty map.
            if (source == null || target == null) {
                LOGGER.warn("Skipping attribute replacement '{}' -> '{}' at {} because an attribute is not registered",
                        sourceId, targetId, context);
                continue;
            }

            replacements.put(source, target);
        }
        return Map.copyOf(replacements);
    }

    private static List<ResourceLocation> parseLocations(JsonObject object, String field, String context) {
        JsonArray values = optionalArray(object, field, context);
        List<ResourceLocation> result = new ArrayList<>();
        for (int index = 0; index < values.size(); index++) {
            result.add(parseLocation(asString(values.get(index), context + "." + field + "[" + index + "]"),
                    context + "." + field + "[" + index + "]"));
        }
        return List.copyOf(result);
    }

    private static List<TagKey<Item>> parseTags(JsonObject object, String context) {
        JsonArray values = optionalArray(object, "tags", context);
        List<TagKey<Item>> result = new ArrayList<>();
        for (int index = 0; index < values.size(); index++) {
            String raw = asString(values.get(index), context + ".tags[" + index + "]");
            // The leading '#' is optional, so both spellings name the same item tag.
            if (raw.startsWith("#")) {
                raw = raw.substring(1);
            }
            result.add(TagKey.m_203882_(Registries.f_256913_,
                    parseLocation(raw, context + ".tags[" + index + "]")));
        }
        return List.copyOf(result);
    }

    private static Set<String> parseNamespaces(JsonObject object, String context) {
        JsonArray values = optionalArray(object, "namespaces", context);
        Set<String> result = new LinkedHashSet<>();
        for (int index = 0; index < values.size(); index++) {
            // Lowercasing happens before validation, so "MyMod" is stored as "mymod"; only
            // letters, digits, underscore, dot and hyphen survive the check.
            String namespace = asString(values.get(index), context + ".namespaces[" + index + "]")
                    .toLowerCase(Locale.ROOT);
            if (!namespace.matches("[a-z0-9_.-]+")) {
                throw new IllegalArgumentException("Invalid namespace '" + namespace + "' at " + context);
            }
            result.add(namespace);
        }
        return Set.copyOf(result);
    }

    private static ResourceLocation parseLocation(String value, String context) {
        ResourceLocation location = ResourceLocation.m_135820_(value);
        // A null result is treated as invalid text and reported with its context.
        if (location == null) {
            throw new IllegalArgumentException("Invalid resource location '" + value + "' at " + context);
        }
        return location;
    }

    private static JsonObject requiredObject(JsonElement element, String context) {
        if (element == null || !element.isJsonObject()) {
            throw new IllegalArgumentException(context + " must be a JSON object");
        }
        return element.getAsJsonObject();
    }

    private static JsonArray requiredArray(JsonObject object, String field, String context) {
        if (!object.has(field) || !object.get(field).isJsonArray()) {
            throw new IllegalArgumentException(context + "." + field + " must be a JSON array");
        }
        return object.getAsJsonArray(field);
    }

    private static JsonArray optionalArray(JsonObject object, String field, String context) {
        // An absent field and an explicit JSON null both mean an empty list.
        if (!object.has(field) || object.get(field).isJsonNull()) {
            return new JsonArray();
        }
        if (!object.get(field).isJsonArray()) {
            throw new IllegalArgumentException(context + "." + field + " must be an array");
        }
        return object.getAsJsonArray(field);
    }

    private static String asString(JsonElement element, String context) {
        // Only JSON strings pass; numbers and booleans are rejected even though Gson could convert
        // them to text.
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            throw new IllegalArgumentException(context + " must be a string");
        }
        return element.getAsString();
    }

    private static int optionalInt(JsonObject object, String field, int fallback, String context) {
        if (!object.has(field)) {
            return fallback;
        }
        JsonElement element = object.get(field);
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw new IllegalArgumentException(context + "." + field + " must be an integer");
        }
        // The number is read as a double and must be integral and within int range. For example,
        // 2.0 gives 2, while 1.5 and 3e9 are rejected.
        double number = element.getAsDouble();
        if (number != Math.rint(number) || number < Integer.MIN_VALUE || number > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(context + "." + field + " must be a 32-bit integer");
        }
        return (int) number;
    }

    /**
     * Every collection arrives already made immutable by the parse helpers.
     */
    private record ReplacementRule(List<ResourceLocation> items, List<TagKey<Item>> tags,
            Set<String> namespaces, Map<Attribute, Attribute> attributes) {

        private boolean matches(Item item, ResourceLocation itemId) {
            // Any one selector suffices, and the cheaper ID and namespace lookups run before the
            // tag loop. A rule with no items, tags or namespaces matches nothing.
            if (items.contains(itemId) || namespaces.contains(itemId.m_135827_())) {
                return true;
            }
            for (TagKey<Item> tag : tags) {
                // Tag membership is checked on each call against the item's current tag data, so
                // tag matches are not cached per rule.
                if (item.m_204114_().m_203656_(tag)) {
                    return true;
                }
            }
            return false;
        }
    }
}
