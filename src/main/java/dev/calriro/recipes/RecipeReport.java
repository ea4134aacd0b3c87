package dev.calriro.recipes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Simple report object used to print a friendly summary to console
 * listing every custom recipe and whether it was added.
 */
public final class RecipeReport {

    /**
     * One line of the report per custom_recipes entry, whether it succeeded or failed.
     */
    public static final class Single {
        private final String key;         // namespaced key
        private final String type;        // e.g. "shaped", "shapeless", "adjacent_pair"
        private final String result;      // "MATERIAL xamount"
        private final boolean added;      // success?
        private final String error;       // error message when not added

        public Single(String key, String type, String result, boolean added, String error) {
            this.key = key;
            this.type = type;
            this.result = result;
            this.added = added;
            // A null error is stored as an empty string, so callers never get null here.
            this.error = error == null ? "" : error;
        }

        public String key() { return key; }
        public String type() { return type; }
        public String result() { return result; }
        public boolean added() { return added; }
        public String error() { return error; }
    }

    private final List<Single> components;

    public RecipeReport(List<Single> list) {
        // Copied, so later changes to the caller's list do not alter the report.
        this.components = new ArrayList<>(list);
    }

    public static RecipeReport empty() { return new RecipeReport(new ArrayList<>()); }

    public List<Single> customs() { return Collections.unmodifiableList(components); }

    public String consoleSummary() {
        long ok = components.stream().filter(Single::added).count();
        // Every entry that was not added counts as failed, including ones that threw during
        // parsing.
        long bad = components.size() - ok;
        return "[CalriRo] Custom recipes: added=" + ok + ", failed=" + bad;
    }
}
