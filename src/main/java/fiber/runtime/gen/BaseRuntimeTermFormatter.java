/*
 * Turns model terms into Java source text in which values are handled boxed. List lookups cast the
 * base to java.util.List, collection literals become Arrays.asList over a boxed array, and numeric
 * coercions call Number's xxxValue methods. Boxing and unboxing text is framed by marker comments
 * so a later visit can strip an unboxing from a sub-term's output. visitIsMissingTerm, formatArgs
 * and visitCoercion rely on this, so the markers in formatBoxedToUnboxed and the patterns in
 * removePreviousUnboxing must change together.
 */
package fiber.runtime.gen;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.term.BinaryTerm;
import fiber.core.api.term.Coercion;
import fiber.core.api.term.IndexLookup;
import fiber.core.api.term.IsMissingTerm;
import fiber.core.api.term.Term;
import fiber.core.api.term.function.Invocation;
import fiber.core.api.term.literal.CollectionLiteral;
import fiber.core.api.term.ref.Reference;
import fiber.core.api.type.Type;
import fiber.core.api.type.base.DoubleType;
import fiber.core.api.type.base.FloatType;
import fiber.core.api.type.base.IntegerType;
import fiber.core.api.type.base.LongType;
import fiber.core.impl.type.AbstractNumericType;
import fiber.gen.java.JavaTermFormatter;
import fiber.gen.java.JavaTypeHelper;

import java.util.ArrayList;
import java.util.List;

public class BaseRuntimeTermFormatter extends JavaTermFormatter {

	public BaseRuntimeTermFormatter(JavaTypeHelper typeHelper, Model model, BuildContext buildContext) {
		super(typeHelper, model, buildContext);
	}

	@Override
	public String visitIndexLookup(IndexLookup term) {
		// The base is cast to the raw List type, so get yields Object and any element typing is
		// left to the caller.
		return "((java.util.List) " + term.getBase().accept(this) + ").get(" + term.getIndex().accept(this) + ")";
	}

	@SuppressWarnings("unchecked")
	@Override
	public String visitCollectionLiteral(CollectionLiteral collectionLiteral) {
		int len = collectionLiteral.getSize();

		StringBuffer sb = new StringBuffer("new " + typeHelper.formatBoxed(collectionLiteral.getType().getLeafType()) + "[");
		// An empty literal becomes a zero-length array such as new Integer[0]; otherwise an
		// initializer follows, e.g. new Integer[]{ a, b, c } with each element wrapped by
		// formatUnboxedToBoxed.
		if (len == 0) {
			sb.append("0]");
		} else {
			sb.append("]{ ");
		}
		for (int i = 0; i < len; i++) {
			String literalElement = collectionLiteral.getElement(i).accept(this);
			sb.append(formatUnboxedToBoxed(literalElement, collectionLiteral.getType().getLeafType()));
			if (i < len - 1) {
				sb.append(", ");
			}
		}
		if (len != 0) {
			sb.append(" }");
		}

		return typeHelper.addImport("java.util.Arrays", false) + ".asList(" + sb.toString() + ')';
	}

	public String formatBoxedToUnboxed(String reference, Type type) {
		if (typeHelper.isUnboxedType(type)) {
			String boxedTypeName = typeHelper.formatBoxed(type);
			StringBuffer unboxing = new StringBuffer(64);
			// For an int type this yields ((Integer) ref).intValue(), with one marker pair around
			// ((Integer) and another around ).intValue(), so deleting both pairs gives back ref.
			unboxing.append("/*unboxingstart1*/((").append(boxedTypeName).append(")/*unboxingend1*/").append(reference).append("/*unboxingstart2*/).")
					.append(typeHelper.format(type)).append("Value()/*unboxingend2*/");
			return unboxing.toString();
		}
		return reference;
	}

	public String formatUnboxedToBoxed(String reference, Type type) {
		if (typeHelper.isUnboxedType(type)) {
			StringBuffer boxing = new StringBuffer(64);
			String resultTypeName = typeHelper.formatBoxed(type);
			// For an int type this yields Integer.valueOf(ref), with marker pairs around the
			// prefix and the closing parenthesis; other types pass through unchanged.
			boxing.append("/*boxingstart1*/").append(resultTypeName).append(".valueOf(/*boxingend1*/").append(reference)
					.append("/*boxingstart2*/)/*boxingend2*/");
			return boxing.toString();
		}
		return reference;
	}

	@Override
	public String visitIsMissingTerm(IsMissingTerm isMissingTerm) {
		String missingTermString = isMissingTerm.getReference().accept(this);
		// The missing test runs on the boxed reference, since unboxing a null value in the
		// generated code would throw.
		missingTermString = removePreviousUnboxing(missingTermString);

		Type type = isMissingTerm.getReference().getType();
		return formatIsMissingTest(missingTermString, type, true);
	}

	// strips the marked unboxing prefix and suffix added by formatBoxedToUnboxed
	private String removePreviousUnboxing(String termString) {
		// Each dot matches the asterisk of a marker comment; the greedy .* means that with several
		// unboxings in one string the match runs from the first start marker to the last end
		// marker.
		termString = termString.replaceAll("/.unboxingstart1./.*/.unboxingend1./", "");
		termString = termString.replaceAll("/.unboxingstart2./.*/.unboxingend2./", "");
		return termString;
	}

	protected List<String> formatArgs(Invocation invocation) {
		List<String> formattedArgs = new ArrayList<String>();
		for (Term argument : invocation.getArguments()) {
			String arg = argument.accept(this);
			if (typeHelper.isUnboxedType(argument.getType())) {
				// An unboxed argument without markers is boxed; a BinaryTerm with markers keeps
				// them and is boxed whole; otherwise the unboxing is stripped and addCast is
				// applied.
				String unboxingRemoved = removePreviousUnboxing(arg);
				if (arg.equals(unboxingRemoved)) {
					arg = formatUnboxedToBoxed(arg, argument.getType());
				} else {
					if (argument instanceof BinaryTerm) {
						arg = formatUnboxedToBoxed(arg, argument.getType());
					} else {
						// value was unboxed before: try to remove it
						arg = addCast(unboxingRemoved, argument.getType());
					}
				}
			}
			formattedArgs.add(arg);
		}
		return formattedArgs;
	}

	@Override
	public String visitCoercion(Coercion coercion) {
		Type targetType = coercion.getType();
		Term sourceTerm = coercion.getTerm();
		Type sourceType = sourceTerm.getType();

		if (targetType instanceof AbstractNumericType && sourceType instanceof AbstractNumericType) {
			String termString = sourceTerm.accept(this);
			String boxedTerm = removePreviousUnboxing(termString);
			// For invocations and references any marked unboxing is stripped and addCast is
			// applied to the rest; other sources are boxed with valueOf. An int reference x
			// coerced to double thus becomes ((cast of x).doubleValue()).
			if (!(sourceTerm instanceof Invocation || sourceTerm instanceof Reference)) {
				boxedTerm = formatUnboxedToBoxed(termString, sourceType);
			} else {
				boxedTerm = addCast(boxedTerm, sourceType);
			}

			if (targetType instanceof DoubleType) {
				return "((" + boxedTerm + ").doubleValue())";
			} else if (targetType instanceof FloatType) {
				return "((" + boxedTerm + ").floatValue())";
			} else if (targetType instanceof LongType) {
				return "((" + boxedTerm + ").longValue())";
			} else if (targetType instanceof IntegerType) {
				return "((" + boxedTerm + ").intValue())";
			} else {
				return super.visitCoercion(coercion);
			}
		}
		return super.visitCoercion(coercion);
	}
}
