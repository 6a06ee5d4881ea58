/*
 * Per-method bookkeeping for generated code. It creates labels and places them on the method's
 * Generator. It also hands out local variable slots, keeping released slots on a separate stack
 * for each class so they can be reused.
 */
package com.welromex.ee.bytecode.util;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import org.objectweb.asm.Type;

public class GeneratedMethodInfo {

    private final Generator ga;
    private final Map<Integer, Class<?>> slotTypes = new HashMap<>();
    private final Map<Class<?>, ArrayDeque<Integer>> free = new HashMap<>();

    public GeneratedMethodInfo(Generator ga) {
        this.ga = ga;
    }

    public LabelInfo newLabel(String debugName) {
        return new LabelInfo();
    }

    public void placeLabel(LabelInfo l) {
        ga.mark(l.label());
    }

    // a released slot is only reused for a local of the same class, so its recorded type stays right
    public int allocateLocal(Class<?> type) {
        ArrayDeque<Integer> q = free.get(type);
        if (q != null && !q.isEmpty()) {
            return q.pop();
        }
        int slot = ga.newLocal(Type.getType(type));
        slotTypes.put(slot, type);
        return slot;
    }

    /**
     * The slot's class is taken from its allocation, and the slot becomes the next one
     * allocateLocal returns for that class.
     */
    public void releaseLocal(int slot) {
        free.computeIfAbsent(slotTypes.get(slot), k -> new ArrayDeque<>()).push(slot);
    }
}
