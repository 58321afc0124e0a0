// Stand-in for Minecraft's CompoundTag (net.minecraft.nbt.CompoundTag): only the members this mod calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** An NBT compound (type id 10): typed values by key. Missing or mistyped reads give 0 / "" / false / empty. */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte m_7060_() {
        return 10;
    }

    /** copy: a deep copy */
    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, value) -> copy.tags.put(key, value.m_6426_()));
        return copy;
    }

    /** getAllKeys */
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    /** isEmpty */
    public boolean m_128456_() {
        return tags.isEmpty();
    }

    /** put */
    public Tag m_128365_(String key, Tag value) {
        return tags.put(key, value);
    }

    /** get: the raw tag, or null */
    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    /** contains(key) */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** contains(key, type): the value's type id matches; type 99 matches any numeric value */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) {
            return false;
        }
        return tag.m_7060_() == type || (type == 99 && tag instanceof NumericTag);
    }

    /** remove */
    public void m_128473_(String key) {
        tags.remove(key);
    }

    /** putBoolean (stored as a byte) */
    public void m_128379_(String key, boolean value) {
        tags.put(key, new ByteTag((byte) (value ? 1 : 0)));
    }

    /** getBoolean */
    public boolean m_128471_(String key) {
        return number(key).byteValue() != 0;
    }

    /** putByte */
    public void putByte(String key, byte value) {
        tags.put(key, new ByteTag(value));
    }

    /** putInt */
    public void putInt(String key, int value) {
        tags.put(key, new IntTag(value));
    }

    /** getInt */
    public int getInt(String key) {
        return number(key).intValue();
    }

    /** putLong */
    public void putLong(String key, long value) {
        tags.put(key, new LongTag(value));
    }

    /** getLong */
    public long getLong(String key) {
        return number(key).longValue();
    }

    /** putFloat */
    public void m_128350_(String key, float value) {
        tags.put(key, new FloatTag(value));
    }

    /** getFloat */
    public float m_128457_(String key) {
        return number(key).floatValue();
    }

    /** putDouble */
    public void putDouble(String key, double value) {
        tags.put(key, new DoubleTag(value));
    }

    /** getDouble */
    public double getDouble(String key) {
        return number(key).doubleValue();
    }

    /** putString */
    public void putString(String key, String value) {
        tags.put(key, new StringTag(value));
    }

    /** getString */
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag string ? string.value() : "";
    }

    /** getCompound: the nested compound, or a new empty one (not stored) */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    private Number number(String key) {
        return tags.get(key) instanceof NumericTag numeric ? numeric.number() : 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag compound && tags.equals(compound.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return tags.toString();
    }
}
