package fiber.runtime.entity;

import fiber.core.api.BuildContext;
import fiber.core.api.entity.Property;
import fiber.runtime.property.PropertyUtility;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public interface EntityUtility {
    /**
     * Checks these properties of the given value object instance if they are 
     * available, are set, and their values are correct: property value is of 
     * right type, length and cardinality constraints are applied, and 
     * property validation rules are applied. Only default, identity, 
     * createonly, and history-containing properties are validated.
     * Use this method to validate an instance before first insertion to datastore.
     *
     * @param valueObject
     *            An instance implementing the entity for which the properties 
     *            will be validated.
     *
     * @param errors
     *            If non-null, collection that will be filled with error keys
     *            describing any validation errors, if the collection's 
     *            implementation allows.
     *
     * @param breakAtFirstError
     *            Flag indicating whether Entity Utility should exit immediately
     *            when first validation error is encountered as opposed to
     *            validating all specified constraints.  Client may indicate here
     *            whether all possible validation problems must be checked and
     *            reported all in one batch or if first detected problem suffices.
     *
     * @return Whether all fields checked have correct values; true if no errors 
     *         found
     */
    public boolean validateBeforeCreate( Object valueObject, 
                                         Collection<String> errors, 
                                         boolean breakAtFirstError );
    
    /**
     * Checks all available properties of given instance if they have correct
     * values: property value is of right type, length and cardinality 
     * constraints are applied, and property validation rules are applied.
     *
     * @param valueObject What instance to validate an instance for.
     *
     * @param errors
     *            If non-null, collection that will be filled with error keys
     *            describing any validation errors, if the collection's 
     *            implementation allows.
     *
     * @param breakAtFirstError
     *            Flag indicating whether Entity Utility should exit immediately
     *            when first validation error is encountered as opposed to
     *            validating all specified constraints.  Client may indicate here
     *            whether all possible validation problems must be checked and
     *            reported all in one batch or if first detected problem suffices.
     *
     * @return Whether all fields checked have correct values; true if no errors 
     *         found
     *
     * @throws EntityUtilityException If requested operation cannot be performed.
     */
    public boolean validate( Object valueObject, 
                             Collection<String> errors, 
                             boolean breakAtFirstError );
    
    
    /**
     * Checks whether values for specified properties in given instance are 
     * correct:  property value is of right type, length and cardinality 
     * constraints are applied, and property validation rules are applied.  This
     * form will not work on derived properties.
     *
     * @param valueObject What instance to validate an instance for.
     *
     * @param errors
     *            If non-null, collection that will be filled with error keys
     *            describing any validation errors, if the collection's 
     *            implementation allows.
     *
     * @param properties
     *            Collection or array of strings (possibly compound) or a 
     *            comma-seperated string value containing a list of names of 
     *            properties will be validated.  No associated properties
     *            will be included in validation automatically.  Only names 
     *            explicitly given will be included in validation.
     *
     * @param breakAtFirstError
     *            Flag indicating whether Entity Utility should exit immediately
     *            when first validation error is encountered as opposed to
     *            validating all specified constraints.  Client may indicate here
     *            whether all possible validation problems must be checked and
     *            reported all in one batch or if first detected problem suffices.
     *
     * @return Whether all fields checked have correct values; true if no errors
     *         found
     *
     * @throws EntityUtilityException If requested operation cannot be performed.
     */
    public boolean validate( Object valueObject, 
                             Collection<String> errors, 
                             Collection<String> properties,
                             boolean breakAtFirstError );
    
    /** 
     * Checks whether given entity object satisfies the constraints specified
     * for that entity.  This method only works on constraints defined on the
     * entity.  It does not perform validation on constraints defined for 
     * derived properties
     * 
     * @param valueObject
     *            Value object implementation to check the data in
     *
     * @param errors
     *            If non-null, collection that will be filled with error keys
     *            describing any validation errors, if the collection's 
     *            implementation allows.
     *
     * @param constraints
     *            String, array of strings, or collection of strings 
     *            containing the names of the constraints to check.  Only 
     *            constraints with given names will be checked.  If null, this
     *            is interpreted as asking to check all entity constraints.
     *
     * @param breakAtFirstError
     *            Flag indicating whether Entity Utility should exit immediately
     *            when first validation error is encountered as opposed to
     *            validating all specified constraints.  Client may indicate here
     *            whether all possible validation problems must be checked and
     *            reported all in one batch or if first detected problem suffices.
     *
     * @return True if constraints are satisfied, false otherwise.
     *
     * @throws EntityUtilityException Malformed or non-existent constraint named
     *                                in constraints argument.
     */
    public boolean validateSubsetOfConstraints ( Object valueObject,
                                                 Collection<String> errors, 
                                                 Collection<String> constraints,
                                                 boolean breakAtFirstError );
                                                                    
    /**
     * Checks whether given properties of given entity object satisfy those of 
     * the constraints that apply to these properties and where given 
     * properties appear as constraint properties.  The results of this method
     * are inconclusive in that even if all relevant constraints are satisfied, 
     * some other properties of those constraints may not be satisfied properly.
     *
     * @param valueObject
     *            Value object implementation to check the data in
     *
     * @param errors
     *            If non-null, collection that will be filled with error keys
     *            describing any validation errors, if the collection's 
     *            implementation allows.
     *
     * @param properties
     *            String, array of strings, or collection of strings 
     *            containing the names of the properties to check.  Only 
     *            these properties will be checked.  They do not need to be
     *            all properties of the entity.  If null, this
     *            is interpreted as asking to check all properties of the 
     *            entity.
     *
     * @param breakAtFirstError
     *            Flag indicating whether Entity Utility should exit immediately
     *            when first validation error is encountered as opposed to
     *            validating all specified constraints.  Client may indicate here
     *            whether all possible validation problems must be checked and
     *            reported all in one batch or if first detected problem suffices.
     *
     * @return True if none of the checked properties violates any relevant 
     * constraint, false otherwise.
     *
     * @throws EntityUtilityException Malformed or non-existent property
     *                                in properties argument.
     */
    public boolean validateRelevantToProperties ( Object valueObject,
                                                 Collection<String> errors, 
                                                 Collection<String> properties,
                                                 boolean breakAtFirstError );
    
    /**
     * Retrieves the current state value for a given property.  Retrieved value
     * may be a single property value or a Collection or List of values of 
     * that property, if the property is collection-valued, or it may contain 
     * iterators if the property is of lazy type.  At this time, the only way
     * to extract object identity is by casting the object to the appropriate
     * value object type implementation.
     * Be aware that the return value will most likely be bound the type of this 
     * interface used to access the object.  For most entities, this would be 
     * fiber.core.modelutility.ModelEntity.
     *
     * @param propertyName Name of the property
     *
     * @param valueObject Object on which property is requested.
     *
     * @return Property value
     *
     * @throws EntityUtilityException If property requested does not exist in the
     *                                instance of the entity
     *
     * @throws NullPointerException If value graph in valueObject contains a null
     *                              that has to be retrieved from (for example
     *                              value.first.name.last and first is null)
     *                              and there is no ValueObjectRetriever set
     *                              on this EntityUtility to retrieve these
     *                              nulls with.
     *
     * @throws IllegalArgumentException If value graph in valueObject contains a
     *                                  null for a non-optional property because
     *                                  of a misuse of the ValueObjectRetriever
     *                                  (specifically, if it returned null).
     *                                  The point of passing in a retriever
     *                                  is to prevent nulls there.
     *
     * @throws fiber.runtime.property.PropertyException If any user-specified
     *                                                  property methods along 
     *                                                  evaluation path throw.
     *
     * @see setValueObjectRetriever method of this interface
     */
    public Object getPropertyValue( String propertyName, Object valueObject);
    
    /**
     * Retrieves the availability state for a given property.  At this time, 
     * source of value object used in that evaluation will remain the same 
     * source as previous value objects.
     *
     * @param propertyName Name of the property
     *
     * @param valueObject Object on which property's availability will be 
     *                    determined.   Source of value object in further 
     *                    derived property evaluation will be the valueObject.
     *
     * @return Whether the property is available for the given object
     *
     * @throws EntityUtilityException If property requested does not exist in the
     *                                instance of the entity
     *
     * @throws NullPointerException If value graph in valueObject contains a null
     *                              that has to be retrieved from (for example
     *                              value.first.name.last and first is null)
     *                              and there is no ValueObjectRetriever set
     *                              on this EntityUtility to retrieve these
     *                              nulls with.
     *
     * @throws IllegalArgumentException If value graph in valueObject contains a
     *                                  null for a non-optional property because
     *                                  of a misuse of the ValueObjectRetriever
     *                                  (specifically, if it returned null).
     *                                  The point of passing in a retriever
     *                                  is to prevent nulls there.
     *
     * @throws fiber.runtime.property.PropertyException If any user-specified
     *                                                  property methods along 
     *                                                  evaluation path throw.
     * @see setValueObjectRetriever method of entity
     */
    public boolean isPropertyAvailable( String propertyName, 
                                        Object valueObject );
        
    /**
     * Forces derived properties to be calculated and stored in given instance.  
     * This can be useful in preparing properties for various kinds
     * of processing or intercepting calculation exceptions.  All derivables
     * will be processed, even if calculation of some of them fails.  Their
     * values will be set if possible, and nulls will be recorded if not.
     * Value object may be persistent or transient instance.  If it's a
     * persistent instance, its current values will be used
     * in evaluating derivables but these values will not be updated; this
     * method does not perform a read from the datastore.  If passed-in 
     * value object is transient, all of its persistent (non-derived) 
     * properties must be filled in or NPEs will result (except for optional 
     * associations).
     *
     * @param valueObject An instance of the entity on which derived 
     *                    properties are to be calculated.
     *
     * @throws EntityUtilityException If an attempt is made to apply this
     *                                method to entity that is not attached
     * 				  to the entity manager.
     * 
     * @throws NullPointerException If value graph in valueObject contains a null
     *                              that has to be retrieved from (for example
     *                              value.first.name.last and first is null)
     *                              and there is no ValueObjectRetriever set
     *                              on this EntityUtility to retrieve these
     *                              nulls with.
     *
     * @throws IllegalArgumentException If value graph in valueObject contains a
     *                                  null for a non-optional property because
     *                                  of a misuse of the ValueObjectRetriever
     *                                  (specifically, if it returned null).
     *                                  The point of passing in a retriever
     *                                  is to prevent nulls there.
     *
     * @throws fiber.runtime.property.PropertyException If any user-specified
     *                                                  property methods along 
     *                                                  evaluation path throw.
     * @see setValueObjectRetriever method of entity
     */
    public void populateDerivedProperties( Object valueObject );
    
    /**
     * Forces derived properties to be calculated and stored in given instance 
     * and checks results against sourceValueObject's version of them.  This
     * tightly coupled functionality is needed sometimes by implementations
     * stepping in for EJBs where EntityState is a temporary storage for 
     * value objects, and EU needs to be able to re-evaluate existing value 
     * objects and compare those to those in the entity bean.
     *
     * @param valueObject An instance of the entity on which derived 
     *                    properties are to be calculated.
     * @param sourceValueObject An instance of the source entity on which derived 
     *                    properties are to be calculated.  All non-derived properties
     *                    of valueObject must contain values that are equivalent
     *                    (by means Entity Utility provides for equality comparison) to
     *                    those in this value object.  Entity Utility performs this check,
     *                    so if any non-derived values differ between these two objects,
     *                    the process will stop and exception will be thrown.  This check
     *                    is done for one of the purposes of this method: to make sure
     *                    that entity somehow remained consistent between updates and
     *                    derived property can be recalculated.  Transient instance
     *                    may only be the source value object.
     *
     * @throws EntityUtilityException If an attempt is made to apply this
     *                                method to entity that is not attached
     * 				  to the entity manager.
     * 
     * @throws NullPointerException If value graph in valueObject contains a null
     *                              that has to be retrieved from (for example
     *                              value.first.name.last and first is null)
     *                              and there is no ValueObjectRetriever set
     *                              on this EntityUtility to retrieve these
     *                              nulls with.
     *
     * @throws IllegalArgumentException If value graph in valueObject contains a
     *                                  null for a non-optional property because
     *                                  of a misuse of the ValueObjectRetriever
     *                                  (specifically, if it returned null).
     *                                  The point of passing in a retriever
     *                                  is to prevent nulls there.
     *
     * @throws fiber.runtime.property.PropertyException If any user-specified
     *                                                  property methods along 
     *                                                  evaluation path throw.
     */
    public void populateDerivedProperties( Object valueObject, 
                                           Object sourceValueObject );
    
    /**
     * Forces derived properties to be calculated and stored in given instance.  
     * Optionally also checks results against sourceValueObject's version of 
     * them.
     *
     * @param valueObject An instance of the entity on which derived 
     *                    properties are to be calculated.
     * @param sourceValueObject An instance of the source entity on which derived 
     *                    properties are to be calculated.  All non-derived properties
     *                    of valueObject must contain values that are equivalent
     *                    (by means Entity Utility provides for equality comparison) to
     *                    those in this value object.  Entity Utility performs this check,
     *                    so if any non-derived values differ between these two objects,
     *                    the process will stop and exception will be thrown.  This check
     *                    is done for one of the purposes of this method: to make sure
     *                    that entity somehow remained consistent between updates and
     *                    derived property can be recalculated.  Transient instance
     *                    may only be the source value object.
     * @param checkSourcePropertyValues If this argument is true, non-derived
     *                    properties of the entity being operated upon must equal
     *                    to those of sourceValueObject.  Otherwise, exception is thrown.
     *
     * @throws EntityUtilityException If an attempt is made to apply this
     *                                method to entity that is not attached
     * 				  to the entity manager.
     * 
     * @throws NullPointerException If value graph in valueObject contains a null
     *                              that has to be retrieved from (for example
     *                              value.first.name.last and first is null)
     *                              and there is no ValueObjectRetriever set
     *                              on this EntityUtility to retrieve these
     *                              nulls with.
     *
     * @throws IllegalArgumentException If value graph in valueObject contains a
     *                                  null for a non-optional property because
     *                                  of a misuse of the ValueObjectRetriever
     *                                  (specifically, if it returned null).
     *                                  The point of passing in a retriever
     *                                  is to prevent nulls there.
     *
     * @throws fiber.runtime.property.PropertyException If any user-specified
     *                                                  property methods along 
     *                                                  evaluation path throw.
     */
    public void populateDerivedProperties( Object valueObject, 
                                           Object sourceValueObject,
                                           boolean checkSourcePropertyValues );
   
    /**
     * This method is the same as that which takes 3 arguments, except it also
     * takes the collection of properties that are of interest for the 
     * calculation. It is possible to pass only a portion of derived properties 
     * that are actually derived on a given entity through this call.
     *
     * @param valueObject An instance of the entity on which derived 
     *                    properties are to be calculated.
     * @param sourceValueObject An instance of the source entity on which derived 
     *                    properties are to be calculated.  All non-derived properties
     *                    of valueObject must contain values that are equivalent
     *                    (by means Entity Utility provides for equality comparison) to
     *                    those in this value object.  Entity Utility performs this check,
     *                    so if any non-derived values differ between these two objects,
     *                    the process will stop and exception will be thrown.  This check
     *                    is done for one of the purposes of this method: to make sure
     *                    that entity somehow remained consistent between updates and
     *                    derived property can be recalculated.  Transient instance
     *                    may only be the source value object.
     * @param checkSourcePropertyValues If this argument is true, non-derived
     *                    properties of the entity being operated upon must equal
     *                    to those of sourceValueObject.  Otherwise, exception is thrown.
     * @param properties A collection of properties that are to be calculated.
     *
     * @throws EntityUtilityException If an attempt is made to apply this
     *                                method to entity that is not attached
     * 				  to the entity manager.
     * 
     * @throws NullPointerException If value graph in valueObject contains a null
     *                              that has to be retrieved from (for example
     *                              value.first.name.last and first is null)
     *                              and there is no ValueObjectRetriever set
     *                              on this EntityUtility to retrieve these
     *                              nulls with.
     *
     * @throws IllegalArgumentException If value graph in valueObject contains a
     *                                  null for a non-optional property because
     *                                  of a misuse of the ValueObjectRetriever
     *                                  (specifically, if it returned null).
     *                                  The point of passing in a retriever
     *                                  is to prevent nulls there.
     *
     * @throws fiber.runtime.property.PropertyException If any user-specified
     *                                                  property methods along 
     *                                                  evaluation path throw.
     * @see setValueObjectRetriever method of entity
     */
    public void populateDerivedProperties( Object valueObject, 
                                           Object sourceValueObject,
                                           boolean checkSourcePropertyValues,
                                           Collection<String> properties );

    /**
     * Sets PropertyUtility that is currently operating under this EntityUtility
     * instance.  Property Utility is used to perform some type-dependent
     * operations that EntityUtility uses internally.
     *
     * @param propertyUtil PropertyUtility to use during property operations
     *                     during which evaluators accept or produce property
     *                     values of declared types (DateTime, Money, etc). 
     *                     Typically this argument will be set to an instance 
     *                     of the same family as the value object of this entity 
     *                     (for example, DomainPropertyUtility if DomainObjects 
     *                     are used).
     */
    public void setPropertyUtil( PropertyUtility propertyUtil );

    /**
     * Sets value object retriever that this EntityUtility will use to substitute
     * any nulls with prepared referenced instances that were encountered in
     * a read-only relative semi-position-addressed property non-optional 
     * reference.  If voRetriever argument is null, EU will use default no-op
     * value object retriever which always returns null.  See 
     * ValueObjectRetriever for reasons of its existence and problems it 
     * addresses.  This method should only be used by framework classes, not
     * by entity users.
     *
     * @param voRetriever (Usually) an EJB-based retriever of value objects 
     *                    of entity extensions or their super-entities
     */
    public void setValueObjectRetriever( ValueObjectRetriever voRetriever );

    /**
     * Sets an instance of a ModelService as implementation for the given 
     * model service interface. 
     * @param service The interface to produce implementation for
     * @param impl The implementation instance
     */
    public void setModelServiceImpl( String service, ModelService impl );
   
    /**
     * Sets an instance of an AllModelServices as bundle of 
     * model service implementations that need no external references and
     * can be constructed at system initialization.
     * @param impl The implementation instance
     */
    public void setAllModelServicesImpl( AllModelServices impl );
   
    /**
     * Sets an instance of an EntityMethods as instance method implementation 
     * eligible for delegation by EntityMethodCall.
     * @param impl The implementation instance
     */
    public void setEntityMethodsImpl( EntityMethods impl );
        
    /**
     * Checks the presence and the structural (type and length) correctnessof 
     * values of individual properties.  This method will skip all 
     * derived and identity properties of the entity.
     *
     * @param propertyName Name of the property to check values for.  If this property 
     *                     is not present in this entity definition, EntityUtilityException 
     *                     will result.
     *
     * @param valueObject Value object whose property needs to be checked
     *
     * @param errors If non-null, key of the property that failed will be added
     *               if the error collection's implementation allows it to be
     *               resized.
     *
     * @param breakAtFirstError Whether checking should be interrupted on first
     *                          detected error.
     *
     * @return True if all properties were set and were structurally correct.
     *         False will also be returned if requested a property to be checked
     *         that is not a data property or is not present, as no result could be
     *         determined.
     *
     * @throws NullPointerException If value graph in valueObject contains a null
     *                              that has to be retrieved from (for example
     *                              value.first.name.last and first is null)
     *                              and there is no ValueObjectRetriever set
     *                              on this EntityUtility to retrieve these
     *                              nulls with.
     *
     * @throws IllegalArgumentException If value graph in valueObject contains a
     *                                  null for a non-optional property because
     *                                  of a misuse of the ValueObjectRetriever
     *                                  (specifically, if it returned null).
     *                                  The point of passing in a retriever
     *                                  is to prevent nulls there.
     *
     * @see setValueObjectRetriever method of entity
     */
    public boolean validatePropertyStructure( String propertyName,
                                              Object valueObject, 
                                              Collection<String> errors,
                                              boolean breakAtFirstError);
    
    /**
     * Checks the correctness of values of individual properties using present
     * property constraints.  This method will skip all
     * derived and identity properties of the entity.
     *
     * @param propertyName Name of the property to check values for.  If this property
     *                     is not present in this entity definition, EntityUtilityException
     *                     will result.
     *
     * @param valueObject Value object whose property needs to be checked
     *
     * @param errors If non-null, key of the property that failed will be added
     *               if the error collection's implementation allows it to be
     *               resized.
     *
     * @return If requested a property that has no constraints to be checked, it 
     *         will return true.
     * 
     */
    public boolean validateProperty( String propertyName,
                                     Object valueObject, 
                                     Collection<String> errors );

    /**
     * Checks the presence, the type, and length correctness of all of the 
     * property values of given instance of the entity.
     *
     * @param valueObject  Value object being checked for property values
     *
     * @param errors If non-null, collection that will be filled with keys of
     *               properties that did not pass this check, if the collection's
     *               implementation allows.
     *
     * @param breakAtFirstError Whether checking should be interrupted on first
     *                          detected error.
     *
     * @return True if all properties were set and were structurally correct.
     *
     * @throws NullPointerException If value graph in valueObject contains a null
     *                              that has to be retrieved from (for example
     *                              value.first.name.last and first is null)
     *                              and there is no ValueObjectRetriever set
     *                              on this EntityUtility to retrieve these
     *                              nulls with.
     *
     * @throws IllegalArgumentException If value graph in valueObject contains a
     *                                  null for a non-optional property because
     *                                  of a misuse of the ValueObjectRetriever
     *                                  (specifically, if it returned null).
     *                                  The point of passing in a retriever
     *                                  is to prevent nulls there.
     * @see setValueObjectRetriever method of entity
     */
    public boolean isStructurallyValid( Object valueObject, 
                                        Collection<String> errors,
                                        boolean breakAtFirstError );
        
    /**
     * Gets an iterator over properties which are available for instances 
     * assignment.
     *
     * @param valueObject Value object to consult for for what properties can 
     *                    be instantiated.  Some model entities do not use any 
     *                    valueObjects internally, so this parameter has no 
     *                    effect. In this case, null may be passed.
     *
     * @return Iterator over all properties that can be present in instances of
     *         this entity.  Objects it provides iteration over are implementors
     *         of fiber.core.api.entity.Property
     *
     * @throws fiber.runtime.EntityUtilityException This method will not 
     *                                               be able to determine 
     *                                               which properties are 
     *                                               instantiated in that value 
     *                                               object if reference fields 
     *                                               are retrieved from, but a 
     *                                               there is no 
     *                                               valueObjectRetriever set
     *                                               to get a reference in that
     *                                               case.
     *
     * @see setValueObjectRetriever method of entity
     */
    public Iterator<Property> getAvailableProperties( Object valueObject );

    /**
     * Extracts identity key values from the passed-in instance.
     *
     * @param valueObject The instance to drill-down to for identity key values
     * 
     * @return Map whose keys are the names of identity properties and whose
     *         values are the identity key values extracted.
     *
     * @throws NullPointerException if value graph in value object contains
     *                              a null where it cannot be retrieved from
     *                              (for example value.first.name.last with first
     *                              being null), AND when no ValueObjectRetriever
     *                              is set.
     *
     * @throws IllegalArgumentException If value graph in valueObject contains a
     *                                  null for a non-optional property because
     *                                  of a misuse of the ValueObjectRetriever
     *                                  (specifically, if it returned null).
     *                                  The point of passing in a retriever
     *                                  is to prevent nulls there.
     * @see setValueObjectRetriever method of entity
     */
    public Map<String, Object> getIdentityMap( Object valueObject );
        
   /**
    * Gets an instance of EntityUtility for a different entity
    * associated with this entity.  Associations can be class or property
    * associations.  For class associations associated entity may be 
    * specified by its qualified or unqualified name.  If entity is specified
    * by unqualified name, entity may belong to the owner's model or to any of
    * its build models.  If the same name is encountered twice in a build models 
    * (there are two associated entities with that name in two different 
    * models), EntityUtilityException will result.  
    *
    * To get an association through a property, name of that property must be used,
    * with the following general syntax: propertyName.associatedEntityName.  
    * In addition, you can specify that association part only.  The following are
    * legal propery names for such a lookup for invoice.lines property:
    * <pre>
    * lines.LineItem
    * lines
    * Entities.LineItem
    * </pre>
    * 
    * It is possible that several associations are defined for a property which
    * lead to different entities, so it is necessary to use this notation
    * if you'd like to get an association in this case.  At the same time, when
    * there is only one association present, it is safe to use just the name 
    * of the property to get the associated entity's entity utility.
    *
    * @param chainOrName String containing a property or property path to follow, or
    *                    the name of the related entity to return EntityUtility for.
    *
    * @return EntityUtility of the associated entity
    *
    * @throws EntityUtilityException if name of a nonexistent property is passed 
    *                                or if a property that is not an entity 
    *                                reference or entity collection is passed,
    *                                or if an entity name is passed and it has
    *                                no weak or strong associations with this 
    *                                entity to change reference for.
    */
    public EntityUtility getAssociatedEntityUtility( String chainOrName );
    
    /**
     * Assigns BuildContext of the model that EntityUtility is operating on.  In
     * most cases, this method will set BuildContext on all EUs related to the
     * property of the entity.
     *
     * @param buildContext BuildContext of the model in which this entity is defined
     */
    public void setBuildContext( BuildContext buildContext );
    
    /**
     * Gets BuildContext of the model that EntityUtility is operating on.
     *
     * @return BuildContext of the model in which this entity is defined
     */
    public BuildContext getBuildContext();
    
    /**
     * Retrieves a message value for a property, according to the request id
     * @param aspectCode One of the PropertyStyle_* values 
     * @param propertyID Property name
     * @param arguments Placeholder substitution arguments; may be null
     * @return String value of message; nothing-message if message cannot be 
     *         found by the given id
     */
     public String getMessageAspect(String propertyID, String aspectCode, Object arguments);
    

    /**
     * Formats a property according to it mask (edit or get)
     * @param maskId Property name
     * @param value Value to format
     * @return String with formatted content
     */
    public String formatWithDisplayMask(String maskId, Object value);
    

    /**
     * Parses a value according to the mask id specified live during actual
     * call and according to Property taken from the valueObject
     * @param requestString Property name
     * @param maskId Property name
     * @return String for edit form 
     * @param valueObject Value object used for narrowing property if
     * valueObject can potentially modify the structure of a property
     * @param parseOnly Whether the value is only parsed
     */
     public String parseWithEditMask(String requestString, String maskId, 
                                     Object valueObject, boolean parseOnly);

    /**
     * Fields declared in an interface are implicitly public, static and final, so this value
     * cannot be reassigned and is inherited by every implementing class. The escaped quotes are
     * part of the value, so the string itself contains double quotes around its right-hand part.
     */
    public static String AdobePatentID_B932 = "AdobePatentID=\"B932\"";
    
    /**
     * Same form as the constant above. Because it is a compile-time constant, classes that
     * reference it get the text inlined when they are compiled, so changing it only takes effect
     * after they are recompiled.
     */
    public static String AdobePatentID_B1055 = "AdobePatentID=\"B1055\"";
}
