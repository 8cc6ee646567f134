/*
 * Formats entity terms as the parent formatter does, except that every this reference is written
 * as the literal $1.
 */
package fiber.runtime.gen;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.term.ref.ThisReference;
import fiber.gen.java.JavaTypeHelper;

public class PropertyEvaluatableTermFormatter extends EntityUtilityTermFormatter {

	public PropertyEvaluatableTermFormatter(JavaTypeHelper typeHelper, Model model, BuildContext buildContext) {
		super(typeHelper, model, buildContext);
	}

	@Override
	public String visitThisReference(ThisReference thisReference) {
		return "$1";
	}
}
