/*
 * Exercises MQGlobal's native-backed helpers: library loading, CRC, compression and DES. They are
 * called both directly and end to end through a StubMQServer queue. The queue test puts each body
 * with a different mix of CRC, compression and encryption flags and gets it straight back, so a
 * broken encoding shows up as a wrong body or a CRC error. One test changes MQGlobal's static
 * library fields and restores them in finally, so later tests see the saved values again.
 */
package com.zenlenia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import javax.jms.JMSException;

import mqserver.StubMQServer;

import org.junit.Test;

/** The jobs of the native library mqdll (the stand-in from stubs/mqdll), and the DES rules. */
public class NativeTest extends StubTestCase {

	@Test
	public void globalMainLoadsTheLibrary() throws Exception {
		// Empty output from MQGlobal's main counts as a successful load.
		assertEquals("", run(MQGlobal.class));
	}

	@Test
	public void crcCompressedAndMiniDesBodiesComeBack() throws Exception {
		StubMQServer server = start(new StubMQServer("root", "secret", "reqQ1"));
		try {
			MQQueue queue = open(login(server, "secret"), "reqQ1");
			// Round 1 sets only CRC, 2 only compression, 3 only DES, and 4 sets all three.
			for (int i = 1; i <= 4; i++) {
				MQMessage msg = message("body " + i + " body body body body body");
				msg.set_m_iCRCFlag(i == 1 || i == 4 ? 1 : 0);
				msg.set_m_iCompressType(i == 2 || i == 4 ? MQMessage.MQ_MESSAGE_COMPRESS_Z : MQMessage.MQ_MESSAGE_COMPRESS_NO);
				msg.set_m_iEncryptType(i == 3 || i == 4 ? MQMessage.MQ_MESSAGE_CRYPT_DES : MQMessage.MQ_MESSAGE_CRYPT_NO);
				queue.put(msg);
				MQMessage got = new MQMessage();
				// A wait of 0 still finds the message, because the queue holds only the one just
				// put.
				queue.get(got, 0);
				assertEquals("body " + i + " body body body body body", got.getMsgByString());
			}
			MQMessage msg = message("a body whose CRC is wrong");
			// The CRC is overwritten with a value not computed from the body, so the get must fail
			// with a message starting with E3092MsgCRC.
			msg.set_m_iCRC(12345);
			queue.put(msg);
			try {
				queue.get(new MQMessage(), 0);
				fail();
			} catch (JMSException ex) {
				assertTrue(ex.getMessage().startsWith(MQCode.E3092MsgCRC));
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void withoutTheLibraryBodiesStayAsTheyAre() {
		String strName = MQGlobal.LIBRARY_NAME;
		boolean bLoaded = MQGlobal.m_loadMQLibrary;
		// An unloadable library name plus a cleared loaded flag make compress return the very same
		// array and getCRC32 return 0.
		MQGlobal.LIBRARY_NAME = "noSuchLibrary";
		MQGlobal.m_loadMQLibrary = false;
		try {
			byte[] body = "no library".getBytes();
			assertSame(body, MQGlobal.compress(body));
			assertEquals(0, MQGlobal.getCRC32(body));
		} finally {
			MQGlobal.LIBRARY_NAME = strName;
			MQGlobal.m_loadMQLibrary = bLoaded;
		}
	}

	@Test
	public void compressShrinksARepetitiveBody() {
		byte[] body = new byte[10240];
		for (int i = 0; i < body.length; i++)
			body[i] = (byte) ('a' + i % 7);
		byte[] compressed = MQGlobal.compress(body);
		// 10240 bytes cycling through seven letters must shrink below 10240 / 20 = 512 bytes and
		// decompress back exactly.
		assertTrue(compressed.length < body.length / 20);
		assertArrayEquals(body, MQGlobal.decompress(compressed));
	}

	@Test
	public void desBodiesOfUnevenLengthsComeBack() {
		byte[] key = "sixteen byte key".getBytes();
		for (int iLength : new int[] { 5, 13 }) {
			// Lengths 5 and 13 are not multiples of the 8-byte DES block, yet single-DES output
			// must keep the input length and still differ from the input.
			byte[] body = Arrays.copyOf("thirteen byte".getBytes(), iLength);
			byte[] des = MQGlobal.encryptDES(body, key);
			byte[] des3 = MQGlobal.encryptDES3(body, key);
			assertEquals(iLength, des.length);
			assertFalse(Arrays.equals(body, des));
			assertArrayEquals(body, MQGlobal.decryptDES(des, key));
			assertArrayEquals(body, MQGlobal.decryptDES3(des3, key));
		}
	}
}
