/*
 * Turns a filter term tree into a JPQL fragment by visiting it. And-terms join their two sides
 * with " and ". Invocations of mapped filter functions become operator expressions. Property
 * references expand to dotted paths rooted at the entity alias, and parameters become ":name"
 * placeholders. format is the entry point; it wraps the visit in pushErrorCount/popErrorCount on
 * the build context, and visitors report unexpected shapes through buildContext.error and return
 * null. The build context can be swapped through the setter between calls.
 */
package fiber.runtime.filter;

import fiber.core.api.BuildContext;
import fiber.core.api.service.Function;
import fiber.core.api.term.Term;
import fiber.core.api.term.function.Invocation;
import fiber.core.api.term.logic.AndTerm;
import fiber.core.api.term.ref.FunctionReference;
import fiber.core.api.term.ref.ParamReference;
import fiber.core.api.term.ref.PropertyReference;
import fiber.core.api.term.ref.Reference;
import fiber.core.api.term.ref.ThisReference;
import fiber.core.impl.service.FilterFunctionsService;
import fiber.core.impl.term.TermVisitorBase;
import fiber.gen.api.TermFormatter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JpqlTermFormatter extends TermVisitorBase implements TermFormatter {

	private final String entityAlias;
	private BuildContext buildContext;
	
	/**
	 * Maps each supported filter function to its JPQL operator or ordering keyword; any function
	 * absent here makes visitFunctionReference report an error.
	 */
	private static final Map<Function, String> functionSymbols = new HashMap<Function, String>();
	static {
		functionSymbols.put(FilterFunctionsService.EQUALS, "=");
		functionSymbols.put(FilterFunctionsService.NOT_EQUALS, "<>");
		functionSymbols.put(FilterFunctionsService.LIKE, "like");
		functionSymbols.put(FilterFunctionsService.NOT_LIKE, "not like");
		functionSymbols.put(FilterFunctionsService.CONTAINS, "member of");
		functionSymbols.put(FilterFunctionsService.NOT_CONTAINS, "not member of");
		functionSymbols.put(FilterFunctionsService.GREATER_THAN, ">");
		functionSymbols.put(FilterFunctionsService.GREATER_EQUALS, ">=");
		functionSymbols.put(FilterFunctionsService.LESS_THAN, "<");
		functionSymbols.put(FilterFunctionsService.LESS_EQUALS, "<=");
		functionSymbols.put(FilterFunctionsService.ASCENDING, "asc");
		functionSymbols.put(FilterFunctionsService.DESCENDING, "desc");
	}
	
	public JpqlTermFormatter(String entityAlias, BuildContext buildContext){
		this.entityAlias = entityAlias;
		this.buildContext = buildContext;
	}
	
	public String format(Term term){
		buildContext.pushErrorCount();
		String formatted = "";
		// Only an invocation or a conjunction may sit at the top; any other term reports an error
		// and leaves the result as the empty string.
		if (!(term instanceof Invocation) && !(term instanceof AndTerm)){
			buildContext.error("Invalid JPQL term.");
		} else {
			formatted = (String)term.accept(this);
		}
		buildContext.popErrorCount();
		return formatted;
	}
	
	public BuildContext getBuildContext() {
		return buildContext;
	}
	
	public void setBuildContext(BuildContext buildContext) {
		this.buildContext = buildContext;
	}
	
	public Object visitAndTerm(AndTerm andTerm){
		Term left = andTerm.getLeft();
		Term right = andTerm.getRight();
		if ((!(left instanceof Invocation) && !(left instanceof AndTerm)) || 
				(!(right instanceof Invocation) && !(right instanceof AndTerm)))  {
			buildContext.error("Invalid AndTerm.");
			return null;
		}
		
		// Both sides recurse, so nested conjunctions flatten, e.g. alias "e" gives "e.name = :n
		// and e.age < :a".
		return left.accept(this) + " and " + right.accept(this);
	}
	
	public Object visitInvocation(Invocation invocation){
		Term target = invocation.getTarget();
		if (target instanceof FunctionReference){
			Iterator<Term> iter = invocation.getArguments().iterator();
			// The first argument must exist; a one-argument call such as ASCENDING leaves
			// secondArg null and renders as "e.name asc".
			Term firstArg = iter.next();
			Term secondArg = iter.hasNext()?iter.next():null;
			if (((FunctionReference) target).getFunctionName().equals(FilterFunctionsService.CONTAINS.getName()) ||
					((FunctionReference) target).getFunctionName().equals(FilterFunctionsService.NOT_CONTAINS.getName())){
				// "member of" puts the element first and the collection second
				return secondArg.accept(this) + " " + target.accept(this) + " " + firstArg.accept(this);
			} else {
				// Binary functions render infix, e.g. GREATER_THAN(e.age, :min) becomes "e.age >
				// :min".
				return firstArg.accept(this) + " " + target.accept(this) + (secondArg!=null?(" " + secondArg.accept(this)):"");
			}
		}
		
		buildContext.error("Invalid Invocation.");
		return null;
	}
	
	public Object visitFunctionReference(FunctionReference funcRef){
		String functionSymbol = functionSymbols.get(funcRef.getFunction());
		if (functionSymbol != null){
			return functionSymbol;
		}
		
		buildContext.error("Invalid FunctionReference.");
		return null;
	}
	
	public Object visitPropertyReference(PropertyReference propRef){
		Object baseTerm = propRef.getBaseTerm();
		if (baseTerm instanceof Reference){
			// A reference base is replaced by the term it points at before formatting, so chained
			// properties render as "e.owner.name".
			baseTerm = ((Reference)baseTerm).dereference();
		}
		return ((Term)baseTerm).accept(this) + "." + propRef.getPropertyName();
	}
	
	public Object visitThisReference(ThisReference thisRef){
		// Every property path ultimately roots at the alias given to the constructor.
		return entityAlias;
	}
	
	public Object visitParamReference(ParamReference paramRef){
		// A parameter named "min" renders as ":min", the JPQL named-parameter form.
		return ":" + paramRef.getParamName();
	}
}
