/* Stand-in for the native Analyzer (ndbdean): walks the database's design notes with the monitor
 * and returns the database's Notes URL. */
#include "notes.h"

JNIEXPORT jstring JNICALL Java_com_quavilor_designer_analyzer_Analyzer_invoke(JNIEnv *env, jclass cls, jobject database,
		jobject monitor) {
	return walk_database(env, "ndbdean Analyzer", database, monitor, 0);
}
