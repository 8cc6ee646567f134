/*
 * Holds the message templates for entity utility failures, one public static final String per
 * error case. Each template marks argument slots with indexed placeholders such as {0} and {1}.
 * The index, not where the slot sits in the text, decides which argument fills it, so callers must
 * pass arguments in the order each template expects. Most templates take the property name as {0}
 * and the entity name as {1}, but several reverse or extend that order, as noted at each constant.
 */
package fiber.runtime.entity;

public class EntityUtilityErrorMessages {
    /**
     * Takes the property name as {0} and the entity name as {1}; the constants below use this same
     * two-slot order unless noted otherwise.
     */
    public static final String PROPERTY_DOES_NOT_EXIST                = "Property \"{0}\" requested from EntityUtility but is not a derived property of entity \"{1}\"";
    public static final String RELEVANT_PROPERTY_DOES_NOT_EXIST      = "Property \"{0}\" listed as one of the properties of interest for validateRelevantToProperties is not a property of Entity \"{1}\"";
    public static final String STYLEREQUEST_PROPERTY_DOES_NOT_EXIST   = "Style aspect requested for \"{0}\", but that property does not exist for Entity \"{1}\"";
    public static final String STYLEREQUEST_STYLE_DOES_NOT_EXIST      = "Style aspect requested for \"{0}\" of entity \"{1}\", but there is no style applied to that property";
    /**
     * {2} is the aspect code and appears first in the text although it is the third argument:
     * arguments ("price", "Order", "label") give Style aspect, "label", requested for "price" of
     * Entity "Order".
     */
    public static final String STYLEREQUEST_ASPECT_DOES_NOT_EXIST     = "Style aspect, \"{2}\", requested for \"{0}\" of Entity \"{1}\", but is no defined in the style of that property";
    public static final String CONSTRAINT_DOES_NOT_EXIST              = "Constraint \"{0}\" requested for validation does not exist for Entity \"{1}\"";
    public static final String EVALUATOR_NOT_GENERATED                = "No evaluator generated for property \"{0}\" of entity \"{1}\"";
    public static final String AVAILABILITY_EVALUATOR_NOT_GENERATED   = "No isAvailable evaluator generated for property \"{0}\" of entity \"{1}\"";
    public static final String VALIDATION_EVALUATOR_NOT_GENERATED     = "No validation evaluator generated for property \"{0}\" of entity \"{1}\"";
    public static final String UTILITY_SET_PROBLEM                    = "Problem setting property \"{0}\" of entity \"{1}\" - {2}";
    /**
     * Every piece joined with + is a literal, so the whole message is still one constant
     * expression. The trailing space inside each piece is what keeps the last word of one piece
     * apart from the first word of the next.
     */
    public static final String NO_VALUE_OBJECT_RETRIEVER              = "A ValueObjectRetriever must be set on EntityUtility when the " + 
                                                                        "passed-in valueObject graph contains nulls.  Missing property \"{0}\" " +
                                                                        "of entity \"{1}\"";
    /**
     * {1} here is an instance type name rather than an entity name; the _INSTANCE variant below
     * has only {0}, the type, for the case where no property is involved.
     */
    public static final String VALUE_OBJECT_RETRIEVER_RETURNED_NULL   = "ValueObjectRetriever returned null while retrieving property \"{0}\" " + 
                                                                        "for an instance of type \"{1}\"";
    public static final String VALUE_OBJECT_RETRIEVER_RETURNED_NULL_INSTANCE = "ValueObjectRetriever returned null while retrieving an instance of type \"{0}\"";
                                                                        
                                                                        
    /**
     * The order is reversed from most templates: {0} is the type and {1} is the null aggregation
     * property. NULL_IDENTITY uses the same order.
     */
    public static final String MISSING_AGGREGATION                    = "Value object graph contains an instance of type \"{0}\" " + 
                                                                        "that has a null aggregation property \"{1}\"";
    public static final String UNEXEPCTED_DERIVED                     = "Unexpected EntityUtilityException property \"{0}\" on entity \"{1}\" is derived but is being processed as non-derived";
    /**
     * Under java.text.MessageFormat rules the doubled single quote in property''s prints one
     * apostrophe; a lone single quote would be read as a quoting mark and drop out of the output.
     */
    public static final String NULLPOINTER_DURINGCALC                 = "Null pointer exception occurred during calculation of " + 
                                                                        "property \"{0}\" on entity \"{1}\".  Please make sure " + 
                                                                        "that optional property references in this property''s expression are safe.  " +
                                                                        "You may use the \"missing\" built-in function to accomplish this.";
    public static final String NULLPOINTER_DURINGAVAILABLETEST        = "Null pointer exception occurred during determination of " + 
                                                                        "availability of property \"{0}\" on entity \"{1}\".  " +
                                                                        "Please make sure " + 
                                                                        "that optional property references in the expressions of variants " +
                                                                        "guarding this property are safe.  " +
                                                                        "You may use the \"missing\" built-in function to accomplish this.";
                                                                        
    /**
     * {0} is the entity and {1} is the missing property, the reverse of the usual order.
     */
    public static final String UNPOPULATED_NON_PERSISTENT             = "Non persistent entities must be fully populated.  An instance of entity " +
                                                                        "\"{0}\" is missing property \"{1}\"";
    /**
     * Has no placeholders, so the text is complete without any arguments.
     */
    public static final String NULLARG_TO_GETIDENTITYMAP              = "Value object argument to getIdentityMap of EntityUtility may not be null";
    public static final String NULL_IDENTITY                          = "inValueObject graph contains an instance of type \"{0}\" " + 
                                                                        "that is non-null but has a null identity property \"{1}\"";
    public static final String AVAILABILITY_OF_NONEXISTENT            = "Availability of property \"{0}\" requested from EntityUtility but property does not exist for Entity \"{1}\"";
    public static final String VALIDATION_OF_NONEXISTENT              = "Validation of property \"{0}\" requested from EntityUtility but property does not exist for Entity \"{1}\"";
    
    public static final String PROPERTY_MAYNOTBE_NULL                 = "Property \"{0}\" of Entity \"{1}\" cannot be null";
    /**
     * {2} takes the length limit; if an Integer is passed through java.text.MessageFormat it is
     * formatted by locale, so 1000 may appear as 1,000.
     */
    public static final String STRING_PROPERTY_TOOLONG                = "Property \"{0}\" of Entity \"{1}\" exceeds its length limit of {2}";
    public static final String PROPERTY_MUSTBE_COLLECTION             = "Property \"{0}\" of Entity \"{1}\" must be a collection";
    public static final String PROPERTY_MAYNOTBE_SPARSE               = "Property \"{0}\" of Entity \"{1}\" is set to a sparse list.  Sparse collections are currently not supported";
    public static final String PROPERTY_MAYNOTBE_WRONGTYPE            = "Property \"{0}\" of Entity \"{1}\" can only be assigned to values of type \"{2}\"";
    public static final String PROPERTY_MAYNOTBE_WRONGARRAYTYPE       = "All members of list representing Property \"{0}\" of Entity \"{1}\" must be \"{2}\"";
    public static final String PROPERTY_UNEXPECTED_EXCEPTION          = "Unexpected ClassNotFoundException during property validation of Property \"{0}\" of Entity \"{1}\"";
                                                                        
    /**
     * {0} is the function, {1} the service and {2} the entity the call was made for;
     * CANNOT_EVALUATE_METHOD drops the service slot and moves the entity to {1}.
     */
    public static final String CANNOT_EVALUATE_FUNCTION               = "Function \"{0}\" of service \"{1}\" cannot be evaluated by Entity Utility for \"{2}\" because no implementation has been provided";
    public static final String CANNOT_EVALUATE_METHOD                 = "Method \"{0}\" cannot be evaluated by Entity Utility for \"{1}\" because no implementation has been provided";
    
    /**
     * Each of the three FACTORY_*_IMPL_LOAD templates puts the error text in {0} and the class
     * name in {1}. The model service variant needs four arguments, with the service in {2} and the
     * model in {3}.
     */
    public static final String FACTORY_ALLMODELSERVICES_IMPL_LOAD     = "Encountered error: \"{0}\" while loading class \"{1}\" which is specified as the AllModelServices implementation for model \"{2}\"";
    public static final String FACTORY_MODELSERVICE_IMPL_LOAD         = "Encountered error: \"{0}\" while loading class \"{1}\" which is specified as the ModelService implementation for service \"{2}\" of model \"{3}\"";
    public static final String FACTORY_ENTITYMETHODS_IMPL_LOAD        = "Encountered error: \"{0}\" while loading class \"{1}\" which is specified as the EntityMethods implementation for entity \"{2}\"";
    
    public static final String FACTORY_TEMPLATE_ERROR                 = "Problem using template to generate expression for property \"{0}\" of entity \"{1}\" \"{2}\"";
    /**
     * {0} is the method body text, so the property and entity move to {1} and {2}, and {3} carries
     * the problem detail; FACTORY_TEMPLATE_ERROR instead puts its detail in {2}.
     */
    public static final String FACTORY_COMPILATION_ERROR              = "Problem compiling method body \"{0}\" for property \"{1}\" of entity \"{2}\" \"{3}\"";
    
    /**
     * {0} is the name being set, {1} the target and {2} the failure detail; PROXY_GET_ERROR has no
     * detail slot.
     */
    public static final String PROXY_SET_ERROR                        = "Error setting \"{0}\" on \"{1}\".  \"{2}\"";
    public static final String PROXY_GET_ERROR                        = "Error retrieving \"{0}\" from \"{1}\"";
    
    /**
     * {0} is the message key, {1} the bundle name and {2} the cause text.
     */
    public static final String RESOURCE_BUNDLE_ERROR                  = "Error retrieving message \"{0}\" from bundle \"{1}\" : {2}";

    public static final String MASK_DATETYPE_ERROR                    = "Property \"{0}\" of entity \"{1}\" is of date type but its display mask is not a valid date mask";
    public static final String MASK_GENERALTYPE_ERROR                 = "Property \"{0}\" of entity \"{1}\" is of a type that does not support masking";
    /**
     * Takes four slots: {0} is the rejected value, {1} the property, {2} the entity and {3} the
     * parse failure reason.
     */
    public static final String SET_VIA_EDITMASK_PARSE_ERROR           = "Value \"{0}\" for property \"{1}\" of entity \"{2}\" could not be set via its edit mask due to: {3}";
    
    public static final String UNABLE_TO_INVOKE_METHOD                = "Method \"{0}\" cannot be evaluated by Entity Utility for \"{1}\": {2}";
    /**
     * Has no entity slot: {0} is the property and {1} the failure detail.
     */
    public static final String UNABLE_TO_DETERMINE_AVAILABLE          = "Unable to evaluate if property \"{0}\" is available: {1}";
    public static final String PROPERTY_DOES_NOT_EXIST_IN_ENTITY      = "Property \"{0}\" does not exist for entity \"{1}\"";
    public static final String PROPERTY_IS_NOT_DATA                   = "Property \"{0}\" is not a data property of entity \"{1}\".  Structure may only be validated for data properties";

}
