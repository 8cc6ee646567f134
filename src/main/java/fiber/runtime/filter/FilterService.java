/*
 * Declares lookups for named filter queries and their count variants, keyed by filter name, plus
 * checks of whether a filter depends on given properties.
 */
package fiber.runtime.filter;

import java.util.Collection;
import java.util.Map;

public interface FilterService {
	public String getQueryString(String name);
	public String getCountQueryString(String name);
	public Map<String, String> getAllQueries();
	public Map<String, String> getAllCountQueries();
	public boolean dependsOnProperties(String name, Collection<String> propertyNames);
	public boolean dependsOnProperty(String name, String propertyName);
}
