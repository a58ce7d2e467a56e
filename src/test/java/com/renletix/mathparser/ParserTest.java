/*
 * Plain JUnit tests of Parser.parse: the expression it returns is evaluated at a given x to check
 * precedence, associativity, unary minus and functions, and every malformed formula must make
 * parse throw.
 */
package com.renletix.mathparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ParserTest {

    /**
     * Parses and evaluates at x in one step, letting parse errors pass out as exceptions.
     */
    private static double eval(String formula, double x) throws Exception {
        return Parser.parse(formula).eval(x);
    }

    @Test
    public void operatorsBindAsInArithmetic() throws Exception {
        assertEquals(14, eval("2+3*4", 0), 0);
        assertEquals(20, eval("(2+3)*4", 0), 0);
        // Subtraction and division are left-associative: 10-4-3 is (10-4)-3 = 3, and 8/4/2 is
        // (8/4)/2 = 1.
        assertEquals(3, eval("10-4-3", 0), 0);
        assertEquals(1, eval("8/4/2", 0), 0);
        // At x = 9: 3*9+5 = 32.
        assertEquals(32, eval("3*x+5", 9), 0);
        // unary minus: below ^, above * and /, and allowed in an exponent
        assertEquals(-9, eval("-x^2", 3), 0);
        // At x = 3, 2*-x is 2*(-3) = -6, and --2 is two negations of 2.
        assertEquals(-6, eval("2*-x", 3), 0);
        assertEquals(2, eval("--2", 0), 0);
        assertEquals(0.5, eval("2^-1", 0), 0);
        // ^ is right-associative
        assertEquals(512, eval("2^3^2", 0), 0);
        // functions are Math methods of one double
        assertEquals(5, eval("sqrt(x^2+9)", 4), 0);
        // Spaces around a function name and its argument are ignored.
        assertEquals(3, eval(" abs( -3 ) ", 0), 0);
    }

    @Test
    public void malformedFormulasThrow() {
        // Also rejects juxtaposition ("2 3", "2x"), a function without parentheses, an unknown
        // name, max with one argument, and a number with two dots.
        for (String bad : new String[] {"", "2+", "(1", "1)", "2 3", "2x", "3$", "sqrt 4", "nosuch(1)", "max(1)", "1.2.3"}) {
            try {
                Parser.parse(bad);
                fail("parsed: " + bad);
            } catch (Exception expected) {
                // expected
            }
        }
    }
}
