// Stand-in server (test harness and launcher, not Bukkit API): runs CalriRo without a real Minecraft server.
package standin;

import org.bukkit.block.BlockState;

/** The block's live state; update() has nothing to copy back. */
public class StandInBlockState implements BlockState {
    private final StandInBlock block;

    StandInBlockState(StandInBlock block) { this.block = block; }

    public StandInBlock getBlock() { return block; }
    @Override public boolean update() { return true; }
}
