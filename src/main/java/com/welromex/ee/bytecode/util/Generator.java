/*
 * An ASM GeneratorAdapter with helpers that take Java classes and method names instead of ASM
 * types and descriptors, plus branches to LabelInfo targets.
 */
package com.welromex.ee.bytecode.util;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.GeneratorAdapter;
import org.objectweb.asm.commons.Method;

public class Generator extends GeneratorAdapter {

    private static final Type STRING = Type.getType(String.class);
    private static final Method CONCAT = new Method("concat", STRING, new Type[]{STRING});

    public Generator(MethodVisitor mv, int access, String name, String descriptor) {
        super(Opcodes.ASM9, mv, access, name, descriptor);
    }

    public void checkClass(Class<?> c) {
        checkCast(Type.getType(c));
    }

    /**
     * The method is found by reflection among public methods, inherited ones included, so the
     * descriptor always matches a real method. An interface owner such as Map gets
     * invokeinterface, and a class owner gets invokevirtual. A missing method throws
     * IllegalArgumentException while code is being generated.
     */
    public void invokeInstanceMethod(Class<?> owner, String name, Class<?>... params) {
        Method m = reflect(owner, name, params);
        if (owner.isInterface()) {
            invokeInterface(Type.getType(owner), m);
        } else {
            invokeVirtual(Type.getType(owner), m);
        }
    }

    public void invokeStaticMethod(Class<?> owner, String name, Class<?>... params) {
        invokeStatic(Type.getType(owner), reflect(owner, name, params));
    }

    private static Method reflect(Class<?> owner, String name, Class<?>[] params) {
        try {
            return Method.getMethod(owner.getMethod(name, params));
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("No method " + owner.getName() + "." + name, e);
        }
    }

    /**
     * instanceof consumes the reference, so keep a copy with dup if it is still needed after the
     * branch.
     */
    public void ifInstance(Class<?> c, LabelInfo l) {
        instanceOf(Type.getType(c));
        ifZCmp(NE, l.label());
    }

    public void ifNotInstance(Class<?> c, LabelInfo l) {
        instanceOf(Type.getType(c));
        ifZCmp(EQ, l.label());
    }

    /**
     * Pops an int and jumps when it is zero.
     */
    public void ifFalse(LabelInfo l) {
        ifZCmp(EQ, l.label());
    }

    public void goTo(LabelInfo l) {
        goTo(l.label());
    }

    // joins the top n strings, the one pushed first leftmost
    public void concatenateStrings(int n) {
        // n strings need n-1 calls: with a, b, c on the stack, the first call leaves a, bc and the
        // second leaves abc. An n of 1 or less emits nothing.
        for (int i = 1; i < n; i++) {
            invokeVirtual(STRING, CONCAT);
        }
    }
}
