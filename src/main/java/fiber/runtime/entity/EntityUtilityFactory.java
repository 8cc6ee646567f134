/*
 * Builds one ConcreteEntityUtility per entity name of a model and caches it. Each
 * derived-property, guard, style mask, message and validation term is compiled at runtime with
 * Javassist into a generated PropertyEvaluatable subclass. getEntityUtility looks in the cache
 * under its lock and otherwise calls buildEntityUtility. That method wires in annotated
 * implementation objects and service implementations, generates the evaluators, caches the
 * utility, then fetches utilities for aggregated and associated entities through getEntityUtility
 * again. Every evaluator goes through createEvaluatableImplementation, which imports packages into
 * the shared class pool, defines an evaluate method from source text and instantiates the class.
 */
package fiber.runtime.entity;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.DerivedProperty;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.Property;
import fiber.core.api.service.Service;
import fiber.core.api.style.LocalizeableStyleMessage;
import fiber.core.api.style.Style;
import fiber.core.api.style.Validation;
import fiber.core.api.term.Term;
import fiber.core.api.type.Type;
import fiber.core.impl.BuildContextImpl;
import fiber.core.util.NameUtil;
import fiber.gen.api.TypeHelper;
import fiber.gen.freemarker.RuntimeTemplateException;
import fiber.gen.java.JavaTypeHelper;
import fiber.runtime.entity.style.PropertyEvaluatableMessage;
import fiber.runtime.entity.style.PropertyEvaluatableStyle;
import fiber.runtime.entity.style.PropertyEvaluatableValidation;
import fiber.runtime.gen.CacheBuildingTermFormatter;
import fiber.runtime.gen.EntityUtilityTermFormatter;
import fiber.runtime.gen.PropertyEvaluatableTermFormatter;
import fiber.runtime.gen.RuntimeTemplateUtil;
import fiber.runtime.property.BasicMapPropertyUtil;
import fiber.runtime.proxy.PropertyProxy;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javassist.CannotCompileException;
import javassist.ClassClassPath;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.NotFoundException;

public class EntityUtilityFactory {
	public static final String AdobePatentID_B1055 = "AdobePatentID=\"B1055\"";
	private static final String DPG_SUFFIX = "DPG";
	/**
	 * Static, so it is shared by every factory in the class loader; it is bumped once per built
	 * utility and appended to every generated class name, so rebuilding an entity yields new class
	 * names instead of redefining existing ones.
	 */
	private static int entityCounter = 0;
	private CustomizableClassPool classPool;
	private Model model;
	/**
	 * Keyed by entity name and guarded by synchronizing on the map itself, both in
	 * getEntityUtility and destroy.
	 */
	private final HashMap<String, ConcreteEntityUtility> entityUtilityCache;
	/**
	 * Service name to implementation, filled by checkAnnotations and setModelServiceImpl; it is
	 * only read while a utility is being built.
	 */
	private HashMap<String, ModelService> serviceImplementations = new HashMap<String, ModelService>();
	private BuildContext buildContext;
	private static final String RUNTIME_ENTITY_PACKAGE = "fiber.runtime.entity";
	private static final String EVALUATE_METHOD = "evaluate";
	/**
	 * Annotation group and item read from the model, from each service and from each entity to
	 * find the class name of a plug-in implementation.
	 */
	public static final String ANNOT_GROUP_SERVER_PROPERTIES = "ServerProperties";
	public static final String ANNOT_ITEM_IMPLEMENTATION = "Implementation";
	private ValueObjectRetriever valueObjectRetriever;
	private AllModelServices allModelServices;
	/**
	 * The field initializer runs before the constructor body, so the constructor's
	 * checkAnnotations call already uses this thread context loader.
	 */
	private ClassLoader plugInPointClassLoader = Thread.currentThread().getContextClassLoader();

	/**
	 * A null buildContext is replaced by a fresh BuildContextImpl, so later error and debug calls
	 * need no null checks. The class paths of EntityUtility and PropertyProxy are added so
	 * Javassist can resolve PropertyEvaluatable and the proxy types. checkAnnotations comes last
	 * because it needs the model and buildContext.
	 */
	public EntityUtilityFactory (Model model, BuildContext buildContext) {
		if (model == null) {
			throw new IllegalArgumentException ("EntityUtilityFactory requires a non-null model");
		}
		this.model = model;
		if (buildContext == null) {
			this.buildContext = new BuildContextImpl ();
		} else {
			this.buildContext = buildContext;
		}
		entityUtilityCache = new HashMap<String, ConcreteEntityUtility>();
		classPool = new CustomizableClassPool ();
		classPool.appendSystemPath();
		classPool.insertClassPath(new ClassClassPath(EntityUtility.class));
		classPool.insertClassPath(new ClassClassPath(PropertyProxy.class));
		checkAnnotations ();
	}

	/**
	 * Load failures are reported to buildContext and then skipped rather than thrown, so
	 * construction still succeeds; allModelServices keeps its previous value and the failing
	 * service gets no entry.
	 */
	private void checkAnnotations () {
		String modelServicesAnnot = model.getAnnotationItem(ANNOT_GROUP_SERVER_PROPERTIES, ANNOT_ITEM_IMPLEMENTATION);
		if (modelServicesAnnot != null) {
			try {
				// The cast is unchecked; a class that is not an AllModelServices fails with
				// ClassCastException at the assignment, which the catch reports like any other
				// load failure.
				Class<AllModelServices> implementationClass = (Class<AllModelServices>)plugInPointClassLoader.loadClass(modelServicesAnnot);
				allModelServices = implementationClass.newInstance();
			} catch (Exception e) {
				buildContext.error (EntityUtilityErrorMessages.FACTORY_ALLMODELSERVICES_IMPL_LOAD,
						new Object [] {e.toString(), modelServicesAnnot, model.getName()});
			}
		}
		for (Service service : model.getServices()) {
			String servicesAnnot = service.getAnnotationItem(ANNOT_GROUP_SERVER_PROPERTIES, ANNOT_ITEM_IMPLEMENTATION);
			if (servicesAnnot != null) {
				try {
					// Service implementations are resolved with Class.forName, which uses this
					// class's own loader rather than plugInPointClassLoader.
					Class<ModelService> implementationClass = (Class<ModelService>)Class.forName(servicesAnnot);
					ModelService implementation = implementationClass.newInstance();
					serviceImplementations.put(service.getName(), implementation);
				} catch (Exception e) {
					buildContext.error (EntityUtilityErrorMessages.FACTORY_MODELSERVICE_IMPL_LOAD,
							new Object [] {e.toString(), servicesAnnot, service.getName(), model.getName()});
				}
			}
		}
	}

	/**
	 * The whole lookup-or-build runs inside the lock, so two threads never build the same entity
	 * at once. Builds of related entities re-enter this lock on the same thread, which Java
	 * monitors allow. buildEntityUtility stores the result itself, so nothing is put here.
	 */
	public EntityUtility getEntityUtility (Entity entity) {
		ConcreteEntityUtility entityUtility = null;
		synchronized (entityUtilityCache) {
			entityUtility = entityUtilityCache.get(entity.getName());
			if (entityUtility == null) {
				entityUtility = buildEntityUtility (entity);
			}
		}
		return entityUtility;
	}

	/**
	 * Only services the entity depends on and that have a registered implementation are passed on;
	 * other dependencies are skipped silently, and an empty map skips the loop.
	 */
	private void passModelServiceImplementationsToUtility (Entity entity, EntityUtility entityUtility) {
		if (serviceImplementations.size() > 0) {
			for (Iterator it = entity.getDependentOnServices().iterator(); it.hasNext();) {
				Service dependantOnService = (Service)it.next();
				ModelService modelService = serviceImplementations.get(dependantOnService.getName());
				if (modelService != null) {
					entityUtility.setModelServiceImpl(dependantOnService.getName(), modelService);
				}
			}
		}
	}


	/**
	 * Each derived property gets its own class. Example: model "Shop", entity "Order", property
	 * "total", counter 3 gives "fiber.runtime.entity.ShopOrdertotal3"; unlike the other generated
	 * names, this one has no DPG suffix.
	 */
	private void generateDerivedPropertyEvaluators (Entity entity, 
			ConcreteEntityUtility entityUtility, 
			JavaTypeHelper typeHelper, 
			EntityUtilityTermFormatter termFormatter) {
		for (Iterator it = entity.getDerivedProperties().iterator(); it.hasNext();) {
			DerivedProperty derivedProperty =  (DerivedProperty)it.next();
			String dpgClassName = RUNTIME_ENTITY_PACKAGE + "." + model.getName() + entity.getName() + derivedProperty.getName() + entityCounter;
			Term exprTerm = derivedProperty.getValueTerm();
			String expression = termFormatter.format(exprTerm);
			Type type = exprTerm.getType();
			// The value is boxed because the generated evaluate method returns Object.
			expression = termFormatter.formatUnboxedToBoxed(expression, type);
			HashMap<String, Object> templateValues = new HashMap<String, Object>();
			templateValues.put("expression", expression);
			try {
				// The "evaluatorReturn" template turns the boxed expression into the complete
				// method body.
				String evaluateMethodBody = RuntimeTemplateUtil.generateReferenceViaTemplate("evaluatorReturn", templateValues);
				PropertyEvaluatable generatedImplementation = createEvaluatableImplementation(derivedProperty.getName(), evaluateMethodBody, dpgClassName, entity.getName(), typeHelper);
				generatedImplementation.setEntityUtility(entityUtility);
				entityUtility.registerEvaluator(derivedProperty.getName(), generatedImplementation);
			} catch (RuntimeTemplateException dste) {	
				String problem = MessageFormat.format(EntityUtilityErrorMessages.FACTORY_TEMPLATE_ERROR, 
						new Object [] {derivedProperty.getName(), entity.getName(), dste.toString()});
				buildContext.error (problem, new Object [] {});
				throw new EntityUtilityException (problem);
			}
		}
	}

	/**
	 * Together with BCK_SLSH_N_RTRN this wraps an expression as a Javassist method body: "x"
	 * becomes "\n{\nreturn x;\n}".
	 */
	private static final String BCK_SLASH_N = ";\n}";
	private static final String BCK_SLSH_N_RTRN = "\n{\nreturn ";

	private ConcreteEntityUtility buildEntityUtility (Entity entity) {
		// Incremented before any class name is formed, so every class generated for this entity
		// shares the same number.
		entityCounter++;
		ConcreteEntityUtility entityUtility = new ConcreteEntityUtility();
		BasicMapPropertyUtil propertyUtil = new BasicMapPropertyUtil ();
		// The utility is fully configured before any evaluator is created, since each generated
		// evaluator is handed this utility.
		entityUtility.initialize (model, entity);
		entityUtility.setBuildContext(buildContext);
		entityUtility.setValueObjectRetriever(valueObjectRetriever);
		entityUtility.setAllModelServicesImpl(allModelServices);
		entityUtility.setPropertyUtil (propertyUtil);
		// An entity-level implementation class is optional; a load failure is reported and the
		// utility is built without it.
		String entityMethodsAnnot = entity.getAnnotationItem(ANNOT_GROUP_SERVER_PROPERTIES, ANNOT_ITEM_IMPLEMENTATION);
		if (entityMethodsAnnot != null) {
			try {
				Class<EntityMethods> implementationClass = (Class<EntityMethods>)Class.forName(entityMethodsAnnot);
				EntityMethods implementation = implementationClass.newInstance();
				entityUtility.setEntityMethodsImpl(implementation);
			} catch (Exception e) {
				buildContext.error (EntityUtilityErrorMessages.FACTORY_ENTITYMETHODS_IMPL_LOAD,
						new Object [] {e.toString(), entityMethodsAnnot, entity.getName()});
			}
		}
		passModelServiceImplementationsToUtility (entity, entityUtility);
		// Lets generated source refer to runtime entity classes by simple name; the finally block
		// below clears these imports once the build is done.
		classPool.importPackage(RUNTIME_ENTITY_PACKAGE);
		JavaTypeHelper typeHelper = new JavaTypeHelper(model);
		// The two formatters hold references to each other, so both links must be set before the
		// first format call.
		EntityUtilityTermFormatter termFormatter = new PropertyEvaluatableTermFormatter(typeHelper, this.model, this.buildContext);
		CacheBuildingTermFormatter proxyFormatter = new CacheBuildingTermFormatter (typeHelper, this.model, this.buildContext);
		proxyFormatter.setRuntimeFormatter(termFormatter);
		termFormatter.setCacheBuildingTermFormatter(proxyFormatter);
		generateDerivedPropertyEvaluators (entity, entityUtility, typeHelper, termFormatter);
		for (Iterator it = entity.getGuardedProperties().iterator(); it.hasNext();) {
			Property guardedProp = (Property)it.next();
			String formattedExpression = termFormatter.format(guardedProp.getGuardTerm());
			// The guard is boxed into a Boolean so the method can return Object; guard "a > 0"
			// gives the body "\n{\nreturn new Boolean(a > 0);\n}".
			String guardExpression = BCK_SLSH_N_RTRN + "new Boolean(" + formattedExpression + ")" + BCK_SLASH_N;
			// "isAvailable" and the DPG suffix keep this name apart from the derived-property
			// class for a property of the same name.
			String dpgClassName = RUNTIME_ENTITY_PACKAGE + "." + model.getName() + entity.getName() + guardedProp.getName() + "isAvailable" + DPG_SUFFIX + entityCounter;
			PropertyEvaluatable generatedImplementation = createEvaluatableImplementation(guardedProp.getName(), guardExpression, dpgClassName, entity.getName(), typeHelper);
			generatedImplementation.setEntityUtility(entityUtility);
			entityUtility.registerAvailabilityEvaluator(guardedProp.getName(), generatedImplementation);
		}
		// Style evaluators are the last ones generated before the utility is cached.
		generateStyleEvaluators (entity, entityUtility, termFormatter, typeHelper);
		// cached before resolving related entities so that cyclic references find this utility
		entityUtilityCache.put(entity.getName(), entityUtility);
		// Related utilities are fetched after this one is cached, so cycles between entities end
		// at the cache entry instead of recursing. If a related build fails, this utility leaves
		// the cache again rather than stay there without its related utilities.
		try {
			for (Iterator it = entity.getAggregatedEntities(true).iterator(); it.hasNext();) {
				Entity aggEntity = (Entity)it.next();
				ConcreteEntityUtility aggUtility = (ConcreteEntityUtility)getEntityUtility(aggEntity);
				entityUtility.registerAssociatedUtility(aggEntity.getName(), aggUtility);
			}
			for (Iterator it = entity.getAssociatedEntities(true, true).iterator(); it.hasNext();) {
				Entity assocEntity = (Entity)it.next();
				ConcreteEntityUtility assocUtility = (ConcreteEntityUtility)getEntityUtility(assocEntity);
				entityUtility.registerAssociatedUtility(assocEntity.getName(), assocUtility);
			}
		} catch (RuntimeException e) {
			// Any runtime failure while resolving related entities removes this entity's entry and
			// is rethrown unchanged.
			entityUtilityCache.remove(entity.getName());
			throw e;
		} finally {
			// Runs on success and failure alike, so pool imports never carry over to the next
			// build; nested builds clear them too, and each build imports again what it needs.
			classPool.clearImportedPackages();
		}
		return (entityUtility);
	}

	/**
	 * Only properties with a style get a PropertyEvaluatableStyle. Each message aspect gets its
	 * own message evaluator with counter suffix 1, and the masks and validations are optional.
	 */
	private void generateStyleEvaluators (Entity entity, ConcreteEntityUtility entityUtility, EntityUtilityTermFormatter termFormatter, TypeHelper typeHelper) {
		for (Property property : entity.getProperties()) {
			if (property.getStyle() != null) {
				Style style = property.getStyle();
				PropertyEvaluatableStyle styleEvaluator = new PropertyEvaluatableStyle ();
				for (Map.Entry<String, LocalizeableStyleMessage> entry : style.getMessageAspects().entrySet()) {
					PropertyEvaluatableMessage evaluatableMessage = new PropertyEvaluatableMessage ();
					generateMessageEvaluators(entity, entityUtility, termFormatter, property, entry.getKey(), evaluatableMessage, entry.getValue(), typeHelper, 1);
					styleEvaluator.registerMessageEvaluatable(entry.getKey(), evaluatableMessage);
				}
				if (style.getDisplayMask() != null) {
					String expression = BCK_SLSH_N_RTRN + termFormatter.format(style.getDisplayMask().getMaskTerm()) + BCK_SLASH_N;
					// Display and edit masks use distinct name parts, so both can exist for the
					// same property without a class-name clash.
					String className = RUNTIME_ENTITY_PACKAGE + "." + model.getName() + entity.getName() + property.getName() + "styleDisplayMask" + DPG_SUFFIX + entityCounter;
					PropertyEvaluatable implementation = createEvaluatableImplementation(property.getName(), expression, className, entity.getName(), typeHelper);
					implementation.setEntityUtility(entityUtility);
					styleEvaluator.setDisplayMask(implementation);
				}
				if (style.getEditMask() != null) {
					String expression = BCK_SLSH_N_RTRN + termFormatter.format(style.getEditMask().getMaskTerm()) + BCK_SLASH_N;
					String className = RUNTIME_ENTITY_PACKAGE + "." + model.getName() + entity.getName() + property.getName() + "styleEditMask" + DPG_SUFFIX + entityCounter;
					PropertyEvaluatable implementation = createEvaluatableImplementation(property.getName(), expression, className, entity.getName(), typeHelper);
					implementation.setEntityUtility(entityUtility);
					styleEvaluator.setEditMask(implementation);
				}
				if (style.getValidations().size() > 0) {
					generateValidationEvaluator (entity, entityUtility, termFormatter, property, styleEvaluator, typeHelper);
				}
				entityUtility.registerStyleEvaluator(property.getName(), styleEvaluator);
			}
		}

	}

	/**
	 * counterSuffix keeps class names unique: style aspects pass 1, while validations pass their
	 * 1-based ordinal with aspect name "val". Each of the four terms is optional, and a missing
	 * term leaves that slot of the message unset.
	 */
	private void generateMessageEvaluators (Entity entity, ConcreteEntityUtility entityUtility, EntityUtilityTermFormatter termFormatter, Property property, String aspectName, PropertyEvaluatableMessage evaluatableMessage, LocalizeableStyleMessage message, TypeHelper typeHelper, int counterSuffix) {
		if (message.getBundleTerm() != null) {
			String expression = BCK_SLSH_N_RTRN + termFormatter.format(message.getBundleTerm()) + BCK_SLASH_N;
			// Example: model "M", entity "E", property "p", aspect "hint", suffix 1, counter 7
			// gives "fiber.runtime.entity.MEpstyleMessageBundlehint1DPG7".
			String className = RUNTIME_ENTITY_PACKAGE + "." + model.getName() + entity.getName() + property.getName() + "styleMessageBundle" + aspectName + counterSuffix + DPG_SUFFIX + entityCounter;
			PropertyEvaluatable implementation = createEvaluatableImplementation(property.getName(), expression, className, entity.getName(), typeHelper);
			implementation.setEntityUtility(entityUtility);
			evaluatableMessage.setBundle(implementation);
		}
		if (message.getKeyTerm() != null) {
			String expression = BCK_SLSH_N_RTRN + termFormatter.format(message.getKeyTerm()) + BCK_SLASH_N;
			String className = RUNTIME_ENTITY_PACKAGE + "." + model.getName() + entity.getName() + property.getName() + "styleMessageKey" + aspectName + counterSuffix + DPG_SUFFIX + entityCounter;
			PropertyEvaluatable implementation = createEvaluatableImplementation(property.getName(), expression, className, entity.getName(), typeHelper);
			implementation.setEntityUtility(entityUtility);
			evaluatableMessage.setKey(implementation);
		}
		if (message.getTextTerm() != null) {
			String expression = BCK_SLSH_N_RTRN + termFormatter.format(message.getTextTerm()) + BCK_SLASH_N;
			String className = RUNTIME_ENTITY_PACKAGE + "." + model.getName() + entity.getName() + property.getName() + "styleMessageText" + aspectName + counterSuffix + DPG_SUFFIX + entityCounter;
			PropertyEvaluatable implementation = createEvaluatableImplementation(property.getName(), expression, className, entity.getName(), typeHelper);
			implementation.setEntityUtility(entityUtility);
			evaluatableMessage.setText(implementation);
		}
		if (message.getTokensTerm() != null) {
			String expression = BCK_SLSH_N_RTRN + termFormatter.format(message.getTokensTerm()) + BCK_SLASH_N;
			String className = RUNTIME_ENTITY_PACKAGE + "." + model.getName() + entity.getName() + property.getName() + "styleMessageTokens" + aspectName + counterSuffix + DPG_SUFFIX + entityCounter;
			PropertyEvaluatable implementation = createEvaluatableImplementation(property.getName(), expression, className, entity.getName(), typeHelper);
			implementation.setEntityUtility(entityUtility);
			evaluatableMessage.setTokens(implementation);
		}
	}

	/**
	 * Validations without a term are skipped and use no counter number, so names run 1..n over the
	 * validations that do have terms.
	 */
	private void generateValidationEvaluator (Entity entity, ConcreteEntityUtility entityUtility, EntityUtilityTermFormatter termFormatter, Property property, PropertyEvaluatableStyle styleEvaluator, TypeHelper typeHelper) {
		int validationCounter = 0;
		for (Validation validation : property.getStyle().getValidations()) {
			if (validation.getValidationTerm() != null) {
				validationCounter++;
				PropertyEvaluatableValidation validationEvaluator = new PropertyEvaluatableValidation ();
				// Boxed like guards so the body returns an Object.
				String validationExpression = BCK_SLSH_N_RTRN + "new Boolean(" + termFormatter.format(validation.getValidationTerm()) + ")" + BCK_SLASH_N;
				String validationClassName = RUNTIME_ENTITY_PACKAGE + "." + model.getName() + entity.getName() + property.getName() + "validationExpr" + validationCounter + DPG_SUFFIX + entityCounter;
				PropertyEvaluatable validationImplementation = createEvaluatableImplementation(property.getName(), validationExpression, validationClassName, entity.getName(), typeHelper);
				validationImplementation.setEntityUtility(entityUtility);
				validationEvaluator.setValidationExpression(validationImplementation);
				styleEvaluator.registerValidationEvaluatable(validationEvaluator);
				// The Validation itself is passed as the message and validationEvaluator as the
				// message evaluator, so each validation can carry its own bundle, key, text and
				// tokens evaluators.
				generateMessageEvaluators(entity, entityUtility, termFormatter, property, "val", validationEvaluator, validation, typeHelper, validationCounter);
			}
		}
	}

	/**
	 * Imports added to the pool here persist until clearImportedPackages, so later calls in the
	 * same build also see them. Every failure is logged through buildContext and rethrown as
	 * EntityUtilityException.
	 */
	private PropertyEvaluatable createEvaluatableImplementation (String propertyName, String evaluationExpression, String className, String entityName, TypeHelper typeHelper) {
		if (typeHelper != null) {
			for (String importString : typeHelper.getImports()) {
				// NameUtil.qualifier is applied to each import name reported by the type helper
				// before it is imported into the pool.
				classPool.importPackage(NameUtil.qualifier(importString));
			}
		}
		try {
			// generates a PropertyEvaluatable subclass whose evaluate method runs the given expression
			CtClass ctDPSImpl = classPool.makeClass(className);
			CtClass ctPropertyEvaluatable = classPool.get(PropertyEvaluatable.class.getName());
			ctDPSImpl.setSuperclass(ctPropertyEvaluatable);
			// The method is declared as Object evaluate(Object, Object, HashSet). This is why
			// every body the callers pass must return an object.
			CtClass [] evaluateParams = new CtClass [3];
			evaluateParams[0] =  classPool.get(Object.class.getName());
			evaluateParams[1] =  classPool.get(Object.class.getName());
			evaluateParams[2] =  classPool.get(HashSet.class.getName());
			CtMethod evaluateMethod = new CtMethod(classPool.get(Object.class.getName()), EVALUATE_METHOD, evaluateParams, ctDPSImpl); 
			// The body is only logged at message level 3.
			if (buildContext.getMessageLevel() == 3) {
				String debugString = "Setting body of PropertyEvaluator " + className + " to " + evaluationExpression;
				debugString = debugString.replace("{", "");
				debugString = debugString.replace("}", "");
				buildContext.debug (debugString, new Object [] {});
			}
			evaluateMethod.setBody(evaluationExpression);
			ctDPSImpl.addMethod(evaluateMethod);
			// The pool's getClassLoader is overridden below to supply a single
			// CustomizableClassLoader. The class names built by the callers include entityCounter,
			// so a later build does not define a name that already exists.
			Class realDPSClass = ctDPSImpl.toClass();
			return (PropertyEvaluatable)realDPSClass.newInstance();
		} catch (IllegalAccessException iae) {
			String debugString = evaluationExpression.replace("{", "");
			debugString = debugString.replace("}", "");
			String problem = MessageFormat.format (EntityUtilityErrorMessages.FACTORY_COMPILATION_ERROR, 
					new Object [] {debugString, propertyName, entityName, iae.toString()});
			buildContext.error (problem, new Object [] {});
			throw new EntityUtilityException (problem); 
		} catch (InstantiationException ie) {
			String debugString = evaluationExpression.replace("{", "");
			debugString = debugString.replace("}", "");
			String problem = MessageFormat.format (EntityUtilityErrorMessages.FACTORY_COMPILATION_ERROR, 
					new Object [] {debugString, propertyName, entityName, ie.toString()});
			buildContext.error (problem, new Object [] {});
			throw new EntityUtilityException (problem); 
		} catch(NotFoundException nfe) {
			// Here a null expression becomes empty text before the braces are stripped, so
			// building the message cannot fail on it.
			if (evaluationExpression == null) {
				evaluationExpression = "";
			}
			String debugString = evaluationExpression.replace("{", "");
			debugString = debugString.replace("}", "");
			String problem = MessageFormat.format (EntityUtilityErrorMessages.FACTORY_COMPILATION_ERROR, 
					new Object [] {debugString, propertyName, entityName, nfe.toString()});
			buildContext.error (problem, new Object [] {});
			throw new EntityUtilityException (problem); 
		} catch (CannotCompileException cce) {
			if (evaluationExpression == null) {
				evaluationExpression = "";
			}
			String debugString = evaluationExpression.replace("{", "");
			debugString = debugString.replace("}", "");
			String problem = MessageFormat.format (EntityUtilityErrorMessages.FACTORY_COMPILATION_ERROR, 
					new Object [] {debugString, propertyName, entityName, cce.toString()});
			buildContext.error (problem, new Object [] {});
			throw new EntityUtilityException (problem); 
		}
	}

	/**
	 * Utilities built afterwards receive this retriever; ones already cached keep the value they
	 * were given.
	 */
	public void setValueObjectRetriever (ValueObjectRetriever valueObjectRetriever) {
		this.valueObjectRetriever = valueObjectRetriever;
	}

	/**
	 * Read only when a utility is built. A later setPlugInPointClassLoader call replaces it again
	 * if the model carries the implementation annotation and the class loads.
	 */
	public void setAllModelServicesImpl (AllModelServices allModelServicesImpl) {
		this.allModelServices = allModelServicesImpl;
	}

	/**
	 * Adds or replaces one entry by service name; only utilities built afterwards receive it.
	 */
	public void setModelServiceImpl (String serviceName, ModelService modelServiceImpl) {
		this.serviceImplementations.put(serviceName, modelServiceImpl);
	}

	/**
	 * Drops the pool's loader reference and imports, destroys every cached utility under the cache
	 * lock, then empties the cache. The pool and model are nulled, so no method that builds
	 * utilities may be called after this.
	 */
	public void destroy () {
		classPool.releaseClassLoader();
		classPool.clearImportedPackages();
		classPool = null;
		synchronized (entityUtilityCache) {
			for (ConcreteEntityUtility entityUtility : entityUtilityCache.values()) {
				entityUtility.destroy ();
			}
			entityUtilityCache.clear();
		}
		model = null;
	}
	
	/**
	 * Used by checkAnnotations, which runs in the constructor and runs again here, so the
	 * annotated implementations are loaded through this loader.
	 */
	public void setPlugInPointClassLoader (ClassLoader plugInPointClassLoader) {
		this.plugInPointClassLoader = plugInPointClassLoader;
		// Entries loaded earlier for a service are overwritten when its class loads again; a
		// failed reload leaves the earlier entry in place.
		checkAnnotations ();
	}

	/**
	 * getClassLoader creates one CustomizableClassLoader lazily and returns that same loader until
	 * releaseClassLoader; the next call after a release creates a new one.
	 */
	static class CustomizableClassPool extends ClassPool {
		private ClassLoader classLoader = null;
		public CustomizableClassPool () {
		}

		public ClassLoader getClassLoader() {
			if (classLoader == null) {
				classLoader = new CustomizableClassLoader();
			}
			return classLoader;
		}
		
		public void releaseClassLoader() {
			this.classLoader = null;
		}
		

	}
	
	static class CustomizableClassLoader extends ClassLoader {
		
		public CustomizableClassLoader () {
			// The parent is the loader that loaded this factory class, so generated classes can
			// resolve PropertyEvaluatable and the other runtime types.
			super(CustomizableClassLoader.class.getClassLoader());
		}
		
	}
}
