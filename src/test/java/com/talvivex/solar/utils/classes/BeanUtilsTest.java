/*
 * Exercises BMMUtil, ClassUtil, ObjectUtils and the bean ConvertUtils and PropertyUtils on two
 * nested test beans. populateFromMap fills a Bean from string and map values, including a dotted
 * path and a generic list; the other tests check property type lookup, value conversion, property
 * reads on maps and beans, and a serialization round trip.
 */
package com.talvivex.solar.utils.classes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talvivex.solar.utils.bean.ConvertUtils;
import com.talvivex.solar.utils.bean.ObjectUtils;
import com.talvivex.solar.utils.bean.PropertyUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** A3: BMMUtil, ClassUtil, ObjectUtils and the bean utilities. */
public class BeanUtilsTest {

	public static class Inner {
		private String code;
		public String getCode() { return code; }
		public void setCode(String code) { this.code = code; }
	}

	/**
	 * Serializable for the byte-array round trip in objectUtils; inner is transient, so
	 * serialization skips it.
	 */
	public static class Bean implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		private String name;
		private int age;
		private int[] nums;
		private List<Inner> items;
		private transient Inner inner;
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getAge() { return age; }
		public void setAge(int age) { this.age = age; }
		public int[] getNums() { return nums; }
		public void setNums(int[] nums) { this.nums = nums; }
		public List<Inner> getItems() { return items; }
		public void setItems(List<Inner> items) { this.items = items; }
		public Inner getInner() { return inner; }
		public void setInner(Inner inner) { this.inner = inner; }
	}

	/**
	 * Builds a HashMap from alternating keys and values; keys must be Strings.
	 */
	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	@Test
	public void populateFromMap() throws Exception {
		List<Object> items = new ArrayList<Object>();
		items.add(map("code", "c1"));
		// "7" becomes int 7, the single "5" a one-element int[], the dotted key inner.code creates
		// an Inner and sets its code, and each map in items becomes an Inner from the list's
		// generic type.
		Bean bean = BMMUtil.populate(map("name", "n", "age", "7", "nums", "5", "inner.code", "x", "items", items), Bean.class);
		assertEquals("n", bean.getName());
		assertEquals(7, bean.getAge());
		assertArrayEquals(new int[] { 5 }, bean.getNums());
		assertEquals("x", bean.getInner().getCode());
		assertEquals("c1", bean.getItems().get(0).getCode());
	}

	@Test
	public void classUtilTypesAndConversions() throws Exception {
		// Types resolve through dotted paths, with null when a segment such as none does not
		// exist.
		assertEquals(String.class, ClassUtil.getPropertyType(new Bean(), "inner.code"));
		assertEquals(int.class, ClassUtil.getPropertyType(new Bean(), "age"));
		assertNull(ClassUtil.getPropertyType(new Bean(), "none.code"));
		// A blank string becomes 0 for int, a longer string gives its first char for char, and an
		// enum is matched by constant name.
		assertEquals(Integer.valueOf(0), ClassUtil.convertDataType(" ", int.class));
		assertEquals(Character.valueOf('a'), ClassUtil.convertDataType("abc", char.class));
		assertEquals(TimeUnit.SECONDS, ClassUtil.convertDataType("SECONDS", TimeUnit.class));
		// The element type Inner is read from the declared List<Inner> of items.
		assertEquals(Inner.class, ClassUtil.getGenericType(Bean.class.getDeclaredField("items")));
		assertEquals(Integer.class, ClassUtil.primitiveToWrapper(int.class));
	}

	@Test
	public void objectUtils() throws Exception {
		Map<String, Object> m = map("k", Integer.valueOf(3));
		// getProperty reads a Map by key and a bean through its getter.
		assertEquals(3, ObjectUtils.getProperty(m, "k"));
		Bean bean = new Bean();
		bean.setName("b");
		assertEquals("b", ObjectUtils.getProperty(bean, "name"));
		assertEquals(Integer.valueOf(5), ObjectUtils.convert("5", Integer.class));
		// A list of strings converts element by element to a primitive array.
		assertArrayEquals(new int[] { 1, 2 }, (int[]) ObjectUtils.convert(Arrays.asList("1", "2"), int[].class));
		assertArrayEquals(new int[] { 1, 2 }, (int[]) ObjectUtils.convertArray(new String[] { "1", "2" }, int[].class));
		// Each map in the list becomes a Bean with its properties set.
		List<?> beans = (List<?>) ObjectUtils.convertList(Arrays.asList(map("name", "l")), Bean.class);
		assertEquals("l", ((Bean) beans.get(0)).getName());
		// Serializes to bytes and back, giving a separate Bean with the same name.
		Bean copy = (Bean) ObjectUtils.parseObject(ObjectUtils.toByteArray(bean));
		assertEquals("b", copy.getName());
		assertEquals(Integer.valueOf(4), ConvertUtils.convert("4", Integer.class));
		assertEquals("b", PropertyUtils.getProperty(bean, "name"));
	}
}
