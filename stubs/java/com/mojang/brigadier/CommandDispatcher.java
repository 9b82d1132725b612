// Stand-in for Brigadier's CommandDispatcher: a small working parser over literal and argument nodes.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        root.then(command);
        return command;
    }

    /** Parses and runs a whole line, without its leading slash. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(input, source, arguments);
        if (node == root || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** The completions of the last word of a partial line. */
    public List<String> getCompletionSuggestions(String partial, S source) throws CommandSyntaxException {
        // Brigadier's own method takes parse results and returns a future of Suggestions; this one
        // takes the raw line, returns plain strings and completes only the text after the last
        // space.
        int cut = partial.lastIndexOf(' ') + 1;
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(partial.substring(0, cut), source, arguments);
        String last = partial.substring(cut);
        List<String> result = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : node.getChildren()) {
            if (!child.getRequirement().test(source)) continue;
            if (child instanceof LiteralArgumentBuilder<?> literal) {
                if (literal.getLiteral().startsWith(last)) result.add(literal.getLiteral());
            } else if (child.getSuggestions() != null) {
                result.addAll(child.getSuggestions().getSuggestions(new CommandContext<>(source, arguments), new SuggestionsBuilder(last)).join().list());
            }
        }
        return result;
    }

    /** Follows the words of the input down the tree; a literal wins over an argument. */
    private ArgumentBuilder<S, ?> walk(String input, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        String rest = input.strip();
        while (!rest.isEmpty()) {
            ArgumentBuilder<S, ?> next = null;
            String token = null;
            for (boolean literals : new boolean[] {true, false}) {
                for (ArgumentBuilder<S, ?> child : node.getChildren()) {
                    // Children are tried in order and the first argument whose match succeeds is
                    // kept, with no backtracking, where Brigadier tries each relevant child
                    // through the rest of the input and keeps the best parse.
                    if (next != null || literals != child instanceof LiteralArgumentBuilder || !child.getRequirement().test(source)) continue;
                    token = child.match(rest);
                    if (token != null) next = child;
                }
            }
            if (next == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            arguments.put(next.getName(), next.parse(token));
            node = next;
            rest = rest.substring(token.length()).strip();
        }
        return node;
    }
}
