/*
 * Turns one expression into a generated class extending CompiledExpression, defines it in a fresh
 * class loader, and returns an instance wrapping the original expression. Per-expression
 * compilers, chosen by compilerFor, write into the current Generator and GeneratedMethodInfo,
 * which startMethod replaces for each method. They may recurse through compileToItem and
 * compileToIterator for child expressions. Constants are kept as public static fields s0, s1 and
 * so on, filled in by reflection once the class is defined. The writer, class name and current
 * method are fields shared by all these calls, so one service compiles one expression at a time.
 */
package com.welromex.ee.bytecode.util;

import com.welromex.ee.bytecode.CompiledExpression;
import com.welromex.ee.bytecode.ExpressionCompiler;
import com.welromex.ee.bytecode.IntegerRangeTestCompiler;
import com.welromex.ee.bytecode.ToBooleanCompiler;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.spi.ToolProvider;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.IntegerRangeTest;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.Method;

public class CompilerService {

    private static final String F = "http://saxon.sf.net/feature/";
    /**
     * Stateless, so one instance serves every expression. It is not a ToBooleanCompiler, so no
     * effectiveBooleanValue method is generated for expressions that fall back to it.
     */
    private static final ExpressionCompiler INTERPRETED = new ExpressionCompiler() {};
    private static final AtomicInteger COUNT = new AtomicInteger();
    private final Configuration config;
    private final List<Object> statics = new ArrayList<>();
    private ClassWriter cw;
    private String className;
    private Generator generator;
    private GeneratedMethodInfo method;

    public CompilerService(Configuration config) {
        this.config = config;
    }

    public Configuration getConfiguration() {
        return config;
    }

    public Generator getCurrentGenerator() {
        return generator;
    }

    public GeneratedMethodInfo getCurrentMethod() {
        return method;
    }

    // one class per expression, extending CompiledExpression, loaded in its own class loader;
    // the original comes back when it cannot be compiled
    public Expression compileToByteCode(Expression expr, String objectName, int evaluationMethods) {
        // Non-word characters become underscores, and a global counter keeps names unique:
        // objectName my-fn as the 7th class gives gen/my_fn7, defined as gen.my_fn7.
        className = "gen/" + objectName.replaceAll("\\W", "_") + COUNT.incrementAndGet();
        // COMPUTE_FRAMES makes ASM compute stack map frames, which can require loading types to
        // find a common superclass; this loader can see the project's and Saxon's classes.
        cw = new ClassWriter(ClassWriter.COMPUTE_FRAMES) {
            protected ClassLoader getClassLoader() {
                return CompilerService.class.getClassLoader();
            }
        };
        Type sup = Type.getType(CompiledExpression.class);
        cw.visit(Opcodes.V17, Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL, className, null, sup.getInternalName(), null);
        try {
            ExpressionCompiler compiler = compilerFor(expr);
            startMethod("<init>", void.class, Expression.class);
            generator.loadThis();
            generator.loadArg(0);
            generator.invokeConstructor(sup, Method.getMethod("void <init> (" + Expression.class.getName() + ")"));
            endMethod();
            // evaluateItem is generated only when the EVALUATE_METHOD bit is set, and iterate when
            // either ITERATE_METHOD or PROCESS_METHOD is set.
            if ((evaluationMethods & Expression.EVALUATE_METHOD) != 0) {
                startMethod("evaluateItem", Item.class, XPathContext.class);
                compiler.compileToItem(this, expr);
                endMethod();
            }
            if ((evaluationMethods & (Expression.ITERATE_METHOD | Expression.PROCESS_METHOD)) != 0) {
                startMethod("iterate", SequenceIterator.class, XPathContext.class);
                compiler.compileToIterator(this, expr);
                endMethod();
            }
            // effectiveBooleanValue is generated for every ToBooleanCompiler, whatever the bits
            // say.
            if (compiler instanceof ToBooleanCompiler) {
                startMethod("effectiveBooleanValue", boolean.class, XPathContext.class);
                ((ToBooleanCompiler) compiler).compileToBoolean(this, expr);
                endMethod();
            }
            cw.visitEnd();
            return load(expr, cw.toByteArray());
        } catch (CannotCompileException e) {
            return expr;
        }
    }

    private void startMethod(String name, Class<?> result, Class<?> arg) {
        String desc = Type.getMethodDescriptor(Type.getType(result), Type.getType(arg));
        // A new Generator and GeneratedMethodInfo for each method, so labels and local slots never
        // carry over between methods.
        generator = new Generator(cw.visitMethod(Opcodes.ACC_PUBLIC, name, desc, null, null), Opcodes.ACC_PUBLIC, name, desc);
        method = new GeneratedMethodInfo(generator);
        generator.visitCode();
    }

    private void endMethod() {
        // Emits the return instruction for the method's return type, so the compiler must have
        // left a value of that type on top of the stack (nothing for the constructor).
        generator.returnValue();
        generator.endMethod();
    }

    private Expression load(Expression expr, byte[] bytes) throws CannotCompileException {
        String simpleName = className.substring(4);
        // debugByteCode keeps the class file in the directory named by debugByteCodeDir.
        // displayByteCode alone writes a temporary file, lists it with javap to standard error,
        // and deletes it. Write failures are logged and do not stop loading.
        boolean debug = config.getBooleanProperty(F + "debugByteCode");
        if (debug || config.getBooleanProperty(F + "displayByteCode")) {
            try {
                Path file = debug ? Files.createDirectories(Path.of(config.getConfigurationProperty(F + "debugByteCodeDir").toString()))
                        .resolve(simpleName + ".class") : Files.createTempFile(simpleName, ".class");
                Files.write(file, bytes);
                if (config.getBooleanProperty(F + "displayByteCode")) {
                    ToolProvider.findFirst("javap").ifPresent(t -> t.run(System.err, System.err, "-c", "-p", file.toString()));
                }
                if (!debug) {
                    Files.delete(file);
                }
            } catch (IOException e) {
                config.getLogger().error("Cannot write the byte code of " + simpleName + ": " + e.getMessage());
            }
        }
        try {
            // Each class gets its own loader, a child of this class's loader, so the generated
            // code resolves the same CompiledExpression and Saxon types.
            Class<?> c = new ClassLoader(CompilerService.class.getClassLoader()) {
                Class<?> define() {
                    return defineClass(className.replace('/', '.'), bytes, 0, bytes.length);
                }
            }.define();
            // Field si receives statics.get(i). The values can only be set once the class exists,
            // and they are set before the instance is created.
            for (int i = 0; i < statics.size(); i++) {
                c.getField("s" + i).set(null, statics.get(i));
            }
            return (Expression) c.getConstructor(Expression.class).newInstance(expr);
        } catch (ReflectiveOperationException | LinkageError e) {
            throw new CannotCompileException("Generated code for " + simpleName + " fails: " + e);
        }
    }

    public void compileToItem(Expression e) throws CannotCompileException {
        compilerFor(e).compileToItem(this, e);
    }

    public void compileToIterator(Expression e) throws CannotCompileException {
        compilerFor(e).compileToIterator(this, e);
    }

    // an expression with no compiler of its own is called back in its interpreted form
    private static ExpressionCompiler compilerFor(Expression e) {
        // An IntegerRangeTest always gets a new IntegerRangeTestCompiler, without asking the
        // expression for a compiler.
        ExpressionCompiler c = e instanceof IntegerRangeTest ? new IntegerRangeTestCompiler() : e.getExpressionCompiler();
        return c == null ? INTERPRETED : c;
    }

    // pushes a compile-time value, held by the generated class, typed by its first public class
    public void pushStatic(Object value) {
        // Walks up to the nearest public class, Object at worst, so the field's declared type is
        // accessible from the generated class. A HashMap keeps its own type, and the boxed 0
        // pushed by a switch is typed Integer.
        Class<?> c = value.getClass();
        while (!Modifier.isPublic(c.getModifiers())) {
            c = c.getSuperclass();
        }
        // The field number is the value's position in statics, which is how load finds the value
        // to set.
        String field = "s" + statics.size();
        statics.add(value);
        cw.visitField(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, field, Type.getDescriptor(c), null, null).visitEnd();
        generator.getStatic(Type.getObjectType(className), field, Type.getType(c));
    }
}
