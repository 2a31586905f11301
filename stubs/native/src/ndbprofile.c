/* Stand-in for the native Profiler tool (ndbprofile): prints the database it was given. */
#include "notes.h"

JNIEXPORT jstring JNICALL Java_com_quavilor_designer_profiler_Profiler_invoke(JNIEnv *env, jclass cls, jstring server, jstring path,
		jstring replica) {
	return tool_line(env, "ndbprofile Profiler", server, path, replica);
}
