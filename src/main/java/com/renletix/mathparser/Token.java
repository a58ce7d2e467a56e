/*
 * Lexical tokens for the math parser. code holds the character for single-character tokens, -1 for
 * end of input, 'n' for names and '0' for numbers. Names and numbers also keep their value in
 * object.
 */
package com.renletix.mathparser;

class Token
{
	public static final Token EOF = new Token();
	public static final Token VARIABLE = new Token('x');
	public static final Token PLUS = new Token('+');
	public static final Token MINUS = new Token('-');
	public static final Token TIMES = new Token('*');
	public static final Token DIVIDE = new Token('/');
	public static final Token POWER = new Token('^');
	public static final Token LPAREN = new Token('(');
	public static final Token RPAREN = new Token(')');

	private int code;
	private Object object;

	/**
	 * EOF object.
	 */
	public Token()
	{
		// -1 cannot clash with a character code.
		code = -1;
	}

	/**
	 * Single characters.
	 */

	public Token(int ch)
	{
		code = ch;
	}

	/**
	 * Names.
	 */

	public Token(String name)
	{
		code = 'n';
		object = name;
	}

	public String getName()
	{
		return (String) object;
	}

	public boolean isName()
	{
		// Checks code alone, so getName is only meaningful for tokens built from a String.
		return code == 'n';
	}

	/**
	 * Numbers.
	 */

	public Token(Double number)
	{
		code = '0';
		object = number;
	}

	public double getNumber()
	{
		// Call only when isNumber is true, since object is cast to Double.
		return ((Double) object).doubleValue();
	}

	public boolean isNumber()
	{
		return code == '0';
	}
}
