// Stand-in for brigadier's command tree node, written for this mod's calls; not the real brigadier.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final Predicate<S> requirement;
    private final Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.requirement = requirement;
        this.command = command;
    }

    public String getName() {
        return name;
    }

    public Command<S> getCommand() {
        return command;
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    public CommandNode<S> getChild(String childName) {
        return children.get(childName);
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /**
     * A same-named child replaces the old one here, while brigadier merges the new node's command
     * and children into the existing node.
     */
    public void addChild(CommandNode<S> node) {
        children.put(node.getName(), node);
    }
}
