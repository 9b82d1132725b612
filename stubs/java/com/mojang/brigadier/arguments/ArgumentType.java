// Stand-in for Brigadier's ArgumentType: turns the words it takes into a value.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String token) throws CommandSyntaxException;

    /** True when the argument takes the rest of the line. */
    default boolean isGreedy() { return false; }
}
