/*
 * Checks that PopulateUtils.populate builds a bean, a list, an int array or a map from a parameter
 * map, given the target type and a key prefix. Values can arrive as dotted flat keys under the
 * prefix or as nested maps stored under the prefix itself, and strings are expected to be
 * converted to int fields and elements.
 */
package com.talvivex.solar.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.talvivex.solar.utils.populate.PopulateUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** C11 PopulateUtils: beans, lists, arrays and maps from flat or nested keys. */
public class ModulePopulateTest {

	public static class Address {
		private String city;

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}
	}

	public static class User {
		private String name;
		private int age;
		private List<String> tags;
		/**
		 * Starts non-null so nested address keys have an object to fill, and so the test can check
		 * it is still there after population.
		 */
		private Address address = new Address();

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getAge() {
			return age;
		}

		public void setAge(int age) {
			this.age = age;
		}

		public List<String> getTags() {
			return tags;
		}

		public void setTags(List<String> tags) {
			this.tags = tags;
		}

		public Address getAddress() {
			return address;
		}

		public void setAddress(Address address) {
			this.address = address;
		}
	}

	/**
	 * Builds a map from alternating key and value arguments; keys must be strings, and an odd
	 * count throws ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	@Test
	public void beanFromFlatAndNestedKeys() {
		User u = (User) PopulateUtils.populate(User.class, "u", map("u.name", "ann", "u.age", "30",
				"u.tags", Arrays.asList("a", "b"), "u.address.city", "Oslo"));
		assertEquals("ann", u.getName());
		assertEquals(30, u.getAge());
		assertEquals(Arrays.asList("a", "b"), u.getTags());
		assertEquals("Oslo", u.getAddress().getCity());

		u = (User) PopulateUtils.populate(User.class, "u",
				map("u", map("name", "bob", "age", 7, "address", map("city", "Rome"))));
		assertEquals("bob", u.getName());
		assertEquals(7, u.getAge());
		assertEquals("Rome", u.getAddress().getCity());

		// flat keys with an Address under the prefix keep the nested address
		u = (User) PopulateUtils.populate(User.class, "u", map("u", new Address(), "u.name", "cy"));
		assertEquals("cy", u.getName());
		assertNotNull(u.getAddress());
	}

	@Test
	public void listArrayAndMap() {
		List<?> users = (List<?>) PopulateUtils.populate(User.class, "users",
				map("users", Arrays.asList(map("name", "a"), map("name", "b"))));
		assertEquals("b", ((User) users.get(1)).getName());
		assertArrayEquals(new int[] { 1, 2 },
				(int[]) PopulateUtils.populate(int[].class, "ids", map("ids", new String[] { "1", "2" })));
		// Only keys under the m prefix are taken and the prefix is stripped, so m.a becomes a and
		// x is left out.
		assertEquals(map("a", 1, "b", 2), PopulateUtils.populate(Map.class, "m", map("m.a", 1, "m.b", 2, "x", 3)));
	}
}
