/* Stand-in for the native Delta tool (ndbdiff): prints the database it was given. */
#include "notes.h"

JNIEXPORT jstring JNICALL Java_com_quavilor_designer_delta_Delta_invoke(JNIEnv *env, jclass cls, jstring server, jstring path,
		jstring replica) {
	return tool_line(env, "ndbdiff Delta", server, path, replica);
}
