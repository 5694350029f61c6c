/*
 * Covers code that runs without a server: the timing program, MQXMLParser's main and lookups, and
 * MQCode's error descriptions. Parser lookups take a space-separated element path and read
 * attributes or CDATA from that element. Each parse replaces the document the lookups see.
 */
package com.zenlenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenlenia.common.MQXMLParser;

import java.util.Vector;

import org.junit.Test;

public class ServerFreeTest extends StubTestCase {

	@Test
	public void testProgramPrintsTwoTimings() throws Exception {
		// Exactly two lines are expected, each a colon followed by digits.
		assertTrue(run(com.zenlenia.test.Test.class).matches(":\\d+\\R:\\d+\\R"));
	}

	@Test
	public void parserMainPrintsItsTwoFragments() throws Exception {
		String strOut = run(MQXMLParser.class);
		assertTrue(strOut.contains("<TMPlus>ss<commands><command name='1degrade2BDMS' name1='2degrade2BDMS'>ddd</command></commands></TMPlus>"));
		assertTrue(strOut.contains("<TMPlus>aa<commands><command name='queryClientID'></command></commands></TMPlus>"));
	}

	@Test
	public void errorDescriptionNamesTheConstant() {
		assertEquals("E3001QueueNotExist", MQCode.getMQErrDescription("3001"));
	}

	@Test
	public void errorDescriptionsOfUnknownAndMalformedCodes() {
		// A number with no constant gives "system error: " plus the input, and "03011" still finds
		// E3011QueueGetTimeOut. Non-numeric and null input give "getMQErrDescription error:"
		// followed by the input.
		assertEquals("system error: 3022", MQCode.getMQErrDescription("3022"));
		assertEquals("E3011QueueGetTimeOut", MQCode.getMQErrDescription("03011"));
		assertEquals("getMQErrDescription error:abc", MQCode.getMQErrDescription("abc"));
		assertEquals("getMQErrDescription error:null", MQCode.getMQErrDescription((String) null));
	}

	/**
	 * The timeout fails the test if a parse or lookup does not end within 10 seconds.
	 */
	@Test(timeout = 10000)
	public void parserLooksUpAttributesWithinTheirElement() {
		MQXMLParser parser = new MQXMLParser();
		parser.parse("<MQServer><return name1='x' name='openQueue'><param name='error' value='3001'/>"
				+ "<other value='9'/></return></MQServer>");
		assertEquals("openQueue", parser.getAttributeValue("MQServer return", "name"));
		assertEquals("3001", parser.getAttributeValue("MQServer return param", "value"));
		assertEquals(3001, parser.getAttributeValueInt("MQServer return param", "value"));
		// A missing attribute reads as 0 through getAttributeValueInt.
		assertEquals(0, parser.getAttributeValueInt("MQServer return param", "code"));
		// Paths must match the exact nesting. "other" lacks a name attribute even though its
		// parent return has one, and no element "returns" exists in this document.
		assertFalse(parser.hasAttribute("MQServer return other", "name"));
		assertFalse(parser.hasAttribute("MQServer returns return", "error"));
		// Without a CDATA section getCDATA returns null; after the next parse it returns the
		// section's raw text "<queues/>".
		assertNull(parser.getCDATA());
		parser.parse("<MQServer><returns><return name='monitor'><![CDATA[<queues/>]]></return></returns></MQServer>");
		assertEquals("<queues/>", parser.getCDATA());
		parser.parse("<a><b x='1'/><b></b></a>");
		// Of two b elements, the attribute is found on the first, which has it.
		assertEquals("1", parser.getAttributeValue("a b", "x"));
		parser.parse("<a><b/><c></c></a>");
		// a has the two children b and c, so getElements returns 2.
		assertEquals(2, parser.getElements("a", new Vector()));
	}
}
