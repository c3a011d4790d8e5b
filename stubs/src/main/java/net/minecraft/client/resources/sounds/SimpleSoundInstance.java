// Stand-in for Minecraft 26.1: a sound played at a volume and pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private static final float UI_VOLUME = 0.25F;

    private final Identifier identifier;
    private final float volume;
    private final float pitch;

    public SimpleSoundInstance(Identifier identifier, float volume, float pitch) {
        this.identifier = identifier;
        this.volume = volume;
        this.pitch = pitch;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance(sound.location(), UI_VOLUME, pitch);
    }

    @Override
    public Identifier getIdentifier() {
        return identifier;
    }

    @Override
    public String toString() {
        return identifier + " (volume " + volume + ", pitch " + pitch + ")";
    }
}
