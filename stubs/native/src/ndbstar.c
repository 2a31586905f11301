/* Stand-in for the native Configurator (ndbstar): its window is one printed line of what it was
 * given; a find-all run searches the design element files of each database of the context (case,
 * whole word, POSIX regular expression, wildcards), reports each matching note through the
 * context's matchCallback and keeps the context's settings in ndbstar.ini in the data directory. */
#include "notes.h"

#include <ctype.h>
#include <regex.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define F(name) Java_com_quavilor_designer_configurator_Configurator_##name
#define TOOL "ndbstar Configurator"
#define LINE 16384

/* Display names by type index, as SearchResult's NoteTypeToMetaModel lists the types. */
static const char *TYPES[] = { "Application Properties", "Form", "Subform", "View", "Navigator", "Field", "Icon",
	"Agent", NULL, "About Document", "Using Document", "Script Library", "Database Script", "Folder", NULL, NULL,
	"Outline", "Frameset", "Page", "Image", "Applet", "Shared Action", NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL,
	"File", "Style Sheet", "Data Connection", "Column", "Web Service Provider", "DB2 Access View", "XPage",
	"Web Service Consumer", "Composite Application", "Wiring Properties", "iWidget", "Custom Control", "Theme" };
static const char *OPTIONS[] = { "matchWord", "matchAccent", "matchCase", "wildcard", "regex", "recompileDesign" };
static const char *TEXTS[] = { "searchText", "replaceText" };
static const char *HISTORIES[] = { "findHistory", "replaceHistory" };

static void append(char *buf, const char *fmt, ...) {
	size_t n = strlen(buf);
	va_list args;
	va_start(args, fmt);
	vsnprintf(buf + n, LINE - n, fmt, args);
	va_end(args);
}

static jfieldID fid(JNIEnv *env, jobject ctx, const char *name, const char *sig) {
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, ctx), name, sig);
}

static jobject field(JNIEnv *env, jobject ctx, const char *name, const char *sig) {
	return (*env)->GetObjectField(env, ctx, fid(env, ctx, name, sig));
}

static int flag(JNIEnv *env, jobject ctx, const char *name) {
	return JNI_TRUE == (*env)->GetBooleanField(env, ctx, fid(env, ctx, name, "Z"));
}

static int count(JNIEnv *env, jarray array) {
	return NULL == array ? 0 : (*env)->GetArrayLength(env, array);
}

static void item(JNIEnv *env, jobjectArray array, int i, char *buf, size_t size) {
	jstr(env, (jstring)(*env)->GetObjectArrayElement(env, array, i), buf, size);
}

/* Appends " notes=1,2,3" (nothing for no notes). */
static void append_nids(JNIEnv *env, char *line, jintArray nids) {
	int n = count(env, nids);
	jint *ids = 0 == n ? NULL : (*env)->GetIntArrayElements(env, nids, NULL);
	for (int i = 0; i < n; i++)
		append(line, "%s%d", 0 == i ? " notes=" : ",", ids[i]);
	if (NULL != ids)
		(*env)->ReleaseIntArrayElements(env, nids, ids, JNI_ABORT);
}

static int contains(JNIEnv *env, jintArray nids, int nid) {
	int n = count(env, nids), found = 0;
	jint *ids = 0 == n ? NULL : (*env)->GetIntArrayElements(env, nids, NULL);
	for (int i = 0; i < n && !found; i++)
		found = ids[i] == nid;
	if (NULL != ids)
		(*env)->ReleaseIntArrayElements(env, nids, ids, JNI_ABORT);
	return found;
}

/* The line of the Configurator window: databases, note IDs, texts, options and histories. */
static void context_line(JNIEnv *env, jobject ctx, char *line) {
	jobjectArray servers = field(env, ctx, "servers", "[Ljava/lang/String;");
	jobjectArray names = field(env, ctx, "dbNames", "[Ljava/lang/String;");
	jobjectArray replicas = field(env, ctx, "replicaIDs", "[Ljava/lang/String;");
	char s[NOTES_PATH], p[NOTES_PATH], r[64], text[NOTES_PATH];
	snprintf(line, LINE, "%s:", TOOL);
	for (int i = 0; i < count(env, names); i++) {
		s[0] = r[0] = 0;
		if (i < count(env, servers))
			item(env, servers, i, s, sizeof s);
		if (i < count(env, replicas))
			item(env, replicas, i, r, sizeof r);
		item(env, names, i, p, sizeof p);
		append(line, "%s server=%s path=%s replica=%s", 0 == i ? "" : ";", s, p, r);
	}
	append_nids(env, line, field(env, ctx, "nids", "[I"));
	append(line, " mode=%d", (*env)->GetIntField(env, ctx, fid(env, ctx, "mode", "I")));
	for (int t = 0; t < 2; t++) {
		jstr(env, field(env, ctx, TEXTS[t], "Ljava/lang/String;"), text, sizeof text);
		append(line, " %s=%s", 0 == t ? "find" : "replace", text);
	}
	for (int o = 0, shown = 0; o < 6; o++)
		if (flag(env, ctx, OPTIONS[o]))
			append(line, "%s%s", 0 == shown++ ? " options=" : ",", OPTIONS[o]);
	for (int h = 0; h < 2; h++) {
		jobjectArray history = field(env, ctx, HISTORIES[h], "[Ljava/lang/String;");
		append(line, " %s=", HISTORIES[h]);
		for (int i = 0, shown = 0; i < count(env, history); i++)
			if (NULL != (*env)->GetObjectArrayElement(env, history, i)) {
				item(env, history, i, text, sizeof text);
				append(line, "%s%s", 0 == shown++ ? "" : "|", text);
			}
	}
}

static int is_word(char c) {
	return isalnum((unsigned char)c) || '_' == c;
}

/* The search text as a POSIX extended expression: as it is with regex, else quoted, with wildcard
 * '*' for any text and '?' for any character. */
static void pattern(const char *text, int wildcard, int regex, char *buf, size_t size) {
	size_t n = 0;
	if (regex) {
		snprintf(buf, size, "%s", text);
		return;
	}
	for (; *text && n + 3 < size; text++) {
		if (wildcard && ('*' == *text || '?' == *text)) {
			buf[n++] = '.';
			if ('*' == *text)
				buf[n++] = '*';
		} else {
			if (strchr("\\^$.[]|()*+?{}", *text))
				buf[n++] = '\\';
			buf[n++] = *text;
		}
	}
	buf[n] = 0;
}

/* The count of non-empty matches in text; with whole word only those between non-word characters. */
static int count_matches(const char *text, regex_t *re, int word) {
	int found = 0;
	const char *p = text;
	regmatch_t m;
	while (*p && 0 == regexec(re, p, 1, &m, p == text || '\n' == p[-1] ? 0 : REG_NOTBOL)) {
		const char *start = p + m.rm_so, *end = p + m.rm_eo;
		if (end > start && (!word || ((start == text || !is_word(start[-1])) && !is_word(*end)))) {
			found++;
			p = end;
		} else
			p = start + 1;
	}
	return found;
}

static char *read_file(const char *name) {
	FILE *f = fopen(name, "rb");
	char *text = NULL;
	long size;
	if (NULL == f)
		return NULL;
	fseek(f, 0, SEEK_END);
	size = ftell(f);
	rewind(f);
	text = malloc(size + 1);
	text[fread(text, 1, size, f)] = 0;
	fclose(f);
	return text;
}

/* Searches database index of the context; returns 0 when cancelled. */
static int search_database(JNIEnv *env, jobject ctx, int index, regex_t *re) {
	char path[NOTES_PATH], dir[NOTES_PATH], file[2 * NOTES_PATH], title[NOTES_PATH];
	design_note *notes = NULL;
	int total = 0, canceled = 0, mode = (*env)->GetIntField(env, ctx, fid(env, ctx, "mode", "I"));
	jintArray nids = field(env, ctx, "nids", "[I");
	jclass cls = (*env)->GetObjectClass(env, ctx);
	jobject monitor = (*env)->CallObjectMethod(env, ctx, (*env)->GetMethodID(env, cls, "getProgressMonitor",
			"()Lorg/eclipse/core/runtime/IProgressMonitor;"));
	jmethodID callback = (*env)->GetMethodID(env, cls, "matchCallback", "(IIILjava/lang/String;I)V");
	item(env, field(env, ctx, "dbNames", "[Ljava/lang/String;"), index, path, sizeof path);
	int n = 0 == db_dir(env, path, dir, sizeof dir) ? read_notes(dir, &notes) : 0;
	for (int i = 0; i < n; i++)
		if (1 != mode || contains(env, nids, notes[i].nid))
			notes[total++] = notes[i];
	monitor_call(env, monitor, "beginTask", path, total);
	for (int i = 0; i < total && !(*env)->ExceptionCheck(env); i++) {
		if ((canceled = monitor_canceled(env, monitor)))
			break;
		snprintf(file, sizeof file, "%s/%s", dir, notes[i].path);
		char *text = read_file(file);
		int found = NULL == text ? 0 : count_matches(text, re, flag(env, ctx, "matchWord"));
		free(text);
		if (0 < found) {
			char *name = strrchr(notes[i].path, '/'), *dot;
			snprintf(title, sizeof title, "%s", NULL == name ? notes[i].path : name + 1);
			if (NULL != (dot = strrchr(title, '.')) && dot != title)
				*dot = 0;
			jstring jtitle = (*env)->NewStringUTF(env, title);
			(*env)->CallVoidMethod(env, ctx, callback, index, notes[i].type, notes[i].nid, jtitle, found);
			(*env)->DeleteLocalRef(env, jtitle);
		}
		monitor_call(env, monitor, "worked", NULL, 1);
	}
	monitor_call(env, monitor, "done", NULL, 0);
	free(notes);
	return !canceled;
}

static int settings_file(JNIEnv *env, char *buf, size_t size) {
	char data[NOTES_PATH];
	if (0 != notes_ini(env, "Directory", data, sizeof data))
		return -1;
	snprintf(buf, size, "%s/ndbstar.ini", data);
	return 0;
}

static void save_settings(JNIEnv *env, jobject ctx) {
	char name[NOTES_PATH + 16], text[NOTES_PATH];
	FILE *f = 0 == settings_file(env, name, sizeof name) ? fopen(name, "w") : NULL;
	if (NULL == f)
		return;
	for (int t = 0; t < 2; t++) {
		jstr(env, field(env, ctx, TEXTS[t], "Ljava/lang/String;"), text, sizeof text);
		fprintf(f, "%s=%s\n", TEXTS[t], text);
	}
	for (int o = 0; o < 6; o++)
		fprintf(f, "%s=%d\n", OPTIONS[o], flag(env, ctx, OPTIONS[o]));
	for (int h = 0; h < 2; h++) {
		jobjectArray history = field(env, ctx, HISTORIES[h], "[Ljava/lang/String;");
		for (int i = 0, saved = 0; i < count(env, history); i++)
			if (NULL != (*env)->GetObjectArrayElement(env, history, i)) {
				item(env, history, i, text, sizeof text);
				fprintf(f, "%s%d=%s\n", HISTORIES[h], saved++, text);
			}
	}
	fclose(f);
}

JNIEXPORT jstring JNICALL F(invoke)(JNIEnv *env, jclass cls, jstring server, jstring path, jstring replica) {
	return tool_line(env, TOOL, server, path, replica);
}

JNIEXPORT jstring JNICALL F(invokeWithSelection)(JNIEnv *env, jclass cls, jstring server, jstring path, jstring replica,
		jintArray nids) {
	char s[NOTES_PATH], p[NOTES_PATH], r[64], line[LINE];
	jstr(env, server, s, sizeof s);
	jstr(env, path, p, sizeof p);
	jstr(env, replica, r, sizeof r);
	snprintf(line, sizeof line, "%s: server=%s path=%s replica=%s", TOOL, s, p, r);
	append_nids(env, line, nids);
	jprintln(env, line);
	return (*env)->NewStringUTF(env, line);
}

/* findAll false: the Configurator window, one printed line; findAll true: the search. */
JNIEXPORT jstring JNICALL F(invokeWithContext)(JNIEnv *env, jclass cls, jobject ctx) {
	char line[LINE], text[NOTES_PATH], expr[4 * NOTES_PATH];
	regex_t re;
	context_line(env, ctx, line);
	jprintln(env, line);
	if (!flag(env, ctx, "findAll"))
		return (*env)->NewStringUTF(env, line);
	jstr(env, field(env, ctx, "searchText", "Ljava/lang/String;"), text, sizeof text);
	pattern(text, flag(env, ctx, "wildcard"), flag(env, ctx, "regex"), expr, sizeof expr);
	if (0 == regcomp(&re, expr, REG_EXTENDED | REG_NEWLINE | (flag(env, ctx, "matchCase") ? 0 : REG_ICASE))) {
		jobjectArray names = field(env, ctx, "dbNames", "[Ljava/lang/String;");
		for (int i = 0; i < count(env, names) && search_database(env, ctx, i, &re); i++)
			;
		regfree(&re);
	}
	save_settings(env, ctx);
	return (*env)->NewStringUTF(env, line);
}

/* Fills the context from ndbstar.ini; without one it stays as it is. */
JNIEXPORT jstring JNICALL F(getContextSettings)(JNIEnv *env, jclass cls, jobject ctx) {
	char name[NOTES_PATH + 16], key[64], text[NOTES_PATH];
	FILE *f = 0 == settings_file(env, name, sizeof name) ? fopen(name, "r") : NULL;
	if (NULL == f)
		return NULL;
	fclose(f);
	for (int t = 0; t < 2; t++)
		if (0 == read_key(name, TEXTS[t], text, sizeof text))
			(*env)->SetObjectField(env, ctx, fid(env, ctx, TEXTS[t], "Ljava/lang/String;"),
					(*env)->NewStringUTF(env, text));
	for (int o = 0; o < 6; o++)
		if (0 == read_key(name, OPTIONS[o], text, sizeof text))
			(*env)->SetBooleanField(env, ctx, fid(env, ctx, OPTIONS[o], "Z"), '1' == text[0]);
	for (int h = 0; h < 2; h++) {
		int n = 0;
		while (snprintf(key, sizeof key, "%s%d", HISTORIES[h], n), 0 == read_key(name, key, text, sizeof text))
			n++;
		if (0 == n)
			continue;
		jobjectArray history = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
		for (int i = 0; i < n; i++) {
			snprintf(key, sizeof key, "%s%d", HISTORIES[h], i);
			read_key(name, key, text, sizeof text);
			(*env)->SetObjectArrayElement(env, history, i, (*env)->NewStringUTF(env, text));
		}
		(*env)->SetObjectField(env, ctx, fid(env, ctx, HISTORIES[h], "[Ljava/lang/String;"), history);
	}
	return (*env)->NewStringUTF(env, name);
}

JNIEXPORT jstring JNICALL F(getNoteTypeName)(JNIEnv *env, jclass cls, jint type) {
	if (0 > type || type >= (jint)(sizeof TYPES / sizeof TYPES[0]) || NULL == TYPES[type])
		return NULL;
	return (*env)->NewStringUTF(env, TYPES[type]);
}
