// Stand-in server (test harness and launcher, not Bukkit API): runs CalriRo without a real Minecraft server.
package standin;

import java.util.List;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.FurnaceBurnEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.BlastingRecipe;
import org.bukkit.inventory.CookingRecipe;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.SmokingRecipe;

public class StandInBlock implements Block {
    private final StandInWorld world;
    private final int x, y, z;
    private Material type = Material.AIR;
    private StandInBlockState state;

    StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.state = new StandInBlockState(this);
    }

    @Override public StandInWorld getWorld() { return world; }
    @Override public Material getType() { return type; }
    @Override public Location getLocation() { return new Location(world, x, y, z); }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    /** The live state; a brewing stand's is a snapshot instead, as on a server. getState(false) is live. */
    @Override public StandInBlockState getState() { return state instanceof StandInBrewingStand s ? new StandInBrewingStand(s) : state; }
    @Override public BlockState getState(boolean useSnapshot) { return state; }

    /** A new state for a changed type: furnaces get a Furnace, BREWING_STAND a BrewingStand. */
    public void setType(Material m) {
        if (m == type) return;
        type = m;
        state = switch (m) {
            case FURNACE -> new StandInFurnace(this, InventoryType.FURNACE);
            case BLAST_FURNACE -> new StandInFurnace(this, InventoryType.BLAST_FURNACE);
            case SMOKER -> new StandInFurnace(this, InventoryType.SMOKER);
            case BREWING_STAND -> new StandInBrewingStand(this);
            default -> new StandInBlockState(this);
        };
    }

    /** Fires BlockBreakEvent; if not cancelled the block becomes AIR. */
    public BlockBreakEvent breakBlock() {
        BlockBreakEvent e = new BlockBreakEvent(this);
        world.getServer().callEvent(e);
        if (!e.isCancelled()) setType(Material.AIR);
        return e;
    }

    /** Vanilla brew finish on a brewing stand: fires BrewEvent; if not cancelled the results go to slots 0-2 and one ingredient is used. */
    public BrewEvent brew(List<ItemStack> results) {
        StandInBrewerInventory inv = ((StandInBrewingStand) state).getInventory();
        BrewEvent e = new BrewEvent(this, inv, results);
        world.getServer().callEvent(e);
        if (!e.isCancelled()) {
            for (int i = 0; i < 3 && i < results.size(); i++) inv.setItem(i, results.get(i));
            ItemStack ing = inv.getItem(3);
            if (ing != null) {
                ing.setAmount(ing.getAmount() - 1);
                inv.setItem(3, ing);
            }
        }
        return e;
    }

    /** A furnace starts burning its fuel slot: fires FurnaceBurnEvent (null if no fuel); if not cancelled one fuel is used. */
    public FurnaceBurnEvent burn() {
        StandInFurnaceInventory inv = ((StandInFurnace) state).getInventory();
        ItemStack fuel = inv.getItem(1);
        if (fuel == null) return null;
        FurnaceBurnEvent e = new FurnaceBurnEvent(this, fuel.clone());
        world.getServer().callEvent(e);
        if (!e.isCancelled()) {
            fuel.setAmount(fuel.getAmount() - 1);
            inv.setItem(1, fuel);
        }
        return e;
    }

    /** A furnace finishes one item: finds the cooking recipe of this block type for the smelting slot,
     *  fires FurnaceSmeltEvent (null if no recipe); if not cancelled moves one source into the result slot. */
    public FurnaceSmeltEvent smelt() {
        StandInFurnaceInventory inv = ((StandInFurnace) state).getInventory();
        ItemStack src = inv.getItem(0);
        if (src == null) return null;
        Class<?> kind = type == Material.BLAST_FURNACE ? BlastingRecipe.class
                : type == Material.SMOKER ? SmokingRecipe.class : FurnaceRecipe.class;
        CookingRecipe<?> recipe = null;
        for (Recipe r : world.getServer().recipes()) {
            if (kind.isInstance(r) && ((CookingRecipe<?>) r).getInput().getType() == src.getType()) {
                recipe = (CookingRecipe<?>) r;
                break;
            }
        }
        if (recipe == null) return null;
        ItemStack result = recipe.getResult();
        FurnaceSmeltEvent e = new FurnaceSmeltEvent(this, src.clone(), result, recipe);
        world.getServer().callEvent(e);
        if (!e.isCancelled()) {
            ItemStack out = inv.getItem(2);
            if (out == null) inv.setItem(2, result);
            else if (out.isSimilar(result)) out.setAmount(out.getAmount() + result.getAmount());
            else return e;
            src.setAmount(src.getAmount() - 1);
            inv.setItem(0, src);
        }
        return e;
    }

    @Override public String toString() { return "StandInBlock{" + world.getName() + " " + x + "," + y + "," + z + " " + type + "}"; }
}
