// Stand-in for Minecraft's CommandSourceStack (net.minecraft.commands.CommandSourceStack): who runs a
// command (an entity, or null for the server console) and where the command's chat replies go.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

public class CommandSourceStack {
    private final Consumer<Component> chat;
    @Nullable
    private final Entity entity;

    /**
     * @param chat   receives every reply the command sends (success and failure lines)
     * @param entity the entity running the command, or null for the console
     */
    public CommandSourceStack(Consumer<Component> chat, @Nullable Entity entity) {
        this.chat = chat;
        this.entity = entity;
    }

    /** getEntity: the entity running the command, null for the console */
    @Nullable
    public Entity m_81373_() {
        return entity;
    }

    /** sendSuccess: sends the supplied message as is (broadcastToAdmins is not modelled: one sender) */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        chat.accept(message.get());
    }

    /** sendFailure: sends the message in red */
    public void m_81352_(Component message) {
        chat.accept(Component.m_237113_("").m_7220_(message).m_130940_(ChatFormatting.RED));
    }
}
