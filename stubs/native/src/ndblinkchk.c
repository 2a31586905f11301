/* Stand-in for the native Validator (ndblinkchk): walks the database's design notes with the
 * monitor, stopping when it is cancelled, and returns the database's Notes URL. */
#include "notes.h"

JNIEXPORT jstring JNICALL Java_com_quavilor_designer_validator_Validator_invoke(JNIEnv *env, jclass cls, jobject database,
		jobject monitor) {
	return walk_database(env, "ndblinkchk Validator", database, monitor, 1);
}
