// Stand-in for the expression parser that the counter uses: it hands the parsing and the arithmetic on to
// EvalEx, computing with BigDecimal in the given MathContext.
package parser;

import com.ezylang.evalex.Expression;
import com.ezylang.evalex.config.ExpressionConfiguration;
import com.ezylang.evalex.parser.ParseException;

import java.math.MathContext;

public class Parser {
    private final ExpressionConfiguration configuration;

    public Parser(MathContext mathContext) {
        configuration = ExpressionConfiguration.builder().mathContext(mathContext).stripTrailingZeros(false).build();
    }

    /** The parsed expression; the environment, the name and the flag are not used here. */
    public Node parse(String expression, Environment environment, String name, boolean flag) throws ParseException {
        Expression parsed = new Expression(expression, configuration);
        parsed.validate();
        return new Node(parsed);
    }
}
