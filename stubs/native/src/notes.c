/* Shared helpers of the native tool stand-ins; see notes.h. */
#include "notes.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

void jstr(JNIEnv *env, jstring s, char *buf, size_t size) {
	buf[0] = 0;
	if (NULL == s)
		return;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

static void trim(char *s) {
	size_t n = strlen(s);
	while (n > 0 && (s[n - 1] == '\n' || s[n - 1] == '\r' || s[n - 1] == ' ' || s[n - 1] == '\t'))
		s[--n] = 0;
}

int read_key(const char *file, const char *key, char *buf, size_t size) {
	FILE *f = fopen(file, "r");
	char line[NOTES_PATH];
	size_t klen = strlen(key);
	if (NULL == f)
		return -1;
	while (fgets(line, sizeof line, f)) {
		trim(line);
		if (0 == strncasecmp(line, key, klen) && '=' == line[klen]) {
			snprintf(buf, size, "%s", line + klen + 1);
			fclose(f);
			return 0;
		}
	}
	fclose(f);
	return -1;
}

static int find_notes_ini(JNIEnv *env, char *buf, size_t size) {
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring name = (*env)->NewStringUTF(env, "java.library.path");
	jstring value = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, name);
	char path[8 * NOTES_PATH];
	jstr(env, value, path, sizeof path);
	for (char *dir = strtok(path, ":"); NULL != dir; dir = strtok(NULL, ":")) {
		snprintf(buf, size, "%s/notes.ini", dir);
		FILE *f = fopen(buf, "r");
		if (NULL != f) {
			fclose(f);
			return 0;
		}
	}
	return -1;
}

int notes_ini(JNIEnv *env, const char *key, char *buf, size_t size) {
	char ini[NOTES_PATH];
	buf[0] = 0;
	if (0 != find_notes_ini(env, ini, sizeof ini))
		return -1;
	return read_key(ini, key, buf, size);
}

int db_dir(JNIEnv *env, const char *dbpath, char *buf, size_t size) {
	char data[NOTES_PATH];
	if ('/' == dbpath[0]) {
		snprintf(buf, size, "%s", dbpath);
		return 0;
	}
	if (0 != notes_ini(env, "Directory", data, sizeof data))
		return -1;
	snprintf(buf, size, "%s/%s", data, dbpath);
	return 0;
}

int read_notes(const char *dir, design_note **notes) {
	char file[NOTES_PATH + 16], line[NOTES_PATH + 64];
	int count = 0, cap = 16;
	snprintf(file, sizeof file, "%s/notes.txt", dir);
	*notes = malloc(cap * sizeof(design_note));
	FILE *f = fopen(file, "r");
	if (NULL == f)
		return 0;
	while (fgets(line, sizeof line, f)) {
		design_note n;
		int used = 0;
		trim(line);
		if (2 != sscanf(line, "%d %d %n", &n.nid, &n.type, &used) || 0 == used || 0 == line[used])
			continue;
		snprintf(n.path, sizeof n.path, "%s", line + used);
		if (count == cap)
			*notes = realloc(*notes, (cap *= 2) * sizeof(design_note));
		(*notes)[count++] = n;
	}
	fclose(f);
	return count;
}

void jprintln(JNIEnv *env, const char *line) {
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jfieldID outId = (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, sys, outId);
	jclass ps = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, ps, "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

void monitor_call(JNIEnv *env, jobject monitor, const char *method, const char *name, int n) {
	if (NULL == monitor)
		return;
	jclass cls = (*env)->GetObjectClass(env, monitor);
	if (0 == strcmp(method, "beginTask")) {
		jmethodID m = (*env)->GetMethodID(env, cls, "beginTask", "(Ljava/lang/String;I)V");
		(*env)->CallVoidMethod(env, monitor, m, (*env)->NewStringUTF(env, name), n);
	} else if (0 == strcmp(method, "worked")) {
		jmethodID m = (*env)->GetMethodID(env, cls, "worked", "(I)V");
		(*env)->CallVoidMethod(env, monitor, m, n);
	} else if (0 == strcmp(method, "subTask")) {
		jmethodID m = (*env)->GetMethodID(env, cls, "subTask", "(Ljava/lang/String;)V");
		(*env)->CallVoidMethod(env, monitor, m, (*env)->NewStringUTF(env, name));
	} else {
		jmethodID m = (*env)->GetMethodID(env, cls, "done", "()V");
		(*env)->CallVoidMethod(env, monitor, m);
	}
}

int monitor_canceled(JNIEnv *env, jobject monitor) {
	if (NULL == monitor)
		return 0;
	jclass cls = (*env)->GetObjectClass(env, monitor);
	jmethodID m = (*env)->GetMethodID(env, cls, "isCanceled", "()Z");
	return JNI_TRUE == (*env)->CallBooleanMethod(env, monitor, m);
}

jstring notes_url(JNIEnv *env, const char *server, const char *path) {
	char url[2 * NOTES_PATH];
	snprintf(url, sizeof url, "notes://%s/%s", server, path);
	return (*env)->NewStringUTF(env, url);
}

void jcall_string(JNIEnv *env, jobject obj, const char *method, char *buf, size_t size) {
	jclass cls = (*env)->GetObjectClass(env, obj);
	jmethodID m = (*env)->GetMethodID(env, cls, method, "()Ljava/lang/String;");
	jstr(env, (jstring)(*env)->CallObjectMethod(env, obj, m), buf, size);
}

jstring tool_line(JNIEnv *env, const char *tool, jstring server, jstring path, jstring replica) {
	char s[NOTES_PATH], p[NOTES_PATH], r[64], line[3 * NOTES_PATH];
	jstr(env, server, s, sizeof s);
	jstr(env, path, p, sizeof p);
	jstr(env, replica, r, sizeof r);
	snprintf(line, sizeof line, "%s: server=%s path=%s replica=%s", tool, s, p, r);
	jprintln(env, line);
	return (*env)->NewStringUTF(env, line);
}

jstring walk_database(JNIEnv *env, const char *tool, jobject database, jobject monitor, int cancelable) {
	char server[NOTES_PATH], path[NOTES_PATH], replica[64], dir[NOTES_PATH], title[NOTES_PATH], task[2 * NOTES_PATH];
	char line[4 * NOTES_PATH], file[NOTES_PATH + 32];
	design_note *notes = NULL;
	int walked = 0, canceled = 0;
	jclass cls = (*env)->GetObjectClass(env, database);
	int note = (*env)->CallIntMethod(env, database, (*env)->GetMethodID(env, cls, "getSelectedNote", "()I"));
	jcall_string(env, database, "getServer", server, sizeof server);
	jcall_string(env, database, "getDbName", path, sizeof path);
	jcall_string(env, database, "getReplicaId", replica, sizeof replica);
	title[0] = 0;
	int count = 0;
	if (0 == db_dir(env, path, dir, sizeof dir)) {
		snprintf(file, sizeof file, "%s/database.properties", dir);
		read_key(file, "title", title, sizeof title);
		count = read_notes(dir, &notes);
	}
	snprintf(task, sizeof task, "%s %s", tool, *title ? title : path);
	monitor_call(env, monitor, "beginTask", task, count);
	for (; walked < count; walked++) {
		if (cancelable && monitor_canceled(env, monitor)) {
			canceled = 1;
			break;
		}
		monitor_call(env, monitor, "subTask", notes[walked].path, 0);
		monitor_call(env, monitor, "worked", NULL, 1);
	}
	monitor_call(env, monitor, "done", NULL, 0);
	free(notes);
	snprintf(line, sizeof line, "%s: server=%s path=%s replica=%s note=%d notes=%d/%d%s", tool, server, path, replica,
			note, walked, count, canceled ? " canceled" : "");
	jprintln(env, line);
	return canceled ? NULL : notes_url(env, server, path);
}
