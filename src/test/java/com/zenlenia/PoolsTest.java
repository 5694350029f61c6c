/*
 * Drives the shared MQPools from getHandle against a StubMQServer on port 9900 holding reqQ1.
 * Three threads ask for a connection at once, so the pool reaches its maximum and one request
 * returns null. A queue handed back through closeConnection must then be handed out again as the
 * same object.
 */
package com.zenlenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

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
		// The port is fixed at 9900 rather than random because the pool takes host and port from
		// the properties bundle.
		server.start(9900);
		try {
			final MQPools pools = MQPools.getHandle();
			// three at once: the pool grows to its two queues, the third waits a second for nothing
			ExecutorService executor = Executors.newFixedThreadPool(3);
			List<Future<MQQueue>> gets = new ArrayList<Future<MQQueue>>();
			long lStart = System.currentTimeMillis();
			for (int i = 0; i < 3; i++)
				gets.add(executor.submit(() -> pools.getConnection("reqQ1")));
			Set<MQQueue> queues = new HashSet<MQQueue>();
			for (Future<MQQueue> got : gets)
				queues.add(got.get());
			// At least 900 ms must pass, which shows the third request waited before giving up.
			assertTrue(System.currentTimeMillis() - lStart >= 900);
			executor.shutdown();
			// Three set entries mean two distinct queues plus null for the request that got
			// nothing.
			assertEquals(3, queues.size());
			assertTrue(queues.remove(null));
			MQQueue first = queues.iterator().next();
			first.put(message("pooled"));
			MQMessage msg = new MQMessage();
			first.get(msg, 0);
			assertEquals("pooled", msg.getMsgByString());
			assertTrue(pools.closeConnection("reqQ1", first));
			// After closeConnection returns true, the next getConnection yields the identical
			// instance.
			assertSame(first, pools.getConnection("reqQ1"));
		} finally {
			server.stop();
		}
	}
}
