package com.torritro.ishare.eip.admin.starter.cache.ehcache;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class EhcacheUtilsTest {

	@Test
	void demoPrintsEntryThenNull() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			EhcacheUtils.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		List<String> lines = Arrays.asList(out.toString("UTF-8").split("\\R"));
		assertEquals(1, lines.stream().filter(l -> l.startsWith("Stu{id=1,")).count());
		assertTrue(lines.indexOf("null") > lines.indexOf("put"));
	}
}
