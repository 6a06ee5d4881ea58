/*
 * Wraps one ASM Label, created with the object, marking one code position.
 */
package com.welromex.ee.bytecode.util;

import org.objectweb.asm.Label;

public final class LabelInfo {

    private final Label label = new Label();

    public Label label() {
        return label;
    }
}
