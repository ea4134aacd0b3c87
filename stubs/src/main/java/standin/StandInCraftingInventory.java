// Stand-in server (test harness and launcher, not Bukkit API): runs CalriRo without a real Minecraft server.
package standin;

import java.util.function.Supplier;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

/** WORKBENCH (size 10, 3x3) or CRAFTING (size 5, 2x2); raw slot 0 is the result, 1.. the matrix. */
public class StandInCraftingInventory extends StandInInventory implements CraftingInventory {
    private final Supplier<Location> location;
    private Recipe recipe;

    public StandInCraftingInventory(InventoryType type, Location location) {
        this(type, () -> location == null ? null : location.clone());
    }

    public StandInCraftingInventory(InventoryType type, Supplier<Location> location) {
        super(null, type == InventoryType.WORKBENCH ? 10 : 5, "Crafting", type);
        if (type != InventoryType.WORKBENCH && type != InventoryType.CRAFTING) throw new IllegalArgumentException(type.name());
        this.location = location;
    }

    @Override public Location getLocation() { return location.get(); }
    @Override public ItemStack getResult() { return getItem(0); }
    @Override public void setResult(ItemStack result) { setItem(0, result); }
    @Override public Recipe getRecipe() { return recipe; }

    /** Harness: sets the recipe and puts its result (or nothing) in the result slot. */
    public void setRecipe(Recipe r) {
        recipe = r;
        setResult(r == null ? null : r.getResult());
    }

    public int width() { return getSize() == 10 ? 3 : 2; }

    public ItemStack[] getMatrix() {
        ItemStack[] m = new ItemStack[getSize() - 1];
        for (int i = 0; i < m.length; i++) m[i] = getItem(i + 1);
        return m;
    }

    /** Harness: fills the matrix (row by row, null for empty) and updates the recipe from the server's recipes. */
    public Recipe setMatrix(ItemStack... items) {
        for (int i = 1; i < getSize(); i++) setItem(i, i - 1 < items.length ? items[i - 1] : null);
        return updateRecipe();
    }

    /** Harness: matches the matrix against the server's shaped and shapeless recipes. */
    public Recipe updateRecipe() {
        setRecipe(((StandInServer) Bukkit.getServer()).matchCraftingRecipe(getMatrix(), width()));
        return recipe;
    }

    boolean matrixEmpty() {
        for (ItemStack s : getMatrix()) if (s != null) return false;
        return true;
    }
}
