/*
 * Tests SJson writing objects to JSON, with an optional set of field names left out, and reading
 * them back.
 */
package com.fenritia.slibrary;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.annotation.JsonFilter;

class SJsonTest
{
	/**
	 * The filter id "filters" lets getStringFromObject drop named fields such as secret.
	 */
	@JsonFilter("filters")
	public static class Item
	{
		public String name;
		public int qty;
		public String secret;
	}

	@Test
	void writesAndReadsJson() throws Exception
	{
		Item item = new Item();
		item.name = "a";
		item.qty = 2;
		item.secret = "s";
		SJson json = SJson.get();
		assertEquals("{\"name\":\"a\",\"qty\":2,\"secret\":\"s\"}", json.getStringFromObject(item));
		assertEquals("{\"name\":\"a\",\"qty\":2}", json.getStringFromObject(item, Set.of("secret")));
		assertEquals("{}", json.getStringFromObject(new Object()));

		// The unknown "extra" property is ignored rather than failing, and the missing secret
		// stays null.
		Item back = json.getObjectFromText("{\"name\":\"b\",\"qty\":3,\"extra\":1}", Item.class);
		assertEquals("b", back.name);
		assertEquals(3, back.qty);
		assertNull(back.secret);
		assertThrows(Exception.class, () -> json.getObjectFromText("{bad", Item.class));
	}
}
