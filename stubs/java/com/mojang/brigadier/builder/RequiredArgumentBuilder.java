// Stand-in for Brigadier's RequiredArgumentBuilder: a named argument node, with optional suggestions.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String name;
    private final ArgumentType<T> type;
    private SuggestionProvider<S> suggestionsProvider;

    private RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    public RequiredArgumentBuilder<S, T> suggests(SuggestionProvider<S> provider) {
        this.suggestionsProvider = provider;
        return this;
    }

    @Override protected RequiredArgumentBuilder<S, T> getThis() { return this; }
    @Override public String getName() { return name; }
    @Override public SuggestionProvider<S> getSuggestions() { return suggestionsProvider; }
    /**
     * A node takes one space-free word, or the whole rest when greedy, whatever its type, where in
     * Brigadier the type's parser decides how far it reads.
     */
    @Override public String match(String input) { return type.isGreedy() ? input : firstWord(input); }
    @Override public Object parse(String token) throws CommandSyntaxException { return type.parse(token); }
}
