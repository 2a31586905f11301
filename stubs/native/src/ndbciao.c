/* Stand-in for the native CIAO! library (ndbciao). */
#include "notes.h"

#define C(name) Java_com_quavilor_designer_ciao_Ciao_##name
#define G(name) Java_com_quavilor_designer_ciao_CiaoGui_##name
#define D(name) Java_com_quavilor_designer_ciao_dialogs_CommentDialogInfo_##name

JNIEXPORT void JNICALL C(initIDs)(JNIEnv *env, jclass cls) {}
JNIEXPORT jboolean JNICALL C(isManaged)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT void JNICALL C(prepareNative)(JNIEnv *env, jobject self, jstring server, jstring db) {}
JNIEXPORT void JNICALL C(refreshState)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL C(releaseNative)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL C(getNoteStatusInternal)(JNIEnv *env, jobject self, jint nid, jobject status) {}
JNIEXPORT jboolean JNICALL C(getNoteIsWatchedInternal)(JNIEnv *env, jobject self, jint nid, jobject status) { return JNI_FALSE; }
JNIEXPORT void JNICALL C(checkInInternal)(JNIEnv *env, jobject self, jintArray nids) {}
JNIEXPORT void JNICALL C(deleteinternal)(JNIEnv *env, jobject self, jintArray nids) {}
JNIEXPORT void JNICALL C(checkOutInternal)(JNIEnv *env, jobject self, jintArray nids) {}
JNIEXPORT void JNICALL C(undoCheckOutInternal)(JNIEnv *env, jobject self, jintArray nids) {}

JNIEXPORT jstring JNICALL G(invoke)(JNIEnv *env, jclass cls, jstring server, jstring db, jstring replica, jint nid) { return NULL; }
JNIEXPORT jboolean JNICALL G(prepare)(JNIEnv *env, jclass cls) { return JNI_FALSE; }

JNIEXPORT void JNICALL D(initIDs)(JNIEnv *env, jclass cls) {}
JNIEXPORT jstring JNICALL D(getComment)(JNIEnv *env, jobject self) { return NULL; }
JNIEXPORT void JNICALL D(setComment)(JNIEnv *env, jobject self, jstring comment) {}
JNIEXPORT jboolean JNICALL D(shouldShowKeepOut)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL D(getKeepOut)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT void JNICALL D(setKeepOut)(JNIEnv *env, jobject self, jboolean keep) {}
JNIEXPORT jstring JNICALL D(getTitle)(JNIEnv *env, jobject self) { return NULL; }
JNIEXPORT jstring JNICALL D(getSubTitle)(JNIEnv *env, jobject self) { return NULL; }
JNIEXPORT jboolean JNICALL D(shouldShowUseCheckoutComment)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL D(getUseCheckoutComment)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT void JNICALL D(setUseCheckoutComment)(JNIEnv *env, jobject self, jboolean use) {}
JNIEXPORT jboolean JNICALL D(isCommentMandatory)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL D(isCommentReadOnly)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL D(shouldShowIssueList)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jstring JNICALL D(getIssueDbTitle)(JNIEnv *env, jobject self) { return NULL; }
JNIEXPORT void JNICALL D(populateAllIssues)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL D(populateSelectedIssues)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL D(clearSelectedIssues)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL D(addSelectedIssue)(JNIEnv *env, jobject self, jstring number, jstring description, jint nid) {}
JNIEXPORT jboolean JNICALL D(validate)(JNIEnv *env, jobject self) { return JNI_TRUE; }
