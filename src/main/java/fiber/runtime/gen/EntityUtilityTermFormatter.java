/*
 * Formats references and calls as text produced from named runtime templates by
 * RuntimeTemplateUtil. A property reference picks one of four templates by whether its base is
 * this and whether the property is derived, then the template text is unboxed with markers or cast
 * to the property type. An invocation without an inline transform is written as its target's
 * template text, a comma, the argument list and a closing parenthesis, so the functionCall and
 * methodCall templates must leave a call open. setCacheBuildingTermFormatter has to be called
 * before a derived property of another object is formatted.
 */
package fiber.runtime.gen;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.DerivedProperty;
import fiber.core.api.entity.Property;
import fiber.core.api.term.Term;
import fiber.core.api.term.function.Invocation;
import fiber.core.api.term.ref.FunctionReference;
import fiber.core.api.term.ref.MethodReference;
import fiber.core.api.term.ref.PropertyReference;
import fiber.core.api.term.ref.ThisReference;
import fiber.core.api.type.Type;
import fiber.gen.common.FunctionInlineTransform;
import fiber.gen.java.JavaTypeHelper;

import java.util.HashMap;

/**
 * Formats property, function and method references of an entity through runtime templates.
 */
public class EntityUtilityTermFormatter extends BaseRuntimeTermFormatter {

    /**
     * Set only through setCacheBuildingTermFormatter and null until then; it formats the cacheRef
     * value of otherDerived references.
     */
    private CacheBuildingTermFormatter cacheBuildingFormatter;

    public EntityUtilityTermFormatter(JavaTypeHelper typeHelper, Model model, BuildContext buildContext) {
        super(typeHelper, model, buildContext);
    }

    @Override
    public String visitPropertyReference(PropertyReference term) {
        Term base = term.getBaseTerm();
        Type type = term.getType();
        Property property = term.getProperty();
        String result;

        if (base instanceof ThisReference){
            if (property.isDerived()){
                DerivedProperty derivedProp = (DerivedProperty)property;
                HashMap<String,Object> templateValues = new HashMap<String,Object>();
                templateValues.put("propertyName",derivedProp.getName());
                result = RuntimeTemplateUtil.generateReferenceViaTemplate("selfDerived",templateValues);
            } else {
                HashMap<String,Object> templateValues = new HashMap<String,Object>();
                templateValues.put("propertyName",term.getPropertyName());
                result = RuntimeTemplateUtil.generateReferenceViaTemplate("selfStatic",templateValues);
            }
        } else {
            if (property.isDerived()){
                HashMap<String,Object> templateValues = new HashMap<String,Object>();
                // The base term is visited twice: by this formatter for the object expression and
                // by the cache formatter for the cache reference.
                templateValues.put("objectRef",term.getBaseTerm().accept(this));
                templateValues.put("propertyName",term.getPropertyName());
                templateValues.put("associatedEntityName",term.getBaseType().getName());
                templateValues.put("cacheRef", term.getBaseTerm().accept(cacheBuildingFormatter));

                result = RuntimeTemplateUtil.generateReferenceViaTemplate("otherDerived",templateValues);
            } else {
                HashMap<String,Object> templateValues = new HashMap<String,Object>();
                templateValues.put("objectRef",term.getBaseTerm().accept(this));
                templateValues.put("propertyName",term.getPropertyName());
                templateValues.put("associatedEntityName",term.getBaseType().getName());

                result = RuntimeTemplateUtil.generateReferenceViaTemplate("otherStatic",templateValues);
            }
        }
        // Template text is treated as boxed: unboxed types get a marked unboxing that later visits
        // can strip, other non-entity types go through addCast, and entity types are returned as
        // the template produced them.
        if (typeHelper.isUnboxedType(type)) {
            result = formatBoxedToUnboxed(result, type);
        } else if (!type.isEntity()) {
            result = addCast(result, type);
        }
        return result;
    }

    public void setCacheBuildingTermFormatter(CacheBuildingTermFormatter cacheBuildingFormatter) {
        this.cacheBuildingFormatter = cacheBuildingFormatter;
    }

    @Override
    public String visitFunctionReference(FunctionReference functionReference) {
        HashMap<String, Object> templateValues = new HashMap<>();

        templateValues.put("serviceName", functionReference.getService().getName());
        templateValues.put("functionName", functionReference.getFunctionName());

        return RuntimeTemplateUtil.generateReferenceViaTemplate("functionCall", templateValues);
    }

    @Override
    public String visitMethodReference(MethodReference methodReference) {
        HashMap<String, Object> templateValues = new HashMap<>();

        templateValues.put("methodName", methodReference.getMethodName());

        return RuntimeTemplateUtil.generateReferenceViaTemplate("methodCall", templateValues);
    }

    private String formatArgsAsList(Invocation invocation) {
        StringBuilder returnString = new StringBuilder(64);
        // Arguments become a chain such as new AddAndReturnList().addAndReturn(a).addAndReturn(b),
        // each boxed first; with no arguments only the constructor call remains.
        returnString.append("new AddAndReturnList()");
        for (Term argument : invocation.getArguments()) {
            String formattedArg = argument.accept(this);
            formattedArg = formatUnboxedToBoxed(formattedArg, argument.getType());
            returnString.append(".addAndReturn(").append(formattedArg).append(")");
        }
        return returnString.toString();
    }

    @Override
    public String visitInvocation(Invocation invocation) {
        FunctionInlineTransform transform = getInlineTransform(invocation);

        if (transform != null) {
            // Inlined calls keep the superclass formatting and only gain a marked unboxing when
            // the result type is unboxed.
            String result = super.visitInvocation(invocation);
            result = formatBoxedToUnboxed(result, invocation.getType());
            return result;
        } else {
            // For target text T and two arguments this gives T, new
            // AddAndReturnList().addAndReturn(a).addAndReturn(b)) followed by a marked unboxing if
            // the result type is unboxed.
            String result = invocation.getTarget().accept(this) + ", " + formatArgsAsList(invocation) + ")";
            result = formatBoxedToUnboxed(result, invocation.getType());
            return result;
        }
    }
}
