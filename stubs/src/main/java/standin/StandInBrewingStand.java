// Stand-in server (test harness and launcher, not Bukkit API): runs CalriRo without a real Minecraft server.
package standin;

import org.bukkit.block.BrewingStand;
import org.bukkit.inventory.ItemStack;

public class StandInBrewingStand extends StandInBlockState implements BrewingStand {
    private final StandInBrewerInventory inventory;
    private final StandInBrewingStand live;
    private final ItemStack[] captured;
    private int brewingTime;
    private int fuelLevel;

    StandInBrewingStand(StandInBlock block) {
        super(block);
        inventory = new StandInBrewerInventory(block.getLocation());
        live = null;
        captured = null;
    }

    /** A snapshot, as getState() gives: update() writes its times and its captured slots back. */
    StandInBrewingStand(StandInBrewingStand live) {
        super(live.getBlock());
        this.live = live;
        inventory = live.inventory;
        brewingTime = live.brewingTime;
        fuelLevel = live.fuelLevel;
        captured = inventory.getContents();
        for (int i = 0; i < captured.length; i++) if (captured[i] != null) captured[i] = captured[i].clone();
    }

    /**
     * update() always returns true and writes back even if the block has since changed type;
     * Bukkit's unforced update() returns false for a changed type.
     */
    @Override public boolean update() {
        if (live == null) return true;
        live.brewingTime = brewingTime;
        live.fuelLevel = fuelLevel;
        for (int i = 0; i < captured.length; i++) inventory.setItem(i, captured[i]);
        return true;
    }

    @Override public int getBrewingTime() { return brewingTime; }
    @Override public void setBrewingTime(int ticks) { brewingTime = ticks; }
    @Override public int getFuelLevel() { return fuelLevel; }
    @Override public void setFuelLevel(int level) { fuelLevel = level; }
    @Override public StandInBrewerInventory getInventory() { return inventory; }
}
