/*
 * Shared helpers of the native tool stand-ins (see README.md, "Stand-ins"): they find the Notes install
 * through the notes.ini on java.library.path, as the Java stand-ins do, and read the sample
 * database layout (database.properties, notes.txt).
 */
#ifndef NOTES_STUB_H
#define NOTES_STUB_H

#include <jni.h>
#include <stddef.h>

#define NOTES_PATH 4096

typedef struct {
	int nid;
	int type;
	char path[NOTES_PATH];
} design_note;

/* Copies a Java string into buf (empty for null). */
void jstr(JNIEnv *env, jstring s, char *buf, size_t size);
/* Reads key from notes.ini (case-insensitive, first wins) into buf; 0 when found. */
int notes_ini(JNIEnv *env, const char *key, char *buf, size_t size);
/* The directory of a local database path, resolved against notes.ini's Directory; 0 when found. */
int db_dir(JNIEnv *env, const char *dbpath, char *buf, size_t size);
/* Reads key of a key=value file into buf; 0 when found. */
int read_key(const char *file, const char *key, char *buf, size_t size);
/* Reads the design notes of a database directory; returns their count (notes freed by caller). */
int read_notes(const char *dir, design_note **notes);
/* Prints one line through Java's System.out, so it lands in the console log of the run. */
void jprintln(JNIEnv *env, const char *line);
/* Calls a void IProgressMonitor method: "beginTask" (name, total), "worked" (n), "done". */
void monitor_call(JNIEnv *env, jobject monitor, const char *method, const char *name, int n);
int monitor_canceled(JNIEnv *env, jobject monitor);
/* Builds "notes://server/path", the Notes URL of a database. */
jstring notes_url(JNIEnv *env, const char *server, const char *path);
/* Calls a no-argument String getter of obj into buf. */
void jcall_string(JNIEnv *env, jobject obj, const char *method, char *buf, size_t size);

/* The tools without a monitor: prints "<tool>: server=.. path=.. replica=.." and returns that line. */
jstring tool_line(JNIEnv *env, const char *tool, jstring server, jstring path, jstring replica);
/* Analyzer and Validator: walks the database's design notes with the monitor (stopping when it is
 * cancelled if cancelable), prints one line and returns the database's Notes URL (null when
 * cancelled). */
jstring walk_database(JNIEnv *env, const char *tool, jobject database, jobject monitor, int cancelable);

#endif
