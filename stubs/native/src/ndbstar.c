/* Stand-in for the native Configurator (ndbstar). */
#include "notes.h"

#include <stdio.h>

#define F(name) Java_com_quavilor_designer_configurator_Configurator_##name

JNIEXPORT jstring JNICALL F(invoke)(JNIEnv *env, jclass cls, jstring server, jstring path, jstring replica) {
	return tool_line(env, "ndbstar Configurator", server, path, replica);
}

JNIEXPORT jstring JNICALL F(invokeWithSelection)(JNIEnv *env, jclass cls, jstring server, jstring path, jstring replica,
		jintArray nids) {
	return tool_line(env, "ndbstar Configurator", server, path, replica);
}

JNIEXPORT jstring JNICALL F(invokeWithContext)(JNIEnv *env, jclass cls, jobject ctx) {
	return NULL;
}

JNIEXPORT jstring JNICALL F(getContextSettings)(JNIEnv *env, jclass cls, jobject ctx) {
	return NULL;
}

JNIEXPORT jstring JNICALL F(getNoteTypeName)(JNIEnv *env, jclass cls, jint type) {
	return NULL;
}
