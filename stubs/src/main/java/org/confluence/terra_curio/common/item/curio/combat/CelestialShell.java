// Stand-in for Terra Curio's CelestialShell (org.confluence.terra_curio.common.item.curio.combat.CelestialShell): only the members this mod targets.
package org.confluence.terra_curio.common.item.curio.combat;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimap;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.confluence.lib.ConfluenceMagicLib;
import org.confluence.terra_curio.common.item.curio.BaseCurioItem;

/** An accessory that grants extra critical chance and magic damage at night, on top of its usual modifiers. */
public class CelestialShell extends BaseCurioItem {
    /**
     * The modifiers added at night, on the lib's own critical chance and magic damage attributes
     * (read each time, so a rewrite of the field takes effect).
     */
    private static final Multimap<Attribute, AttributeModifier> NIGHT = ImmutableListMultimap.of(
            libAttribute("generic.critical_chance"), modifier("critical_chance", 0.02D, AttributeModifier.Operation.ADDITION),
            libAttribute("generic.magic_damage"), modifier("magic_damage", 0.1D, AttributeModifier.Operation.MULTIPLY_TOTAL));

    public CelestialShell(Builder builder) {
        super(builder);
    }

    /** The accessory's modifiers, with the night ones added when it is night. */
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(ItemStack stack, boolean night) {
        Multimap<Attribute, AttributeModifier> modifiers = ArrayListMultimap.create(getAttributeModifiers(stack));
        if (night) {
            modifiers.putAll(NIGHT);
        }
        return modifiers;
    }

    private static Attribute libAttribute(String path) {
        return ForgeRegistries.ATTRIBUTES.getValue(ResourceLocation.fromNamespaceAndPath(ConfluenceMagicLib.MODID, path));
    }

    private static AttributeModifier modifier(String name, double amount, AttributeModifier.Operation operation) {
        String id = "terra_curio:celestial_shell/night/" + name;
        return new AttributeModifier(UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8)), id, amount, operation);
    }
}
