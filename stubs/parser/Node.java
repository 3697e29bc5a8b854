// Stand-in for a parsed expression of the counter's expression parser (see Parser).
package parser;

import com.ezylang.evalex.EvaluationException;
import com.ezylang.evalex.Expression;
import com.ezylang.evalex.parser.ParseException;

public class Node {
    private final Expression expression;

    Node(Expression expression) {
        this.expression = expression;
    }

    /** The expression's value, with the environment's values as its variables. */
    public Object getValue(Environment environment) throws EvaluationException, ParseException {
        return expression.withValues(environment).evaluate().getValue();
    }
}
