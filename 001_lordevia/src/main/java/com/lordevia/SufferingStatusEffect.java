/*
 * Subclasses class_1291, fixing the class_4081.field_18272 constant and colour 0x8A1C1C in its
 * constructor.
 */
package com.lordevia;

import net.minecraft.class_1291;
import net.minecraft.class_4081;

public class SufferingStatusEffect extends class_1291 {
    protected SufferingStatusEffect() {
        super(class_4081.field_18272, 0x8A1C1C);
    }
}
