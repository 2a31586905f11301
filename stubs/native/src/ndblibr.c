/* Stand-in for the native Designmgr tool (ndblibr): prints the database it was given. */
#include "notes.h"

JNIEXPORT jstring JNICALL Java_com_quavilor_designer_designmgr_Designmgr_invoke(JNIEnv *env, jclass cls, jstring server, jstring path,
		jstring replica) {
	return tool_line(env, "ndblibr Designmgr", server, path, replica);
}
