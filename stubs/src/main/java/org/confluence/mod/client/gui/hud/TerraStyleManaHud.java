// Stand-in for Confluence's TerraStyleManaHud (org.confluence.mod.client.gui.hud.TerraStyleManaHud): only the members this mod targets.
package org.confluence.mod.client.gui.hud;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;

import org.confluence.mod.common.attachment.ManaStorage;
import org.mesdag.portlib.client.PortDeltaTicker;

/** The Terraria-style mana bar: a column of stars, each full, partly filled or empty with the local player's mana. */
public class TerraStyleManaHud {
    private static final ResourceLocation STAR_EMPTY = ResourceLocation.fromNamespaceAndPath("confluence", "textures/gui/mana_star_empty.png");
    private static final ResourceLocation STAR_FULL = ResourceLocation.fromNamespaceAndPath("confluence", "textures/gui/mana_star.png");
    private static final int STAR_SIZE = 11;
    private static final int LEFT = 4;
    private static final int TOP = 4;
    private static final int SPACING = 12;

    /** Draws a star slot per 20 max mana; a star's filled width follows the mana it holds. */
    public void render(GuiGraphics graphics, PortDeltaTicker tracker) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return;
        }
        ManaStorage storage = ManaStorage.of(player);
        float mana = storage.getCurrentMana();
        for (int star = 0; star < storage.getStars(); star++) {
            int y = TOP + star * SPACING;
            graphics.m_280218_(STAR_EMPTY, LEFT, y, 0, 0, STAR_SIZE, STAR_SIZE);
            float fill = Math.min(1.0F, (mana - star * ManaStorage.MANA_PER_STAR) / ManaStorage.MANA_PER_STAR);
            int width = Math.round(STAR_SIZE * fill);
            if (width > 0) {
                graphics.m_280218_(STAR_FULL, LEFT, y, 0, 0, width, STAR_SIZE);
            }
        }
    }
}
