// Stand-in server (test harness and launcher, not Bukkit API): runs CalriRo without a real Minecraft server.
package standin;

import org.bukkit.block.BrewingStand;

public class StandInBrewingStand extends StandInBlockState implements BrewingStand {
    private final StandInBrewerInventory inventory;
    private int brewingTime;
    private int fuelLevel;

    StandInBrewingStand(StandInBlock block) {
        super(block);
        inventory = new StandInBrewerInventory(block.getLocation());
    }

    @Override public int getBrewingTime() { return brewingTime; }
    @Override public void setBrewingTime(int ticks) { brewingTime = ticks; }
    @Override public int getFuelLevel() { return fuelLevel; }
    @Override public void setFuelLevel(int level) { fuelLevel = level; }
    @Override public StandInBrewerInventory getInventory() { return inventory; }
}
