/* Stand-in for the native Undo tool (ndbundo): prints the database it was given. */
#include "notes.h"

JNIEXPORT jstring JNICALL Java_com_quavilor_designer_undo_Undo_invoke(JNIEnv *env, jclass cls, jstring server, jstring path,
		jstring replica) {
	return tool_line(env, "ndbundo Undo", server, path, replica);
}
