// Stand-in for brigadier's CommandSyntaxException, written for this mod's calls; not the real brigadier.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
