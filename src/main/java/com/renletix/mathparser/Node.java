/*
 * Expression tree for functions of one variable x. Number returns its constant, Variable returns
 * x, and each Operation evaluates its two children recursively and combines them. Function calls a
 * one-argument java.lang.Math method found by name. toString prints the tree as fully bracketed
 * infix.
 */
package com.renletix.mathparser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class Node {

	public abstract double eval(double x);

	/**
	 * Values.
	 */

	public static class Number extends Node {
		protected double value;

		public Number(double value) {
			this.value = value;
		}

		public double eval(double x) {
			return value;
		}

		public String toString() {
			return String.valueOf(value);
		}
	}

	public static class Variable extends Node {
		public double eval(double x) {
			return x;
		}

		public String toString() {
			return "x";
		}
	}

	/**
	 * Operations.
	 */

	public static abstract class Operation extends Node {
		protected Node a, b;

		public Operation(Node a, Node b) {
			this.a = a;
			this.b = b;
		}

		public String toString() {
			// Every binary node adds brackets, so Plus(Number 1, Variable) prints "(1.0+x)".
			return "(" + a + op() + b + ")";
		}

		protected abstract String op();
	}

	public static class Plus extends Operation {
		public Plus(Node a, Node b) {
			super(a, b);
		}

		public double eval(double x) {
			return a.eval(x) + b.eval(x);
		}

		protected String op() {
			return "+";
		}
	}

	public static class Minus extends Operation {
		public Minus(Node a, Node b) {
			super(a, b);
		}

		public double eval(double x) {
			return a.eval(x) - b.eval(x);
		}

		protected String op() {
			return "-";
		}
	}

	public static class Times extends Operation {
		public Times(Node a, Node b) {
			super(a, b);
		}

		public double eval(double x) {
			return a.eval(x) * b.eval(x);
		}

		protected String op() {
			return "*";
		}
	}

	public static class Divide extends Operation {
		public Divide(Node a, Node b) {
			super(a, b);
		}

		public double eval(double x) {
			// Follows double rules, so dividing by zero gives an infinity or NaN and does not
			// throw.
			return a.eval(x) / b.eval(x);
		}

		protected String op() {
			return "/";
		}
	}

	public static class Power extends Operation {
		public Power(Node a, Node b) {
			super(a, b);
		}

		public double eval(double x) {
			return Math.pow(a.eval(x), b.eval(x));
		}

		protected String op() {
			return "^";
		}
	}

	/**
	 * Functions (of one variable).
	 */

	public static class Function extends Node {
		private Method fun;
		private Node a;

		public Function(String name, Node a) throws NoSuchMethodException {
			// The name must match a public Math method taking a single double, such as "sin";
			// otherwise NoSuchMethodException is thrown and no node is built.
			this.fun = Math.class.getMethod(name, double.class);
			this.a = a;
		}

		public double eval(double x) {
			try {
				// Reflection takes its arguments as an Object array, so the argument is boxed.
				Object[] args = { new Double(a.eval(x)) };
				// round gives a Long and getExponent an Integer, so the result is read as any Number.
				return ((java.lang.Number) fun.invoke(null, args)).doubleValue();
			} catch (InvocationTargetException e) {
				// Rethrows the exception the Math method itself raised, in place of the reflection
				// wrapper.
				throw (RuntimeException) e.getTargetException();
			} catch (IllegalAccessException e) {
				// getMethod returns only public methods, so this case is reported as an Error.
				throw new Error("illegal access to Math." + fun.getName());
			}
		}

		public String toString() {
			return fun.getName() + "(" + a + ")";
		}
	}

}
