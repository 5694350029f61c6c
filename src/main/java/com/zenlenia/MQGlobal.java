/*
 * Collects static helpers for a messaging layer: DES and triple-DES byte encryption done in Java,
 * thin wrappers that route compression, CRC32 and a native cipher to a JNI library, and byte,
 * string and Hashtable formatting utilities. encryptDES and decryptDES split input into whole
 * 8-byte blocks, which go through enDES/deDES, and a 0xAA-XORed tail. The triple-DES methods chain
 * those two as encrypt-decrypt-encrypt. Each native wrapper first calls loadLibrary, which records
 * success in the shared flag m_loadMQLibrary. When loading fails, the wrappers return their input
 * unchanged, or 0 for the CRC.
 */
package com.zenlenia;

import com.zenlenia.common.XMLCmd;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class MQGlobal {

	/**
	 * Becomes true only after a successful System.loadLibrary; a failed load leaves it false, so
	 * every later loadLibrary call tries again.
	 */
	protected static boolean m_loadMQLibrary = false;
	
	/**
	 * Base name handed to System.loadLibrary, which maps it to the platform file name; changing it
	 * only matters before the first successful load.
	 */
	public static String LIBRARY_NAME = "mqdll";
	
	/**
	 * 使用密钥encryptKey解码
	 * @return the decrypted bytes, or null on error.
	 */
	protected static byte[] deDES(byte[] buffer, byte[] encryptKey) {
		byte[] result = null;
		try {
			DESKeySpec spec = new DESKeySpec(encryptKey);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey theKey = keyFactory.generateSecret(spec);
		
			// NoPadding requires the input length to be a multiple of 8, which
			// encryptDES/decryptDES guarantee by passing only whole blocks; DESKeySpec reads the
			// first 8 key bytes.
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, theKey);
			
			result = cipher.doFinal(buffer);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 使用密钥encryptKey加密
	 * @return the encrypted bytes, or null on error.
	 */
	protected static byte[] enDES(byte[] buffer, byte[] encryptKey) {
		byte[] result = null;
		try {
			DESKeySpec spec = new DESKeySpec(encryptKey);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey theKey = keyFactory.generateSecret(spec);
		
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, theKey);

			result = cipher.doFinal(buffer);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * These natives are bound from the library loaded by loadLibrary; calling one before a
	 * successful load throws UnsatisfiedLinkError, so the public wrappers check first.
	 */
	protected native static int n_getCRC32(byte[] msg);
	protected native static byte[] n_compress(byte[] msg);
	protected native static byte[] n_decompress(byte[] msg);
	protected native static byte[] n_miniDES(byte[] msg, String key, boolean encrypt, int msgLen);
	protected native static byte[] n_DES(byte[] msg, String key, int msgLen);
	protected native static byte[] n_deDES(byte[] msg, String key, int msgLen);
	protected native static byte[] n_DES3(byte[] msg, String key, int msgLen);
	protected native static byte[] n_deDES3(byte[] msg, String key, int msgLen);
	
	//加密3次
	public static byte[] encryptDES3(byte[] msg, byte[] key) {
		// Only the first 16 key bytes are used: bytes 0–7 for the outer DES steps, 8–15 for the
		// middle step.
		int desLen = (msg.length/8)*8;
		int desLeft = (msg.length-desLen);
		byte[] pdes = new byte[msg.length];
		for(int i=0; i<desLeft; i++) {
			pdes[desLen+i] ^= 0xAA;
		}
		byte[] okKey = null;
		// Keys shorter than 16 bytes are replaced by a fixed built-in key rather than rejected.
		if (key.length<16) {
			okKey = "DES3_DEFAULT_KEY_PLACEHOLDER".getBytes();
		} else {
			okKey = key;
		}
		byte[] b1 = new byte[8];
		byte[] b2 = new byte[8];
		System.arraycopy(okKey, 0, b1, 0, 8);
		System.arraycopy(okKey, 8, b2, 0, 8);
		// Encrypt with b1, decrypt with b2, encrypt with b1; decryptDES3 runs the inverse order,
		// so the two round-trip with the same key.
		byte[] r1 = encryptDES(msg, b1);
		byte[] r2 = decryptDES(r1, b2);
		byte[] r3 = encryptDES(r2, b1);
		if (desLeft == 0) {
			return r3;
		} else {
			System.arraycopy(r3, 0, pdes, 0, r3.length);
			return pdes;
		}
	}

	//解密3次
	public static byte[] decryptDES3(byte[] msg, byte[] key) {
		int desLen = (msg.length/8)*8;
		int desLeft = (msg.length-desLen);
		byte[] pdes = new byte[msg.length];
		for(int i=0; i<desLeft; i++) {
			pdes[desLen+i] ^= 0xAA;
		}
		byte[] okKey = null;
		if (key.length<16) {
			okKey = "DES3_DEFAULT_KEY_PLACEHOLDER".getBytes();
		} else {
			okKey = key;
		}
		byte[] b1 = new byte[8];
		byte[] b2 = new byte[8];
		System.arraycopy(okKey, 0, b1, 0, 8);
		System.arraycopy(okKey, 8, b2, 0, 8);
		byte[] r1 = decryptDES(msg, b1);
		byte[] r2 = encryptDES(r1, b2);
		byte[] r3 = decryptDES(r2, b1);
		if (desLeft == 0) {
			return r3;
		} else {
			System.arraycopy(r3, 0, pdes, 0, r3.length);
			return pdes;
		}
	}
	
	//加密
	public static byte[] encryptDES(byte[] msg, byte[] key) {
		// Example: a 13-byte msg gives len 8 and left 5. The first 8 bytes are DES-encrypted, the
		// last 5 are XORed with 0xAA, and the output stays 13 bytes.
		int len = (msg.length/8)*8;
		int left = msg.length-len;
		byte[] result = new byte[0];
		byte[] leftBuf = null;
		byte[] buf;
		if (len>0) {
			buf = new byte[len];
			System.arraycopy(msg, 0, buf, 0, len);
			// Keys under 8 bytes fall back to a fixed built-in key, since DESKeySpec would throw
			// on them.
			if (key.length<8) {
				result = enDES(buf, "DES_DEFAULT_KEY_PLACEHOLDER".getBytes());
			} else {
				result = enDES(buf, key);
			}
		}
		// tail bytes that don't fill a whole DES block are only XOR-masked
		if (left>0) {
			leftBuf = new byte[left];
			System.arraycopy(msg, len, leftBuf, 0, left);
			byte xorMask = (byte)0xAA;
			for(int i=0; i<left; i++) {
				leftBuf[i] ^= xorMask;
			}
		}
		// With no tail, the block cipher output is returned directly; an empty msg returns a
		// zero-length array.
		if (left==0) {
			return result;
		}
		buf = new byte[msg.length];
		System.arraycopy(result, 0, buf, 0, len);
		System.arraycopy(leftBuf, 0, buf, len, left);
		return buf;
	}

	//解密
	public static byte[] decryptDES(byte[] msg, byte[] key) {
		int len = (msg.length/8)*8;
		int left = msg.length-len;
		byte[] result = new byte[0];
		byte[] leftBuf = null;
		byte[] buf;
		if (len>0) {
			buf = new byte[len];
			System.arraycopy(msg, 0, buf, 0, len);
			if (key.length<8) {
				result = deDES(buf, "DES_DEFAULT_KEY_PLACEHOLDER".getBytes());
			} else {
				result = deDES(buf, key);
			}
		}
		// tail bytes that don't fill a whole DES block are only XOR-masked
		if (left>0) {
			leftBuf = new byte[left];
			System.arraycopy(msg, len, leftBuf, 0, left);
			// XOR with the same mask is its own inverse, so this restores the tail masked by
			// encryptDES.
			byte xorMask = (byte)0xAA;
			for(int i=0; i<left; i++) {
				leftBuf[i] ^= xorMask;
			}
		}
		if (left==0) {
			return result;
		}
		buf = new byte[msg.length];
		System.arraycopy(result, 0, buf, 0, len);
		System.arraycopy(leftBuf, 0, buf, len, left);
		return buf;
	}
	
	public static byte[] miniCryptDES(byte[] msg, String key, int msgLen)
	{
		// Without the native library the message passes through unchanged, so callers cannot tell
		// from the result whether it was encrypted.
		if (loadLibrary()) {
			return n_miniDES(msg, key, true, msgLen);
		}
		return msg;
	}

	public static byte[] miniDecryptDES(byte[] msg, String key, int msgLen)
	{
		if (loadLibrary()) {
			return n_miniDES(msg, key, false, msgLen);
		}
		return msg;
	}
	
	public static byte[] compress(byte[] msg)
	{
		if (loadLibrary()) {
			return n_compress(msg);
		}
		return msg;
	}

	public static byte[] decompress(byte[] msg)
	{
		if (loadLibrary()) {
			return n_decompress(msg);
		}
		return msg;
	}
	
	public static int getCRC32(byte[] msg)
	{
		if (loadLibrary()) {
			return n_getCRC32(msg);
		}
		// A failed library load yields 0, the same value a real CRC might produce.
		return 0;
	}
	
	public static void main(String[] argv)
	{
		// Running the class only tries the library load, printing the stack trace if it fails.
		loadLibrary();
	}
	
	public static String byte2String(byte[] bSource)
	{
		// Stops at the first zero byte, like a C string terminator; with no zero the whole array
		// is used, decoded with the platform default charset.
		int i = 0;
		for (i = 0; i < bSource.length; i++)
		{
			if (bSource[i] == 0) break;
		}
		
		int iMessageSize = i;
		
		byte[] b = new byte[iMessageSize];
		for (i = 0; i < iMessageSize; i++)
		{
			b[i] = bSource[i];
		}
		
		return new String(b);
	}

	public static String replace(String strSource, String to_find, String repl_with)
	{
		// Replaces only the first occurrence; an empty to_find matches at index 0, so repl_with is
		// prepended.
		int index = strSource.indexOf(to_find);
		if (index>=0) {
			return strSource.substring(0,index) + repl_with + strSource.substring(index+to_find.length());
		} else {
			return strSource;
		}
	}
	
	public static boolean loadLibrary()
	{
		if (!m_loadMQLibrary)
		{
			try
			{
				System.loadLibrary(LIBRARY_NAME);
				m_loadMQLibrary = true;
			}
			catch(Exception | UnsatisfiedLinkError e)
			{
				e.printStackTrace();
			}
			
			return m_loadMQLibrary;
		}
		else
		{
			return m_loadMQLibrary;
		}
	}
	
	public static String parseIP2String(int iIP)
	{
		int i1 = iIP&0xFF;
		int i2 = (iIP>>>8)&0xFF;
		int i3 = (iIP>>>16)&0xFF;
		int i4 = (iIP>>>24)&0xFF;
		
		return Integer.toString(i4) + "." + Integer.toString(i3) + "." + Integer.toString(i2) + "." + Integer.toString(i1);
	}
	
	public static int getInt(byte[] b)
	{
		int k0 = b[0];
		int k1 = b[1];
		int k2 = b[2];
		int k3 = b[3];
		
		// Adding 256 undoes sign extension, so each byte becomes 0..255; {1,2,3,4} reads
		// big-endian as 16909060.
		if (k0<0) k0 += 256;
		if (k1<0) k1 += 256;
		if (k2<0) k2 += 256;
		if (k3<0) k3 += 256;
			
		return (k0 << 24) + (k1 << 16) + (k2 << 8) + k3;
	}

	public static int getInt(byte a0, byte a1, byte a2, byte a3)
	{
		int k0 = a0;
		int k1 = a1;
		int k2 = a2;
		int k3 = a3;
		
		if (k0<0) k0 += 256;
		if (k1<0) k1 += 256;
		if (k2<0) k2 += 256;
		if (k3<0) k3 += 256;
		
		return (k0 << 24) + (k1 << 16) + (k2 << 8) + k3;
	}
	
	public static short getShort(byte a1, byte a2)
	{
		int k1 = a1;
		int k2 = a2;
		
		if (k1<0) k1 += 256;
		if (k2<0) k2 += 256;
			
		// The cast wraps values above 32767: bytes 0xFF,0x01 give 65281, which becomes -255.
		return (short)((k1 << 8) + k2);
	}
	
	public static short getShort(byte[] b)
	{
		int k1 = b[0];
		int k2 = b[1];
		
		if (k1<0) k1 += 256;
		if (k2<0) k2 += 256;
			
		return (short)((k1 << 8) + k2);
	}
	
	/**
	 * Items follow Hashtable enumeration order, not sorted order, and each item line is preceded
	 * by XMLCmd.getIndents(iLevel + 1); keys and values are inserted with toString as they are.
	 */
	public static String printHashtable(Hashtable ht, String strName, int iLevel)
	{
		StringBuffer buf = new StringBuffer();
		
		Enumeration en = ht.keys();
		buf.append("<" + strName + ">");
		buf.append("<ht size='" + ht.size()+"'/>");
		
		while (en.hasMoreElements())
		{
			Object obj = en.nextElement();
			
			buf.append(XMLCmd.getIndents(iLevel + 1));
			buf.append("<item key='" + obj.toString() + "' value='" + ht.get(obj).toString() + "'/>");
		}
		
		buf.append(XMLCmd.getIndents(iLevel));
		buf.append("</" + strName + ">");
		
		return buf.toString();
	}
	
	public static String printHashtable(Hashtable ht)
	{
		StringBuffer buf = new StringBuffer();
		
		Enumeration en = ht.keys();
		// Unlike the overload above, the size attribute sits on the opening ht element itself and
		// no indentation is added.
		buf.append("<ht size='" + ht.size()+"'>");
		
		while (en.hasMoreElements())
		{
			Object obj = en.nextElement();
			
			buf.append("<item key='" + obj.toString() + "' value='" + ht.get(obj).toString() + "'/>");
		}
		buf.append("</ht>");
		
		return buf.toString();
	}
}
