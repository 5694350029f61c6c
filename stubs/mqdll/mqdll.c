/*
 * Stand-in for the native library mqdll that com.zenlenia.MQGlobal loads; the real one is not
 * here. It holds only the four natives that MQGlobal calls: CRC32 and compression are handed on
 * to zlib; n_decompress undoes n_compress. The real mini-DES algorithm is not known: n_miniDES is
 * a plain keyed transform of the first msgLen bytes (each byte plus, or on decrypt minus, a key
 * byte), which its decrypt call undoes. It is no cipher.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <zlib.h>

static jbyteArray newArray(JNIEnv *env, const void *data, jsize len)
{
	jbyteArray result = (*env)->NewByteArray(env, len);
	if (result != NULL)
		(*env)->SetByteArrayRegion(env, result, 0, len, (const jbyte *) data);
	return result;
}

JNIEXPORT jint JNICALL Java_com_zenlenia_MQGlobal_n_1getCRC32(JNIEnv *env, jclass cls, jbyteArray msg)
{
	jsize len = (*env)->GetArrayLength(env, msg);
	jbyte *data = (*env)->GetByteArrayElements(env, msg, NULL);
	jint crc = (jint) crc32(crc32(0L, Z_NULL, 0), (const Bytef *) data, (uInt) len);
	(*env)->ReleaseByteArrayElements(env, msg, data, JNI_ABORT);
	return crc;
}

JNIEXPORT jbyteArray JNICALL Java_com_zenlenia_MQGlobal_n_1compress(JNIEnv *env, jclass cls, jbyteArray msg)
{
	jsize len = (*env)->GetArrayLength(env, msg);
	jbyte *data = (*env)->GetByteArrayElements(env, msg, NULL);
	uLongf outLen = compressBound((uLong) len);
	Bytef *out = malloc(outLen);
	jbyteArray result = NULL;
	if (out != NULL && compress2(out, &outLen, (const Bytef *) data, (uLong) len, Z_BEST_COMPRESSION) == Z_OK)
		result = newArray(env, out, (jsize) outLen);
	free(out);
	(*env)->ReleaseByteArrayElements(env, msg, data, JNI_ABORT);
	return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_zenlenia_MQGlobal_n_1decompress(JNIEnv *env, jclass cls, jbyteArray msg)
{
	jsize len = (*env)->GetArrayLength(env, msg);
	jbyte *data = (*env)->GetByteArrayElements(env, msg, NULL);
	uLongf size = 4 * (uLongf) len + 64;
	jbyteArray result = NULL;
	for (;;) {
		uLongf outLen = size;
		Bytef *out = malloc(size);
		int rc = out == NULL ? Z_MEM_ERROR : uncompress(out, &outLen, (const Bytef *) data, (uLong) len);
		if (rc == Z_OK)
			result = newArray(env, out, (jsize) outLen);
		free(out);
		if (rc != Z_BUF_ERROR)
			break;
		size *= 2;
	}
	(*env)->ReleaseByteArrayElements(env, msg, data, JNI_ABORT);
	return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_zenlenia_MQGlobal_n_1miniDES(JNIEnv *env, jclass cls, jbyteArray msg,
		jstring key, jboolean encrypt, jint msgLen)
{
	jsize len = (*env)->GetArrayLength(env, msg);
	jbyte *data = malloc(len > 0 ? len : 1);
	const char *k = (*env)->GetStringUTFChars(env, key, NULL);
	size_t keyLen = strlen(k);
	jbyteArray result;
	jsize i;
	(*env)->GetByteArrayRegion(env, msg, 0, len, data);
	for (i = 0; keyLen > 0 && i < len && i < msgLen; i++)
		data[i] = (jbyte) (encrypt ? data[i] + k[i % keyLen] : data[i] - k[i % keyLen]);
	result = newArray(env, data, len);
	(*env)->ReleaseStringUTFChars(env, key, k);
	free(data);
	return result;
}
