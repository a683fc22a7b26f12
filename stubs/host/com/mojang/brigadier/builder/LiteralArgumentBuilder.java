// Stand-in for brigadier's LiteralArgumentBuilder, written for this mod's calls; not the real brigadier.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class LiteralArgumentBuilder<S> {
    private final String literal;
    private final List<LiteralArgumentBuilder<S>> arguments = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> argument) {
        // Stores the builder itself; brigadier builds the child here at once, so later edits to
        // argument reach build() only in this stub.
        arguments.add(argument);
        return this;
    }

    public LiteralArgumentBuilder<S> requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return this;
    }

    public LiteralArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public CommandNode<S> build() {
        CommandNode<S> node = new CommandNode<>(literal, requirement, command);
        for (LiteralArgumentBuilder<S> argument : arguments) {
            node.addChild(argument.build());
        }
        return node;
    }
}
