/*
 * Turns one recipe's result section, a loosely typed map from configuration, into an ItemStack.
 * fromResultMap resolves the material, amount, display name, lore, enchantments, potion type and
 * custom model data in that order, with one private parser for each kind of value. A material that
 * cannot be resolved rejects the whole item, but any other bad field is logged when a Logger is
 * given and skipped, so the item is still built. The same potion lookup is also offered publicly
 * through lookupPotionType.
 */
package dev.calriro.recipes;

import dev.calriro.util.ColorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;

public final class ItemBuilder {

    private ItemBuilder() {}

    /**
     * Returns null when the section is null or its "item" cannot be resolved to a Material.
     * Otherwise it returns a stack carrying every optional field that parsed.
     */
    public static ItemStack fromResultMap(Map<?, ?> resultSection, Logger log) {
        if (resultSection == null) return null;

        // A missing "item" key becomes the text "null", which is still handed to parseMaterial.
        String itemStr = String.valueOf(resultSection.get("item"));
        Material mat = parseMaterial(itemStr);
        if (mat == null) return null;

        // The amount falls back to 1 when it is missing or not an integer, and Math.max raises
        // zero or negative counts to 1, so "amount: 0" still yields one item.
        int amount = parseInt(resultSection.get("amount"), 1);
        ItemStack stack = new ItemStack(mat, Math.max(1, amount));
        ItemMeta meta = stack.getItemMeta();
        // Without meta there is nowhere to store the name, lore or other extras, so the bare stack
        // is returned.
        if (meta == null) return stack;

        Object nameObj = resultSection.get("name");
        if (nameObj != null) meta.setDisplayName(ColorUtil.colorize(String.valueOf(nameObj)));

        Object loreObj = resultSection.get("lore");
        // A lore value that is not a list is ignored. Each entry is stringified and colorized in
        // its original order.
        if (loreObj instanceof List<?> loreList) {
    List<String> lore = new ArrayList<>();
    for (Object o : loreList) {
        lore.add(ColorUtil.colorize(String.valueOf(o)));
    }
    meta.setLore(lore);
}

        Object enchObj = resultSection.get("enchantments");
        if (enchObj instanceof List<?> enchList) {
            for (Object e : enchList) {
                String s = String.valueOf(e).trim();
                // An entry must split into exactly two parts. "sharpness:5" is accepted, while
                // "minecraft:sharpness:5" gives three parts and is logged and skipped, as is any
                // bad entry, without stopping the loop.
                String[] parts = s.split(":");
                if (parts.length != 2) {
                    if (log != null) log.warning("[CalriRo] Bad enchantment format: " + s + " (expected NAME:LEVEL)");
                    continue;
                }
                Enchantment ench = parseEnchantment(parts[0].trim());
                if (ench == null) {
                    if (log != null) log.warning("[CalriRo] Unknown enchantment: " + parts[0]);
                    continue;
                }
                int level;
                try { level = Integer.parseInt(parts[1].trim()); } catch (NumberFormatException ex) {
                    if (log != null) log.warning("[CalriRo] Bad enchantment level: " + parts[1]);
                    continue;
                }
                // Passing true lets the configured level go past the enchantment's normal maximum.
                meta.addEnchant(ench, level, true);
            }
        }

        // potion_type — resolved through the potion registry first,
        // then by enum name.
        Object potionTypeObj = resultSection.get("potion_type");
        // Only potion-type metas take a base potion type; on other items the key is ignored
        // without a warning.
        if (potionTypeObj != null && meta instanceof PotionMeta pm) {
            String raw = String.valueOf(potionTypeObj).trim();
            PotionType pt = resolvePotionType(raw);
            if (pt != null) {
                pm.setBasePotionType(pt);
            } else if (log != null) {
                log.warning("[CalriRo] Unknown potion_type: '" + raw + "' (tried registry key and enum value)");
            }
        }

        // custom_model_data (int)
        Object cmdObj = resultSection.get("custom_model_data");
        // The value is stringified and trimmed before parsing, so both a number and a numeric
        // string work. A parse failure is logged and leaves the model data unset.
        if (cmdObj != null) {
            try {
                int cmd = Integer.parseInt(String.valueOf(cmdObj).trim());
                meta.setCustomModelData(cmd);
            } catch (NumberFormatException ex) {
                if (log != null) log.warning("[CalriRo] Bad custom_model_data: " + cmdObj);
            }
        }

        // Every edit above was made on the meta object, so it has to be written back to the stack
        // to take effect.
        stack.setItemMeta(meta);
        return stack;
    }

    /**
     * Public potion-type lookup using the same forgiving
     * string-to-PotionType logic.
     */
    public static PotionType lookupPotionType(String value) {
        return resolvePotionType(value);
    }

    /**
     * Accepts any of:
     *   - Registry key in any case, optionally namespaced ("minecraft:...")
     *   - Enum name
     *   - Null / blank        → returns null
     */
    private static PotionType resolvePotionType(String value) {
        if (value == null) return null;
        String cleaned = value.trim();
        if (cleaned.isEmpty()) return null;

        try {
            // Try the registry first — accepts both UPPER and lower/namespaced.
            String keyForm = cleaned.toLowerCase(Locale.ROOT);
            NamespacedKey key;
            // A colon means the text already names a namespace and is parsed whole. Otherwise the
            // vanilla namespace is assumed, so "Strong_Healing" becomes minecraft:strong_healing.
            if (keyForm.contains(":")) {
                key = NamespacedKey.fromString(keyForm);
            } else {
                key = NamespacedKey.minecraft(keyForm);
            }
            if (key != null) {
                PotionType pt = Registry.POTION.get(key);
                if (pt != null) return pt;
            }
        } catch (Throwable ignored) {
            // Any registry failure falls through to the enum lookup.
        }

        // Enum-name fallback.
        try {
            // Reached when the key is malformed, absent from the registry, or the registry lookup
            // threw. Returns null if no enum constant matches either.
            return PotionType.valueOf(cleaned.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private static Enchantment parseEnchantment(String name) {
        if (name == null) return null;
        // The legacy upper-case name is tried first. If that finds nothing, the lower-cased name
        // is looked up as a vanilla key.
        Enchantment ench = Enchantment.getByName(name.toUpperCase(Locale.ROOT));
        if (ench != null) {
            return ench;
        }
        try {
            NamespacedKey key = NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT));
            return Enchantment.getByKey(key);
        } catch (Exception e) {
            return null;
        }
    }

    private static Material parseMaterial(String s) {
        if (s == null) return null;
        s = s.trim();
        if (s.isEmpty()) return null;

        // The current material names are tried first, then the legacy ones, and finally an exact
        // upper-cased enum constant.
        Material m = Material.matchMaterial(s);
        if (m == null) m = Material.matchMaterial(s, true);
        if (m != null) return m;

        try {
            return Material.valueOf(s.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    private static int parseInt(Object obj, int def) {
        try {
            // Any failure, including a null object stringified to "null", gives the default.
            return Integer.parseInt(String.valueOf(obj));
        } catch (Exception e) {
            return def;
        }
    }
}
