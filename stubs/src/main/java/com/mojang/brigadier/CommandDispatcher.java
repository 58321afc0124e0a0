// Stand-in for Brigadier's CommandDispatcher (com.mojang.brigadier.CommandDispatcher): holds the
// registered literal trees and runs space-separated input against them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.LiteralCommandNode;

public class CommandDispatcher<S> {
    private final LiteralCommandNode<S> root = new LiteralCommandNode<>("", null);

    /** Adds the tree under the root (merging with a tree of the same word) and returns its node. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getLiteral());
    }

    /**
     * Walks the words of the input (a leading "/" is dropped) down the tree and runs the last
     * node's command with the source, returning its result.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        String command = input.startsWith("/") ? input.substring(1) : input;
        LiteralCommandNode<S> node = root;
        int cursor = 0;
        for (String word : command.trim().split(" +")) {
            if (word.isEmpty()) {
                break;
            }
            cursor = command.indexOf(word, cursor);
            LiteralCommandNode<S> next = node.getChild(word);
            if (next == null) {
                throw new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command",
                        command, cursor);
            }
            node = next;
            cursor += word.length();
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", command, cursor);
        }
        return node.getCommand().run(new CommandContext<>(source));
    }
}
