package com.zenlenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import mqserver.StubMQServer;

import org.junit.Test;

/** MQPools with the shipped mqserver.properties: one pool on reqQ1 at localhost:9900, 1 to 2 queues. */
public class PoolsTest extends StubTestCase {

	@Test
	public void poolsMainReadsTheBundle() throws Exception {
		assertEquals("", run(MQPools.class));
	}

	@Test
	public void poolGrowsToItsMaximumWaitsAndTakesQueuesBack() throws Exception {
		StubMQServer server = new StubMQServer("root", "secret", "reqQ1");
		server.start(9900);
		try {
			MQPools pools = MQPools.getHandle();
			MQQueue first = pools.getConnection("reqQ1");
			first.put(message("pooled"));
			MQMessage msg = new MQMessage();
			first.get(msg, 0);
			assertEquals("pooled", msg.getMsgByString());
			MQQueue second = pools.getConnection("reqQ1");
			assertNotSame(first, second);
			long lStart = System.currentTimeMillis();
			assertNull(pools.getConnection("reqQ1"));
			assertTrue(System.currentTimeMillis() - lStart >= 900);
			assertTrue(pools.closeConnection("reqQ1", first));
			assertSame(first, pools.getConnection("reqQ1"));
		} finally {
			server.stop();
		}
	}
}
