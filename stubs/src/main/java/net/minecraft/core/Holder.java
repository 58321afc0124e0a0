// Stand-in for Minecraft's Holder (net.minecraft.core.Holder): only the members this mod calls.
package net.minecraft.core;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** A reference to a registry entry, with the tags bound to it. */
public interface Holder<T> {
    /** value */
    T m_203334_();

    /** is(TagKey): whether the entry is in the tag */
    boolean m_203656_(TagKey<T> tag);

    /** A holder of a registered entry (or of an entry not yet registered, then without key or tags). */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private Set<TagKey<T>> tags = Set.of();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        /** The key of the entry, empty when not registered. */
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.ofNullable(key);
        }

        /** Replaces the tags this entry belongs to. */
        public void bindTags(Collection<TagKey<T>> tags) {
            this.tags = Set.copyOf(tags);
        }

        @Override
        public T m_203334_() {
            return value;
        }

        @Override
        public boolean m_203656_(TagKey<T> tag) {
            return tags.contains(tag);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
