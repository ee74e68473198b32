/*
 * Resolves a Method on a target object's class from either a bare name or a name followed by a
 * parenthesised list of parameter types, and tolerates spaces after commas. An unknown name or a
 * missing closing parenthesis throws NoSuchMethodError.
 */
package com.talvivex.solar.utils.parsing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

/** A15: a Method from "name" or "name(type,...)". */
public class MethodParserTest {

	@Test
	public void byNameAndBySignature() throws Exception {
		Method m = MethodParser.parse("hello", "substring(int,int)");
		assertEquals("el", m.invoke("hello", 1, 3));
		assertEquals("el", MethodParser.parse("hello", "substring(int, int)").invoke("hello", 1, 3));
		// A bare name finds the method by name alone; length takes no arguments and returns 5 for
		// "hello".
		assertEquals(5, MethodParser.parse("hello", "length").invoke("hello"));
		assertEquals(0, MethodParser.parse("hello", "trim()").getParameterTypes().length);
		// getParameters splits the type list inside the parentheses into type names, in order.
		assertArrayEquals(new String[] { "int", "java.lang.String" }, MethodParser.getParameters("f(int,java.lang.String)"));
	}

	@Test(expected = NoSuchMethodError.class)
	public void unknownNameThrows() {
		MethodParser.parse("hello", "noSuchMethod");
	}

	@Test(expected = NoSuchMethodError.class)
	public void unclosedParenthesisThrows() {
		MethodParser.parse("hello", "substring(int");
	}
}
