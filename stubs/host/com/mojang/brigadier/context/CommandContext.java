// Stand-in for brigadier's CommandContext, written for this mod's calls; not the real brigadier.
package com.mojang.brigadier.context;

public class CommandContext<S> {
    private final S source;

    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }
}
