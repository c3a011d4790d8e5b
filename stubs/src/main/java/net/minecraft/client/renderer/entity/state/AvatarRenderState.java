// Stand-in for Minecraft 26.1: what the renderer knows of one player, by entity id.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState {
    public int id;
}
