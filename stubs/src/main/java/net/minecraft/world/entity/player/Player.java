// Stand-in for Minecraft's Player (net.minecraft.world.entity.player.Player): only the members this mod calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.mesdag.portlib.diff.IPortLivingEntity;

/** A player: profile, inventory (its equipment lives there) and the open menu; PortLib adds IPortLivingEntity. */
public class Player extends LivingEntity implements IPortLivingEntity {
    /** containerMenu: the open menu (the inventory menu when no other is open) */
    public AbstractContainerMenu f_36096_;
    public final InventoryMenu inventoryMenu = new InventoryMenu();

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = gameProfile;
        this.f_36096_ = inventoryMenu;
        setUUID(gameProfile.getId());
    }

    /** The attributes every player has. */
    public static AttributeSupplier.Builder createAttributes() {
        // Only five attributes here; the game's version starts from the living-entity set and also
        // adds movement speed and luck.
        return AttributeSupplier.builder()
                .add(Attributes.f_22276_)
                .add(Attributes.f_22284_)
                .add(Attributes.f_22285_)
                .add(Attributes.ATTACK_DAMAGE, 1.0D)
                .add(Attributes.ATTACK_SPEED);
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return gameProfile;
    }

    /** getInventory */
    public Inventory m_150109_() {
        return inventory;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> slot == EquipmentSlot.MAINHAND ? inventory.getSelected() : inventory.f_35976_.get(0);
            case ARMOR -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        // Only stores the stack here; the game's version also runs its equip handling, such as the
        // equip sound.
        switch (slot.getType()) {
            case HAND -> {
                if (slot == EquipmentSlot.MAINHAND) {
                    inventory.f_35974_.set(inventory.selected, stack);
                } else {
                    inventory.f_35976_.set(0, stack);
                }
            }
            case ARMOR -> inventory.armor.set(slot.getIndex(), stack);
        }
    }
}
