/*
 * Forge mod class holding the shared mod id and logger; its constructor calls
 * CompendiumNetwork.init once when the mod instance is built.
 */
package cn.ixvemex.doomsdayindex;

import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(DoomsdayIndexMod.MOD_ID)
public final class DoomsdayIndexMod {
    public static final String MOD_ID = "doomsday_index";
    public static final Logger LOGGER = LoggerFactory.getLogger("DoomsdayIndex");

    public DoomsdayIndexMod() {
        CompendiumNetwork.init();
    }
}
