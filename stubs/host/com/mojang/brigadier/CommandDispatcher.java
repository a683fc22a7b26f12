// Stand-in for brigadier's CommandDispatcher, written for this mod's calls; not the real brigadier.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", source -> true, null);

    public CommandNode<S> getRoot() {
        return root;
    }

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Runs a typed command line (without the slash); a node the source may not use counts as unknown. */
    public int execute(String input, S source) throws CommandSyntaxException {
        // Unlike brigadier, this walks only literal words split on spaces, with no arguments,
        // redirects or suggestions. The message is Minecraft's chat wording, not brigadier's own.
        // The command's result is returned directly.
        CommandNode<S> node = root;
        for (String word : input.trim().split(" +")) {
            node = node.getChild(word);
            if (node == null || !node.canUse(source)) {
                throw new CommandSyntaxException("Unknown or incomplete command, see below for error: " + input);
            }
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source));
    }
}
