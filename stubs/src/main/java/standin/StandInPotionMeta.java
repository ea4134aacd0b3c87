// Stand-in server (test harness and launcher, not Bukkit API): runs CalriRo without a real Minecraft server.
package standin;

import java.util.Objects;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;

/** Meta of POTION, SPLASH_POTION and LINGERING_POTION stacks. */
public class StandInPotionMeta extends StandInItemMeta implements PotionMeta {
    PotionType base;

    @Override public void setBasePotionType(PotionType type) { base = type; }
    @Override public PotionType getBasePotionType() { return base; }
    @Override public boolean isEmpty() { return super.isEmpty() && base == null; }
    @Override public StandInItemMeta copy() {
        StandInPotionMeta m = (StandInPotionMeta) super.copy();
        m.base = base;
        return m;
    }
    @Override protected StandInItemMeta newInstance() { return new StandInPotionMeta(); }
    @Override public boolean equals(Object o) { return super.equals(o) && ((StandInPotionMeta) o).base == base; }
    @Override public int hashCode() { return super.hashCode() * 31 + Objects.hashCode(base); }
    @Override public String toString() {
        String s = super.toString();
        return base == null ? s : "{potion=" + base + (s.length() > 2 ? " " + s.substring(1) : "}");
    }
}
