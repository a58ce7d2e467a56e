package com.renletix.mathparser;

/**
 * Builds a Node tree from an expression in x, e.g. "3*x+5" or "sqrt(x^2+1)". Precedence from
 * lowest: + and -, * and /, unary minus, ^ (right-associative, so 2^3^2 is 2^(3^2)). Names
 * followed by a parenthesised argument are Math functions of one double.
 */
public class Parser {

	private String text;
	private int pos;
	/**
	 * Where the current token starts, for error messages.
	 */
	private int start;
	private Token token;

	private Parser(String text) {
		this.text = text;
		this.pos = 0;
	}

	/**
	 * Throws when the text is not a complete expression or names an unknown function.
	 */
	public static Node parse(String expr) throws Exception {
		Parser p = new Parser(expr);
		p.next();
		Node n = p.sum();
		if (p.token != Token.EOF) {
			throw new Exception("unexpected input at " + p.start + " in " + expr);
		}
		return n;
	}

	/**
	 * sum := product (('+' | '-') product)*
	 */
	private Node sum() throws Exception {
		Node n = product();
		while (token == Token.PLUS || token == Token.MINUS) {
			Token op = token;
			next();
			Node b = product();
			n = (op == Token.PLUS) ? new Node.Plus(n, b) : new Node.Minus(n, b);
		}
		return n;
	}

	/**
	 * product := unary (('*' | '/') unary)*
	 */
	private Node product() throws Exception {
		Node n = unary();
		while (token == Token.TIMES || token == Token.DIVIDE) {
			Token op = token;
			next();
			Node b = unary();
			n = (op == Token.TIMES) ? new Node.Times(n, b) : new Node.Divide(n, b);
		}
		return n;
	}

	/**
	 * unary := '-' unary | power. There is no negation node, so -a is built as 0 - a.
	 */
	private Node unary() throws Exception {
		if (token == Token.MINUS) {
			next();
			return new Node.Minus(new Node.Number(0), unary());
		}
		return power();
	}

	/**
	 * power := primary ('^' unary)?  The exponent may itself be negated or a power.
	 */
	private Node power() throws Exception {
		Node n = primary();
		if (token == Token.POWER) {
			next();
			n = new Node.Power(n, unary());
		}
		return n;
	}

	/**
	 * primary := number | 'x' | name '(' sum ')' | '(' sum ')'
	 */
	private Node primary() throws Exception {
		Node n;
		if (token.isNumber()) {
			n = new Node.Number(token.getNumber());
			next();
		} else if (token == Token.VARIABLE) {
			n = new Node.Variable();
			next();
		} else if (token.isName()) {
			String name = token.getName();
			next();
			expect(Token.LPAREN, "(");
			n = new Node.Function(name, sum());
			expect(Token.RPAREN, ")");
		} else if (token == Token.LPAREN) {
			next();
			n = sum();
			expect(Token.RPAREN, ")");
		} else {
			throw new Exception("operand expected at " + start + " in " + text);
		}
		return n;
	}

	private void expect(Token t, String what) throws Exception {
		if (token != t) {
			throw new Exception("'" + what + "' expected at " + start + " in " + text);
		}
		next();
	}

	/**
	 * Reads the next token into token; Token.EOF at the end of the text.
	 */
	private void next() throws Exception {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
		start = pos;
		if (pos >= text.length()) {
			token = Token.EOF;
			return;
		}

		char c = text.charAt(pos);
		if (Character.isDigit(c) || c == '.') {
			while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
				pos++;
			}
			token = new Token(Double.valueOf(text.substring(start, pos)));
		} else if (Character.isLetter(c)) {
			while (pos < text.length() && Character.isLetterOrDigit(text.charAt(pos))) {
				pos++;
			}
			String name = text.substring(start, pos);
			token = "x".equals(name) ? Token.VARIABLE : new Token(name);
		} else {
			pos++;
			switch (c) {
			case '+': token = Token.PLUS; break;
			case '-': token = Token.MINUS; break;
			case '*': token = Token.TIMES; break;
			case '/': token = Token.DIVIDE; break;
			case '^': token = Token.POWER; break;
			case '(': token = Token.LPAREN; break;
			case ')': token = Token.RPAREN; break;
			default: throw new Exception("unexpected '" + c + "' at " + (pos - 1) + " in " + text);
			}
		}
	}
}
