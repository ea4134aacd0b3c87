// Stand-in for the Bukkit server API (no registry serves it here): only the members CalriRo and bStats call.
package org.bukkit.inventory;

import java.util.List;
import java.util.function.Predicate;
import org.bukkit.Material;

/**
 * Only MaterialChoice exists in this stub; Bukkit also has ExactChoice.
 */
public interface RecipeChoice extends Predicate<ItemStack> {

    final class MaterialChoice implements RecipeChoice {
        private final List<Material> choices;

        public MaterialChoice(Material... choices) {
            if (choices.length == 0) throw new IllegalArgumentException("Must have at least one choice");
            this.choices = List.of(choices);
        }

        public List<Material> getChoices() { return choices; }
        @Override public boolean test(ItemStack item) { return item != null && choices.contains(item.getType()); }
        @Override public boolean equals(Object o) { return o instanceof MaterialChoice m && m.choices.equals(choices); }
        @Override public int hashCode() { return choices.hashCode(); }
        @Override public String toString() { return "MaterialChoice{" + choices + "}"; }
    }
}
