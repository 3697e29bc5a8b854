// Stand-in for the parser's own environment (see Parser).
package parser;

import java.util.HashMap;

public class EnvironmentImpl extends HashMap<String, Object> implements Environment {
    private static final long serialVersionUID = 1L;
}
