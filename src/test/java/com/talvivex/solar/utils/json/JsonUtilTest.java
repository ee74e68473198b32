/*
 * Checks JsonUtil's fastjson serialization of a small bean, both with allow and ignore lists and
 * with an optional @type field that carries the class name. It also checks a map from an object to
 * a property rule. Finally it parses JSON text or bytes back into objects and lists.
 */
package com.talvivex.solar.utils.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** A12: to JSON with allow/ignore filters and @type; parse objects and arrays. */
public class JsonUtilTest {

	/**
	 * A plain bean whose getters and setters carry the id and name properties that JsonUtil writes
	 * and fills.
	 */
	public static class Item {
		private int id;
		private String name;
		public int getId() { return id; }
		public void setId(int id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
	}

	private static Item item() {
		Item i = new Item();
		i.setId(1);
		i.setName("n");
		return i;
	}

	@Test
	public void filtersAndType() {
		// Allow keeps only the listed properties and ignore drops them, so the same list gives the
		// two complementary outputs.
		assertEquals("{\"name\":\"n\"}", JsonUtil.toJsonStringWithAllow(item(), Arrays.asList("name")));
		assertEquals("{\"id\":1}", JsonUtil.toJsonStringWithIngnore(item(), Arrays.asList("name")));
		assertTrue(JsonUtil.toJsonStringWithIngnore(item(), null, true).contains("\"@type\":\"" + Item.class.getName() + "\""));
		Item i = item();
		Map<Object, String> props = new HashMap<Object, String>();
		// The "!name" rule, keyed by this very instance, leaves name out of that object's output
		// and keeps only id.
		props.put(i, "!name");
		com.alibaba.fastjson.JSONObject kept = com.alibaba.fastjson.JSON.parseObject(JsonUtil.toJSONString(i, props));
		assertEquals(1, kept.getIntValue("id"));
		assertTrue(!kept.containsKey("name"));
	}

	@Test
	public void parse() {
		assertEquals("n", JsonUtil.parseObject("{\"id\":1,\"name\":\"n\"}", Item.class).getName());
		List<Item> items = JsonUtil.parseArray("[{\"id\":1},{\"id\":2}]", Item.class);
		assertEquals(2, items.get(1).getId());
		// The byte form takes a CharsetDecoder, here UTF-8, to turn the bytes into text before
		// parsing.
		Item fromBytes = JsonUtil.parseObject("{\"id\":3}".getBytes(), Item.class,
				java.nio.charset.StandardCharsets.UTF_8.newDecoder());
		assertEquals(3, fromBytes.getId());
	}
}
