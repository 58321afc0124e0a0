// Stand-in for Forge's ForgeConfigSpec (net.minecraftforge.common.ForgeConfigSpec): a spec of grouped, commented,
// validated config entries, loaded from and corrected into a TOML file through night-config, as Forge does.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> groupComments;
    private volatile CommentedConfig loaded;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> groupComments) {
        this.values = values;
        this.groupComments = groupComments;
    }

    public boolean isLoaded() {
        return loaded != null;
    }

    /**
     * The host's part (Forge's config tracker): reads the TOML file if present, keeps each valid entry and
     * puts back the default of every missing, invalid or out-of-range one, adds every group and entry
     * comment, writes the file (in the spec's order) when it was missing or differs, and then serves the
     * values from it.
     */
    public void load(Path file) {
        try {
            boolean exists = Files.exists(file);
            String before = exists ? Files.readString(file, StandardCharsets.UTF_8) : "";
            CommentedConfig read = exists ? new TomlParser().parse(before) : TomlFormat.newConfig();
            CommentedConfig corrected = TomlFormat.newConfig(LinkedHashMap::new);
            for (ConfigValue<?> value : values) {
                Object raw = read.get(value.path);
                corrected.set(value.path, value.validator.test(raw) ? raw : value.defaultValue);
                if (value.comment != null) {
                    corrected.setComment(value.path, value.comment);
                }
            }
            groupComments.forEach(corrected::setComment);
            String text = new TomlWriter().writeToString(corrected);
            // The file is rewritten whenever the written text differs from what was read, even
            // when only formatting differs, and the old file is not backed up; Forge rewrites a
            // config only when it is incorrect, and backs up the old file first.
            if (!exists || !text.equals(before)) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, text, StandardCharsets.UTF_8);
            }
            loaded = corrected;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> groupComments = new LinkedHashMap<>();
        private String comment;

        /** The comment of the next push or define; several lines become several # lines. */
        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            currentPath.add(name);
            if (comment != null) {
                groupComments.put(List.copyOf(currentPath), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalStateException("pop() without a matching push()");
            }
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(path(key), defaultValue, takeComment()));
        }

        /** Valid when the stored value has the default's type. */
        public <T> ConfigValue<T> define(String key, T defaultValue) {
            return define(key, defaultValue, value -> value != null && defaultValue.getClass().isInstance(value));
        }

        public <T> ConfigValue<T> define(String key, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(path(key), defaultValue, validator, takeComment()));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(path(key), defaultValue, value -> (value instanceof Integer || value instanceof Long)
                    && ((Number) value).longValue() >= min && ((Number) value).longValue() <= max, takeComment()));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(key), defaultValue, value -> value instanceof Number number
                    && number.doubleValue() >= min && number.doubleValue() <= max, takeComment()));
        }

        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalStateException("build() with unclosed group " + currentPath);
            }
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values), new LinkedHashMap<>(groupComments));
            for (ConfigValue<?> value : values) {
                value.spec = spec;
            }
            return spec;
        }

        private List<String> path(String key) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(key);
            return List.copyOf(path);
        }

        private String takeComment() {
            String taken = comment;
            comment = null;
            return taken;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        final List<String> path;
        final T defaultValue;
        final Predicate<Object> validator;
        final String comment;
        ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.comment = comment;
        }

        /** The loaded (and corrected) value; like Forge, reading before the config is loaded is an error. */
        public T get() {
            CommentedConfig config = spec == null ? null : spec.loaded;
            if (config == null) {
                throw new IllegalStateException("Cannot get config value " + String.join(".", path) + " before config is loaded");
            }
            return convert(config.get(path));
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            // A value counts as valid only when it is a TOML boolean, so a quoted "true" or
            // "false" string is replaced by the default; Forge's boolean define also accepts those
            // two strings, in any letter case.
            super(path, defaultValue, value -> value instanceof Boolean, comment);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, Predicate<Object> validator, String comment) {
            super(path, defaultValue, validator, comment);
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, Predicate<Object> validator, String comment) {
            super(path, defaultValue, validator, comment);
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }
}
