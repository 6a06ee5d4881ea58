/*
 * Compiles an integer range test into bytecode that leaves a boolean on the operand stack, true
 * when some item of the value sequence is a whole number between the min and max values, both
 * inclusive. The value is compiled to an iterator and min and max to items held in locals; a loop
 * then pulls items until one passes or the iterator returns null. Each item is turned into a
 * NumericValue: untypedAtomic items are converted through a double string converter, non-numeric
 * items raise XPTY0004, and items that are not whole numbers are skipped. convertUntypedAtomic is
 * emitted inline and jumps back to the shared whole-number check, so its label must be placed
 * after both branches.
 */
package com.welromex.ee.bytecode;

import com.welromex.ee.bytecode.util.Callback;
import com.welromex.ee.bytecode.util.CannotCompileException;
import com.welromex.ee.bytecode.util.CompilerService;
import com.welromex.ee.bytecode.util.GeneratedMethodInfo;
import com.welromex.ee.bytecode.util.Generator;
import com.welromex.ee.bytecode.util.LabelInfo;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.IntegerRangeTest;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.StringConverter;
import net.sf.saxon.type.TypeHierarchy;
import net.sf.saxon.type.UType;
import net.sf.saxon.type.ValidationFailure;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.DoubleValue;
import net.sf.saxon.value.IntegerValue;
import net.sf.saxon.value.NumericValue;
import net.sf.saxon.value.UntypedAtomicValue;

public class IntegerRangeTestCompiler extends ToBooleanCompiler {

	@Override
	public void compileToBoolean(CompilerService compiler, Expression expression) throws CannotCompileException {
		IntegerRangeTest test = (IntegerRangeTest) expression;
        Expression valExp = test.getValue();
        final Expression minExp = test.getMin();
        final Expression maxExp = test.getMax();
        TypeHierarchy th = compiler.getConfiguration().getTypeHierarchy();
        // true only when every item is untypedAtomic (same type or subsumed by)
        boolean maybeUntypedAtomic = th.isSubType(valExp.getItemType(), BuiltInAtomicType.UNTYPED_ATOMIC);
        Generator ga = compiler.getCurrentGenerator();
        final GeneratedMethodInfo methodInfo = compiler.getCurrentMethod();
        visitAnnotation(compiler,"IntegerRangeTestCompiler");
        visitLineNumber(compiler, ga, expression);
        final LabelInfo done = methodInfo.newLabel("IRTdone");

        // Both conversion paths store into this local, so the whole-number check and both
        // comparisons read one NumericValue whatever branch produced it.
        int valueVar = methodInfo.allocateLocal(NumericValue.class);
        
        // allocate the iterator variable
        compiler.compileToIterator(valExp);
        final int iterVar = methodInfo.allocateLocal(SequenceIterator.class);
        ga.storeLocal(iterVar);
        
        LabelInfo intRangeLoop = methodInfo.newLabel("intRange_loop");
    	LabelInfo falseLabel = methodInfo.newLabel("intRange_FalseLabel");
        
        compiler.compileToItem(minExp);
        int minVar = methodInfo.allocateLocal(IntegerValue.class);
        // The cast happens at run time, so a min that is not an IntegerValue fails here before the
        // loop starts.
        ga.checkClass(IntegerValue.class);
        ga.storeLocal(minVar);
        compiler.compileToItem(maxExp);
        int maxVar = methodInfo.allocateLocal(IntegerValue.class);
        ga.checkClass(IntegerValue.class);
        ga.storeLocal(maxVar);

        Configuration config = compiler.getConfiguration();
        StringConverter toDouble = BuiltInAtomicType.DOUBLE.getStringConverter(config.getConversionRules());
        int toDoubleVar = methodInfo.allocateLocal(StringConverter.class);
        // The converter is chosen once, at compile time, from the configuration's conversion
        // rules, and the local then serves every loop iteration.
        allocateStatic(compiler, toDouble);
        ga.storeLocal(toDoubleVar);
        
        // Loop over the values
        methodInfo.placeLabel(intRangeLoop);
        ga.loadLocal(iterVar);
        ga.invokeInstanceMethod(SequenceIterator.class,"next");
        // The copy lets ifNull consume one reference; on the null path the other is still on the
        // stack and is popped at falseLabel.
        ga.dup();
        ga.ifNull(falseLabel.label());
        
        ga.checkClass(AtomicValue.class);
        int atomicValueVar = methodInfo.allocateLocal(AtomicValue.class);
        ga.storeLocal(atomicValueVar);

        final LabelInfo not_untypedAtomicValueLb = methodInfo.newLabel("notUntypedAtomic_label");
        final LabelInfo numericInstanceLb = methodInfo.newLabel("numericInstance_label");
        final LabelInfo checkWholeNumber_lb = methodInfo.newLabel("checkWholeNumber_lb");
        if( maybeUntypedAtomic ) {
        	// The value is statically untypedAtomic, so the conversion is emitted without the
        	// instance test used in the other branch.
        	convertUntypedAtomic(test, ga, methodInfo, valueVar, toDoubleVar, atomicValueVar, checkWholeNumber_lb);
        } else {
            // Convert the value to a double if it is an untypedAtomicValue
            ga.loadLocal(atomicValueVar);
        	// Other atomic values fall through to the numeric check, while untypedAtomic ones are
        	// converted and jump straight to the whole-number check.
        	ga.ifNotInstance(UntypedAtomicValue.class, not_untypedAtomicValueLb);
        	convertUntypedAtomic(test, ga, methodInfo, valueVar, toDoubleVar, atomicValueVar, checkWholeNumber_lb);
        	methodInfo.placeLabel(not_untypedAtomicValueLb);
        	
        	// Check that the value is a NumericValue
        	ga.loadLocal(atomicValueVar);
        	ga.ifInstance(NumericValue.class,numericInstanceLb);
        	
    		// Builds the message, for example "Cannot compare value of type xs:string to
    		// xs:integer", and throws it as a dynamic error carrying the test's location.
    		ga.push("Cannot compare value of type ");
    		ga.loadLocal(atomicValueVar);
    		ga.invokeInstanceMethod(AtomicValue.class,"getUType");
    		ga.invokeInstanceMethod(UType.class, "toString");
    		ga.push(" to xs:integer");
    		ga.concatenateStrings(3);
    		ga.push("XPTY0004");
    		ga.push(test.getLocation().getSystemId());
    		ga.push(test.getLocation().getLineNumber());
    		ga.push(true);
    		ga.invokeStaticMethod(Callback.class,"makeXPathException", String.class,String.class,String.class,int.class,boolean.class);
    		ga.throwException();

    		methodInfo.placeLabel(numericInstanceLb);
    		
    		// Set the value to this AtomicValue
    		ga.loadLocal(atomicValueVar);
    		ga.checkClass(NumericValue.class);
    		ga.storeLocal(valueVar);	
        }
        
		methodInfo.placeLabel(checkWholeNumber_lb);
        ga.loadLocal(valueVar);
		ga.invokeInstanceMethod(NumericValue.class, "isWholeNumber");
        // An item such as 2.5 is skipped and the loop moves on to the next item rather than ending
        // with false.
        ga.ifFalse(intRangeLoop);

        // Compare the value with the min value
        ga.loadLocal(valueVar);
		ga.loadLocal(minVar); 
		ga.invokeInstanceMethod(NumericValue.class,"compareTo",Object.class);
    	LabelInfo geMin = methodInfo.newLabel("IRTgeMin");
    	// compareTo leaves an int; a result of zero or more means value >= min, otherwise the next
    	// item is tried.
    	ga.ifZCmp(Generator.GE, geMin.label());

    	ga.goTo(intRangeLoop);
    	methodInfo.placeLabel(geMin);
    	// Put the first value on the stack
        ga.loadLocal(valueVar);
        
        // Evaluate the max value
        compiler.compileToItem(maxExp);
    	ga.invokeInstanceMethod(NumericValue.class, "compareTo",  Object.class);
    	LabelInfo leMax = methodInfo.newLabel("IRTleMax");
    	ga.ifZCmp(Generator.LE, leMax.label());
    	ga.goTo(intRangeLoop);
    	// With min 1 and max 3, an item "2.0" converts to 2.0, is whole, compares >= 1 and <= 3,
    	// and ends the test with true.
    	methodInfo.placeLabel(leMax);
    	ga.push(true);
    	ga.goTo(done);
    	
    	// Go/Return to the beginning of the loop
    	ga.goTo(intRangeLoop);
    	methodInfo.placeLabel(falseLabel);
    	// Only the null left by the earlier dup is on the stack here; removing it leaves just the
    	// false result at done.
    	ga.pop(); // pop the null item off the stack.
    	ga.push(false);
    	methodInfo.placeLabel(done);

        // Releasing after the done label keeps the locals reserved for all code paths that read
        // them.
        methodInfo.releaseLocal(valueVar);
        methodInfo.releaseLocal(toDoubleVar);
        methodInfo.releaseLocal(minVar);
        methodInfo.releaseLocal(maxVar);
        methodInfo.releaseLocal(iterVar);
        methodInfo.releaseLocal(atomicValueVar);

	}

	/**
	 * Emits code that parses the item's string value as a double and stores it in valueVar, or
	 * throws FORG0001 when parsing fails; its last instruction jumps to the whole-number check, so
	 * nothing emitted after the call runs for a converted item.
	 */
	private void convertUntypedAtomic(IntegerRangeTest test, Generator ga,
			final GeneratedMethodInfo methodInfo, int valueVar, int toDoubleVar, int atomicValueVar, LabelInfo checkWholeNumber_lb) {
        ga.loadLocal(toDoubleVar);
        ga.loadLocal(atomicValueVar);
        ga.invokeInstanceMethod(AtomicValue.class, "getStringValueCS");
        ga.invokeInstanceMethod(StringConverter.class, "convertString", CharSequence.class);
        // convertString returns either a value or a ValidationFailure, so a copy is kept for the
        // instance test and the other is used afterwards.
        ga.dup();
        LabelInfo notValidationFailure_lb = methodInfo.newLabel("notValidationFailure_label");
        ga.ifNotInstance(ValidationFailure.class, notValidationFailure_lb);
        // Drops the failure object before the message is built, leaving only the exception on the
        // stack at the throw.
        ga.pop();
        ga.push("Failed to convert untypedAtomic value {");
        ga.loadLocal(atomicValueVar);
        ga.invokeInstanceMethod(AtomicValue.class, "getStringValue");
        ga.checkClass(String.class);
        ga.push("}  to xs:integer");
        ga.concatenateStrings(3);
        ga.push("FORG0001");
        ga.push(test.getLocation().getSystemId());
        ga.push(test.getLocation().getLineNumber());
        ga.push(true);
        ga.invokeStaticMethod(Callback.class,"makeXPathException", String.class,String.class,String.class,int.class,boolean.class);
        ga.throwException();
        methodInfo.placeLabel(notValidationFailure_lb);
        // A successful conversion to xs:double yields a DoubleValue; asAtomic returns it as an
        // atomic value, which is cast again before storage.
        ga.checkClass(DoubleValue.class);
        ga.invokeInstanceMethod(AtomicValue.class, "asAtomic");
        ga.checkClass(DoubleValue.class);
        ga.storeLocal(valueVar);			
        ga.goTo(checkWholeNumber_lb);
	}

}
