// Stand-in for Minecraft 26.1: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final Holder<SoundEvent> MUSIC_DISC_MELLOHI =
            Holder.direct(new SoundEvent(Identifier.withDefaultNamespace("music_disc.mellohi")));

    private SoundEvents() {
    }
}
