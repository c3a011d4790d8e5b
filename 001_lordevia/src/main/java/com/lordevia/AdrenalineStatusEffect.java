/*
 * Subclasses class_1291, fixing the class_4081.field_18271 constant and colour 0xE85D04 in its
 * constructor.
 */
package com.lordevia;

import net.minecraft.class_1291;
import net.minecraft.class_4081;

public class AdrenalineStatusEffect extends class_1291 {
    protected AdrenalineStatusEffect() {
        super(class_4081.field_18271, 0xE85D04);
    }
}
