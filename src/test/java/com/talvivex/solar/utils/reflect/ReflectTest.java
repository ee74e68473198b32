/*
 * Checks that MethodRef finds a method from a class, a name and parameter types and invokes it on
 * a bean. Also checks that PropertyDescriptorFinder returns a property's descriptor and throws
 * SolarException for an unknown property.
 */
package com.talvivex.solar.utils.reflect;

import static org.junit.Assert.assertEquals;

import com.talvivex.solar.SolarException;

import org.junit.Test;

/** A18: MethodRef invoke, PropertyDescriptorFinder. */
public class ReflectTest {

	public static class Bean {
		private String name;
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String greet(String who, int times) { return name + ":" + who + times; }
	}

	@Test
	public void invokeAndFind() throws Exception {
		Bean b = new Bean();
		b.setName("x");
		// greet joins name, ":", who and times, so "x", "y" and 2 give "x:y2".
		assertEquals("x:y2", new MethodRef(Bean.class, "greet", String.class, int.class).invoke(b, "y", 2));
		PropertyDescriptorFinder.findPropertyDescriptor(Bean.class, "name").getWriteMethod().invoke(b, "z");
		assertEquals("z", b.getName());
	}

	@Test(expected = SolarException.class)
	public void missingPropertyThrows() {
		PropertyDescriptorFinder.findPropertyDescriptor(Bean.class, "age");
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownMethodThrows() {
		// greet has no overload that takes only a String, so the constructor rejects the lookup
		// with IllegalArgumentException.
		new MethodRef(Bean.class, "greet", String.class);
	}
}
