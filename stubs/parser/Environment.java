// Stand-in for the variables of the counter's expression parser (see Parser): name to value.
package parser;

import java.util.Map;

public interface Environment extends Map<String, Object> {
}
