/*
 * Registers the /lastone command tree with two diagnostic subcommands and answers both in gray
 * chat lines. reforge-check reads the stack from a player sender and prints
 * PrefixReforgeDiagnostics.report for it. status prints one key=value line built from
 * PrefixDefinitionRegistry, LastOneCoreConfig and PrefixDefinitionSync. Both send their text
 * through sendWrapped, which cuts long reports into pieces before they reach chat.
 */
package com.telteto.core.command;

import com.telteto.core.config.LastOneCoreConfig;
import com.telteto.core.network.PrefixDefinitionSync;
import com.telteto.core.prefix.PrefixDefinitionRegistry;
import com.telteto.core.prefix.PrefixReforgeDiagnostics;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Adds debugging commands for troubleshooting prefix support.
 */
public final class LastOneCoreCommands {
    private LastOneCoreCommands() {
    }

    /**
     * Only forwards the event's dispatcher; the tree itself is built in register.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Both subcommands hang off the single literal lastone, giving /lastone reforge-check and
        // /lastone status; neither takes arguments.
        dispatcher.register(Commands.m_82127_("lastone")
                .then(Commands.m_82127_("reforge-check")
                        .executes(LastOneCoreCommands::checkHeldItem))
                .then(Commands.m_82127_("status")
                        .executes(LastOneCoreCommands::reportStatus)));
    }

    private static int checkHeldItem(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        Entity senderEntity = source.m_81373_();
        // Any sender that is not a Player, such as the server console, gets the empty stack, so it
        // always falls into the failure branch below.
        ItemStack stack = senderEntity instanceof Player player ? player.m_21205_() : ItemStack.f_41583_;

        // Returns 0 to mark the command as failed, after a message asking the user to hold the
        // item and run /lastone reforge-check again.
        if (stack.m_41619_()) {
            source.m_81352_(Component.m_237113_("请先手持要检查的物品，再执行 /lastone reforge-check"));
            return 0;
        }

        sendWrapped(source, PrefixReforgeDiagnostics.report(stack));
        return 1;
    }

    /**
     * Values are appended in a fixed order as space-separated key=value pairs. The definitions
     * source and sync channel are shown as words (server-published or local file, ready or
     * absent), and the config flags as true or false.
     */
    private static int reportStatus(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        StringBuilder status = new StringBuilder();
        status.append("rules=").append(PrefixDefinitionRegistry.ruleCount())
                .append(" prefixes=").append(PrefixDefinitionRegistry.configuredPrefixCount())
                .append(" digest=").append(PrefixDefinitionRegistry.getAppliedDigest())
                .append(" definitions=").append(PrefixDefinitionRegistry.isUsingServerDefinitions()
                        ? "server-published" : "local file")
                .append(" prefixSupport.enabled=").append(LastOneCoreConfig.isPrefixSupportEnabled())
                .append(" serverAuthoritativeDefinitions=")
                .append(LastOneCoreConfig.isServerAuthoritativeDefinitions())
                .append(" reforgeDiagnostics=").append(LastOneCoreConfig.isReforgeDiagnosticsEnabled())
                .append(" syncChannel=").append(PrefixDefinitionSync.isRegistered() ? "ready" : "absent");
        // Goes through sendWrapped because the joined line can pass the 220-character chunk size.
        sendWrapped(source, status.toString());

        Entity senderEntity = source.m_81373_();
        // Only a ServerPlayer sender receives this second line, which includes the name read
        // through m_36316_; console and other senders see just the status text.
        if (senderEntity instanceof ServerPlayer player) {
            source.m_288197_(() -> Component.m_237113_("已向 " + player.m_36316_().getName()
                            + " 下发服务端 prefixes.json 定义（如两端不一致会随后在服务端日志告警）"),
                    false);
        }
        return 1;
    }

    /**
     * Cuts the report every 220 characters by index, with no regard for word boundaries, and sends
     * each piece as its own gray message. A 500-character report becomes pieces of 220, 220 and 60
     * characters, and an empty report sends nothing.
     */
    private static void sendWrapped(CommandSourceStack source, String report) {
        int maxChunkLength = 220;
        for (int index = 0; index < report.length(); index += maxChunkLength) {
            String chunk = report.substring(index, Math.min(report.length(), index + maxChunkLength));
            // The lambda captures the per-iteration chunk, which is effectively final; the false
            // flag is passed for every piece.
            source.m_288197_(() -> Component.m_237113_(chunk).m_130940_(ChatFormatting.GRAY), false);
        }
    }
}
