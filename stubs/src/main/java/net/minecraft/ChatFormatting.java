// Stand-in for Minecraft 26.1: text styles.
package net.minecraft;

public enum ChatFormatting {
    BOLD
}
