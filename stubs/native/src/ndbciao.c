/* Stand-in for the native CIAO! library (ndbciao): keeps the check-out state of a database in its
 * ciao.txt and asks for comments through the Java comment dialog.
 *
 * ciao.txt holds one record a line, "<kind>|<note ID>|<owner>|<time>|<issues>|<comment>": kind "out"
 * for a check-out (one per note), "in" for a check-in kept as history; time "YYYY-MM-DD HH:MM:SS"
 * (local); issues the issue numbers, comma-separated; the comment last, with '\' and newlines
 * escaped as "\\" and "\n". Lines starting with '#' are kept as they are. */
#define _GNU_SOURCE
#include "notes.h"

#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#define C(name) Java_com_quavilor_designer_ciao_Ciao_##name
#define G(name) Java_com_quavilor_designer_ciao_CiaoGui_##name
#define D(name) Java_com_quavilor_designer_ciao_dialogs_CommentDialogInfo_##name
#define TEXT 4096
#define MAX_ISSUES 64

/* The handle kept in Ciao.state: the database directory and what refreshState re-reads. */
typedef struct {
	char dir[NOTES_PATH];
	int managed;
	char issuedb[256];
	design_note *notes;
	int count;
} ciao_state;

typedef struct {
	char kind[8];
	int nid;
	char owner[256];
	char time[32];
	char issues[512];
	char comment[TEXT];
} record;

typedef struct {
	char number[64];
	char description[512];
	int nid;
} issue;

/* The native info a CommentDialogInfo points at. */
typedef struct {
	char title[128], subtitle[TEXT], comment[TEXT], checkout_comment[TEXT], issuedb[256], dir[NOTES_PATH];
	int show_keep, keep, show_use, use, mandatory, readonly, show_issues, nselected;
	issue selected[MAX_ISSUES];
} dialog_info;

static jfieldID f_state, f_st_state, f_owner, f_comment, f_modified, f_modified_time, f_checked_out_time, f_info;
static jmethodID m_run, m_add_all, m_add_selected;
static jclass dialogs;

JNIEXPORT void JNICALL C(initIDs)(JNIEnv *env, jclass cls) {
	jclass status = (*env)->FindClass(env, "com/quavilor/designer/ciao/NoteStatus");
	f_state = (*env)->GetFieldID(env, cls, "state", "J");
	f_st_state = (*env)->GetFieldID(env, status, "state", "I");
	f_owner = (*env)->GetFieldID(env, status, "owner", "Ljava/lang/String;");
	f_comment = (*env)->GetFieldID(env, status, "comment", "Ljava/lang/String;");
	f_modified = (*env)->GetFieldID(env, status, "modified", "Z");
	f_modified_time = (*env)->GetFieldID(env, status, "modifiedTime", "Ljava/lang/String;");
	f_checked_out_time = (*env)->GetFieldID(env, status, "checkedOutTime", "Ljava/lang/String;");
	dialogs = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/quavilor/designer/ciao/dialogs/CiaoDialogs"));
	m_run = (*env)->GetStaticMethodID(env, dialogs, "runCommentDialog", "(J)Z");
}

JNIEXPORT void JNICALL D(initIDs)(JNIEnv *env, jclass cls) {
	f_info = (*env)->GetFieldID(env, cls, "nativeInfo", "J");
	m_add_all = (*env)->GetMethodID(env, cls, "addIssueToAllIssues", "(Ljava/lang/String;Ljava/lang/String;I)V");
	m_add_selected = (*env)->GetMethodID(env, cls, "addIssueToSelectedIssues", "(Ljava/lang/String;Ljava/lang/String;I)V");
}

static ciao_state *state_of(JNIEnv *env, jobject self) {
	return (ciao_state *)(intptr_t)(*env)->GetLongField(env, self, f_state);
}

static dialog_info *info_of(JNIEnv *env, jobject self) {
	return (dialog_info *)(intptr_t)(*env)->GetLongField(env, self, f_info);
}

static void load_state(ciao_state *st) {
	char file[NOTES_PATH + 32], managed[16] = "";
	snprintf(file, sizeof file, "%s/database.properties", st->dir);
	read_key(file, "ciao.managed", managed, sizeof managed);
	st->managed = 0 == strcmp(managed, "true");
	st->issuedb[0] = 0;
	read_key(file, "ciao.issues", st->issuedb, sizeof st->issuedb);
	st->count = read_notes(st->dir, &st->notes);
}

static design_note *find_note(ciao_state *st, int nid) {
	for (int i = 0; i < st->count; i++)
		if (st->notes[i].nid == nid)
			return &st->notes[i];
	return NULL;
}

static void escape(const char *in, char *out, size_t size) {
	size_t n = 0;
	for (; *in && n + 3 < size; in++) {
		if ('\\' == *in || '\n' == *in) {
			out[n++] = '\\';
			out[n++] = '\n' == *in ? 'n' : '\\';
		} else if ('\r' != *in)
			out[n++] = *in;
	}
	out[n] = 0;
}

static void unescape(char *s) {
	char *w = s;
	for (; *s; s++)
		*w++ = '\\' == *s && s[1] ? ('n' == *++s ? '\n' : *s) : *s;
	*w = 0;
}

/* Reads ciao.txt; returns the record count (records freed by caller). */
static int load_records(const char *dir, record **recs) {
	char file[NOTES_PATH + 16], *line = NULL, *f[6];
	size_t len = 0;
	int count = 0, cap = 16;
	snprintf(file, sizeof file, "%s/ciao.txt", dir);
	*recs = malloc(cap * sizeof(record));
	FILE *in = fopen(file, "r");
	if (NULL == in)
		return 0;
	while (-1 != getline(&line, &len, in)) {
		line[strcspn(line, "\r\n")] = 0;
		record r = {0};
		if ('#' == line[0]) {
			strcpy(r.kind, "#");
			snprintf(r.comment, sizeof r.comment, "%s", line);
		} else {
			int n = 0;
			for (char *p = line; n < 6 && NULL != p; n++) {
				f[n] = p;
				p = 5 == n ? NULL : strchr(p, '|');
				if (NULL != p)
					*p++ = 0;
			}
			if (6 != n)
				continue;
			snprintf(r.kind, sizeof r.kind, "%s", f[0]);
			r.nid = atoi(f[1]);
			snprintf(r.owner, sizeof r.owner, "%s", f[2]);
			snprintf(r.time, sizeof r.time, "%s", f[3]);
			snprintf(r.issues, sizeof r.issues, "%s", f[4]);
			snprintf(r.comment, sizeof r.comment, "%s", f[5]);
			unescape(r.comment);
		}
		if (count == cap)
			*recs = realloc(*recs, (cap *= 2) * sizeof(record));
		(*recs)[count++] = r;
	}
	free(line);
	fclose(in);
	return count;
}

/* Writes the records back, leaving out those of kind "" (dropped). */
static void save_records(const char *dir, record *recs, int count) {
	char file[NOTES_PATH + 16], esc[2 * TEXT];
	snprintf(file, sizeof file, "%s/ciao.txt", dir);
	FILE *out = fopen(file, "w");
	if (NULL == out)
		return;
	for (int i = 0; i < count; i++) {
		if ('#' == recs[i].kind[0])
			fprintf(out, "%s\n", recs[i].comment);
		else if (recs[i].kind[0]) {
			escape(recs[i].comment, esc, sizeof esc);
			fprintf(out, "%s|%d|%s|%s|%s|%s\n", recs[i].kind, recs[i].nid, recs[i].owner, recs[i].time, recs[i].issues, esc);
		}
	}
	fclose(out);
}

static record *find_out(record *recs, int count, int nid) {
	for (int i = 0; i < count; i++)
		if (recs[i].nid == nid && 0 == strcmp(recs[i].kind, "out"))
			return &recs[i];
	return NULL;
}

static record *add_record(record **recs, int *count, const char *kind, int nid, const char *owner) {
	*recs = realloc(*recs, (*count + 1) * sizeof(record));
	record *r = &(*recs)[(*count)++];
	memset(r, 0, sizeof *r);
	snprintf(r->kind, sizeof r->kind, "%s", kind);
	r->nid = nid;
	snprintf(r->owner, sizeof r->owner, "%s", owner);
	return r;
}

static void format_time(time_t t, char *buf, size_t size) {
	strftime(buf, size, "%Y-%m-%d %H:%M:%S", localtime(&t));
}

static jstring str(JNIEnv *env, const char *s) {
	return NULL == s ? NULL : (*env)->NewStringUTF(env, s);
}

/* Fills the NoteStatus: 1 checked out by the current user, 2 by another, 0 not checked out. */
static void fill_status(JNIEnv *env, ciao_state *st, int nid, jobject status) {
	char user[256], modified[32] = "", file[2 * NOTES_PATH];
	record *recs = NULL;
	int count = load_records(st->dir, &recs), state = 0, changed = 0;
	record *r = find_out(recs, count, nid);
	design_note *note = find_note(st, nid);
	struct stat s;
	notes_ini(env, "Username", user, sizeof user);
	if (NULL != r) {
		struct tm tm = {0};
		state = 0 == strcmp(r->owner, user) ? 1 : 2;
		snprintf(file, sizeof file, "%s/%s", st->dir, NULL == note ? "" : note->path);
		if (NULL != note && 0 == stat(file, &s) && NULL != strptime(r->time, "%Y-%m-%d %H:%M:%S", &tm)) {
			tm.tm_isdst = -1;
			if ((changed = s.st_mtime > mktime(&tm)))
				format_time(s.st_mtime, modified, sizeof modified);
		}
	}
	(*env)->SetIntField(env, status, f_st_state, state);
	(*env)->SetObjectField(env, status, f_owner, str(env, r ? r->owner : NULL));
	(*env)->SetObjectField(env, status, f_comment, str(env, r ? r->comment : NULL));
	(*env)->SetObjectField(env, status, f_checked_out_time, str(env, r ? r->time : NULL));
	(*env)->SetBooleanField(env, status, f_modified, changed ? JNI_TRUE : JNI_FALSE);
	(*env)->SetObjectField(env, status, f_modified_time, str(env, changed ? modified : NULL));
	free(recs);
}

JNIEXPORT void JNICALL C(prepareNative)(JNIEnv *env, jobject self, jstring server, jstring db) {
	char path[NOTES_PATH];
	ciao_state *st = calloc(1, sizeof(ciao_state));
	jstr(env, db, path, sizeof path);
	if (0 != db_dir(env, path, st->dir, sizeof st->dir)) {
		free(st);
		return;
	}
	load_state(st);
	(*env)->SetLongField(env, self, f_state, (jlong)(intptr_t)st);
}

JNIEXPORT void JNICALL C(refreshState)(JNIEnv *env, jobject self) {
	ciao_state *st = state_of(env, self);
	if (NULL == st)
		return;
	free(st->notes);
	load_state(st);
}

JNIEXPORT void JNICALL C(releaseNative)(JNIEnv *env, jobject self) {
	ciao_state *st = state_of(env, self);
	if (NULL == st)
		return;
	free(st->notes);
	free(st);
	(*env)->SetLongField(env, self, f_state, 0);
}

JNIEXPORT jboolean JNICALL C(isManaged)(JNIEnv *env, jobject self) {
	ciao_state *st = state_of(env, self);
	return NULL != st && st->managed;
}

JNIEXPORT void JNICALL C(getNoteStatusInternal)(JNIEnv *env, jobject self, jint nid, jobject status) {
	ciao_state *st = state_of(env, self);
	if (NULL != st)
		fill_status(env, st, nid, status);
}

JNIEXPORT jboolean JNICALL C(getNoteIsWatchedInternal)(JNIEnv *env, jobject self, jint nid, jobject status) {
	ciao_state *st = state_of(env, self);
	if (NULL == st || !st->managed || NULL == find_note(st, nid))
		return JNI_FALSE;
	fill_status(env, st, nid, status);
	return JNI_TRUE;
}

/* Names the notes in the subtitle: their file names without extension. */
static void name_notes(ciao_state *st, int *nids, int n, char *buf, size_t size) {
	buf[0] = 0;
	for (int i = 0; i < n; i++) {
		design_note *note = find_note(st, nids[i]);
		const char *name = NULL == note ? NULL : strrchr(note->path, '/');
		name = NULL == note ? "" : NULL == name ? note->path : name + 1;
		size_t used = strlen(buf);
		snprintf(buf + used, size - used, "%s%.*s", i ? ", " : "", (int)strcspn(name, "."), name);
	}
}

static int run_dialog(JNIEnv *env, dialog_info *info) {
	jboolean ok = (*env)->CallStaticBooleanMethod(env, dialogs, m_run, (jlong)(intptr_t)info);
	return !(*env)->ExceptionCheck(env) && ok;
}

/* The notes of nids the operation applies to, into targets: watched ones without a check-out
 * (check-out), or those the current user has checked out. Returns their count. */
static int targets(JNIEnv *env, ciao_state *st, jintArray nids, record *recs, int count, int mine, int *out) {
	char user[256];
	int n = 0, len = (*env)->GetArrayLength(env, nids);
	jint *ids = (*env)->GetIntArrayElements(env, nids, NULL);
	notes_ini(env, "Username", user, sizeof user);
	for (int i = 0; i < len; i++) {
		record *r = find_out(recs, count, ids[i]);
		if (mine ? NULL != r && 0 == strcmp(r->owner, user) : NULL == r && st->managed && NULL != find_note(st, ids[i]))
			out[n++] = ids[i];
	}
	(*env)->ReleaseIntArrayElements(env, nids, ids, JNI_ABORT);
	return n;
}

JNIEXPORT void JNICALL C(checkOutInternal)(JNIEnv *env, jobject self, jintArray nids) {
	ciao_state *st = state_of(env, self);
	char user[256], now[32];
	record *recs = NULL;
	if (NULL == st)
		return;
	int count = load_records(st->dir, &recs);
	int *todo = malloc(((*env)->GetArrayLength(env, nids) + 1) * sizeof(int));
	int n = targets(env, st, nids, recs, count, 0, todo);
	dialog_info *info = calloc(1, sizeof(dialog_info));
	strcpy(info->title, "CIAO! Check Out");
	name_notes(st, todo, n, info->subtitle, sizeof info->subtitle);
	if (0 < n && run_dialog(env, info)) {
		notes_ini(env, "Username", user, sizeof user);
		format_time(time(NULL), now, sizeof now);
		for (int i = 0; i < n; i++) {
			record *r = add_record(&recs, &count, "out", todo[i], user);
			snprintf(r->time, sizeof r->time, "%s", now);
			snprintf(r->comment, sizeof r->comment, "%s", info->comment);
		}
		save_records(st->dir, recs, count);
	}
	free(info);
	free(todo);
	free(recs);
}

JNIEXPORT void JNICALL C(checkInInternal)(JNIEnv *env, jobject self, jintArray nids) {
	ciao_state *st = state_of(env, self);
	char user[256], now[32], issues[512] = "", comment[TEXT];
	record *recs = NULL;
	if (NULL == st)
		return;
	int count = load_records(st->dir, &recs);
	int *todo = malloc(((*env)->GetArrayLength(env, nids) + 1) * sizeof(int));
	int n = targets(env, st, nids, recs, count, 1, todo);
	dialog_info *info = calloc(1, sizeof(dialog_info));
	strcpy(info->title, "CIAO! Check In");
	name_notes(st, todo, n, info->subtitle, sizeof info->subtitle);
	info->show_keep = info->show_use = info->mandatory = 1;
	info->show_issues = 0 != st->issuedb[0];
	snprintf(info->issuedb, sizeof info->issuedb, "%s", st->issuedb);
	snprintf(info->dir, sizeof info->dir, "%s", st->dir);
	/* the first check-out comment, or none unless every element has one to use */
	for (int i = 0; i < n; i++)
		if (0 == i || !find_out(recs, count, todo[i])->comment[0])
			snprintf(info->checkout_comment, sizeof info->checkout_comment, "%s", find_out(recs, count, todo[i])->comment);
	if (0 < n && run_dialog(env, info)) {
		notes_ini(env, "Username", user, sizeof user);
		format_time(time(NULL), now, sizeof now);
		for (int i = 0; i < info->nselected; i++) {
			size_t used = strlen(issues);
			snprintf(issues + used, sizeof issues - used, "%s%s", i ? "," : "", info->selected[i].number);
		}
		for (int i = 0; i < n; i++) {
			record *out = find_out(recs, count, todo[i]);
			snprintf(comment, sizeof comment, "%s", info->use && out->comment[0] ? out->comment : info->comment);
			if (info->keep)
				snprintf(out->time, sizeof out->time, "%s", now);
			else
				out->kind[0] = 0;
			record *r = add_record(&recs, &count, "in", todo[i], user);
			snprintf(r->time, sizeof r->time, "%s", now);
			snprintf(r->issues, sizeof r->issues, "%s", issues);
			snprintf(r->comment, sizeof r->comment, "%s", comment);
		}
		save_records(st->dir, recs, count);
	}
	free(info);
	free(todo);
	free(recs);
}

JNIEXPORT void JNICALL C(undoCheckOutInternal)(JNIEnv *env, jobject self, jintArray nids) {
	ciao_state *st = state_of(env, self);
	record *recs = NULL;
	if (NULL == st)
		return;
	int count = load_records(st->dir, &recs);
	int *todo = malloc(((*env)->GetArrayLength(env, nids) + 1) * sizeof(int));
	int n = targets(env, st, nids, recs, count, 1, todo);
	for (int i = 0; i < n; i++)
		find_out(recs, count, todo[i])->kind[0] = 0;
	if (0 < n)
		save_records(st->dir, recs, count);
	free(todo);
	free(recs);
}

/* Removes the notes from notes.txt, their files and all their records. */
JNIEXPORT void JNICALL C(deleteinternal)(JNIEnv *env, jobject self, jintArray nids) {
	ciao_state *st = state_of(env, self);
	char file[2 * NOTES_PATH];
	record *recs = NULL;
	if (NULL == st)
		return;
	int len = (*env)->GetArrayLength(env, nids), count = load_records(st->dir, &recs);
	jint *ids = (*env)->GetIntArrayElements(env, nids, NULL);
	snprintf(file, sizeof file, "%s/notes.txt", st->dir);
	FILE *out = fopen(file, "w");
	for (int i = 0; NULL != out && i < st->count; i++) {
		int gone = 0;
		for (int k = 0; k < len; k++)
			gone |= st->notes[i].nid == ids[k];
		for (int k = 0; gone && k < count; k++)
			if (recs[k].nid == st->notes[i].nid)
				recs[k].kind[0] = 0;
		if (gone) {
			snprintf(file, sizeof file, "%s/%s", st->dir, st->notes[i].path);
			unlink(file);
		} else
			fprintf(out, "%d %d %s\n", st->notes[i].nid, st->notes[i].type, st->notes[i].path);
	}
	if (NULL != out)
		fclose(out);
	save_records(st->dir, recs, count);
	(*env)->ReleaseIntArrayElements(env, nids, ids, JNI_ABORT);
	free(recs);
	free(st->notes);
	load_state(st);
}

JNIEXPORT jboolean JNICALL G(prepare)(JNIEnv *env, jclass cls) {
	char user[256];
	return 0 == notes_ini(env, "Username", user, sizeof user) && user[0];
}

/* Prints the database and the note (0: none), then the records of that note (of all notes for 0). */
JNIEXPORT jstring JNICALL G(invoke)(JNIEnv *env, jclass cls, jstring server, jstring db, jstring replica, jint nid) {
	char s[NOTES_PATH], p[NOTES_PATH], r[64], line[3 * TEXT];
	ciao_state st = {0};
	record *recs = NULL;
	int count = 0;
	jstr(env, server, s, sizeof s);
	jstr(env, db, p, sizeof p);
	jstr(env, replica, r, sizeof r);
	snprintf(line, sizeof line, "ndbciao CIAO!: server=%s path=%s replica=%s note=%d", s, p, r, nid);
	jprintln(env, line);
	size_t size = strlen(line) + 2, used;
	char *all = malloc(size);
	strcpy(all, line);
	if (0 == db_dir(env, p, st.dir, sizeof st.dir)) {
		load_state(&st);
		count = load_records(st.dir, &recs);
	}
	for (int i = 0; i < count; i++) {
		design_note *note = find_note(&st, recs[i].nid);
		if ('#' == recs[i].kind[0] || (0 != nid && recs[i].nid != nid))
			continue;
		snprintf(line, sizeof line, "  %s %d %s: %s at %s%s%s: %s", 0 == strcmp(recs[i].kind, "in") ? "checked in" : "checked out",
				recs[i].nid, NULL == note ? "" : note->path, recs[i].owner, recs[i].time, recs[i].issues[0] ? " issues " : "",
				recs[i].issues, recs[i].comment);
		jprintln(env, line);
		used = strlen(all);
		all = realloc(all, size += strlen(line) + 1);
		snprintf(all + used, size - used, "\n%s", line);
	}
	jstring result = (*env)->NewStringUTF(env, all);
	free(all);
	free(recs);
	free(st.notes);
	return result;
}

JNIEXPORT jstring JNICALL D(getComment)(JNIEnv *env, jobject self) {
	return str(env, info_of(env, self)->comment);
}

JNIEXPORT void JNICALL D(setComment)(JNIEnv *env, jobject self, jstring comment) {
	dialog_info *info = info_of(env, self);
	jstr(env, comment, info->comment, sizeof info->comment);
}

JNIEXPORT jboolean JNICALL D(shouldShowKeepOut)(JNIEnv *env, jobject self) {
	return info_of(env, self)->show_keep;
}

JNIEXPORT jboolean JNICALL D(getKeepOut)(JNIEnv *env, jobject self) {
	return info_of(env, self)->keep;
}

JNIEXPORT void JNICALL D(setKeepOut)(JNIEnv *env, jobject self, jboolean keep) {
	info_of(env, self)->keep = keep;
}

JNIEXPORT jstring JNICALL D(getTitle)(JNIEnv *env, jobject self) {
	return str(env, info_of(env, self)->title);
}

JNIEXPORT jstring JNICALL D(getSubTitle)(JNIEnv *env, jobject self) {
	return str(env, info_of(env, self)->subtitle);
}

JNIEXPORT jboolean JNICALL D(shouldShowUseCheckoutComment)(JNIEnv *env, jobject self) {
	return info_of(env, self)->show_use;
}

JNIEXPORT jboolean JNICALL D(getUseCheckoutComment)(JNIEnv *env, jobject self) {
	return info_of(env, self)->use;
}

JNIEXPORT void JNICALL D(setUseCheckoutComment)(JNIEnv *env, jobject self, jboolean use) {
	info_of(env, self)->use = use;
}

JNIEXPORT jboolean JNICALL D(isCommentMandatory)(JNIEnv *env, jobject self) {
	return info_of(env, self)->mandatory;
}

JNIEXPORT jboolean JNICALL D(isCommentReadOnly)(JNIEnv *env, jobject self) {
	return info_of(env, self)->readonly;
}

JNIEXPORT jboolean JNICALL D(shouldShowIssueList)(JNIEnv *env, jobject self) {
	return info_of(env, self)->show_issues;
}

JNIEXPORT jstring JNICALL D(getIssueDbTitle)(JNIEnv *env, jobject self) {
	return str(env, info_of(env, self)->issuedb);
}

/* Reports each issue of issues.txt ("<number>|<description>|<nid>") through addIssueToAllIssues. */
JNIEXPORT void JNICALL D(populateAllIssues)(JNIEnv *env, jobject self) {
	char file[NOTES_PATH + 16], line[1024];
	snprintf(file, sizeof file, "%s/issues.txt", info_of(env, self)->dir);
	FILE *in = fopen(file, "r");
	if (NULL == in)
		return;
	while (fgets(line, sizeof line, in)) {
		char *desc = strchr(line, '|'), *nid = NULL == desc ? NULL : strchr(desc + 1, '|');
		if (NULL == nid)
			continue;
		*desc++ = 0;
		*nid++ = 0;
		(*env)->CallVoidMethod(env, self, m_add_all, str(env, line), str(env, desc), atoi(nid));
	}
	fclose(in);
}

JNIEXPORT void JNICALL D(populateSelectedIssues)(JNIEnv *env, jobject self) {
	dialog_info *info = info_of(env, self);
	for (int i = 0; i < info->nselected; i++)
		(*env)->CallVoidMethod(env, self, m_add_selected, str(env, info->selected[i].number),
				str(env, info->selected[i].description), info->selected[i].nid);
}

JNIEXPORT void JNICALL D(clearSelectedIssues)(JNIEnv *env, jobject self) {
	info_of(env, self)->nselected = 0;
}

JNIEXPORT void JNICALL D(addSelectedIssue)(JNIEnv *env, jobject self, jstring number, jstring description, jint nid) {
	dialog_info *info = info_of(env, self);
	if (MAX_ISSUES == info->nselected)
		return;
	issue *i = &info->selected[info->nselected++];
	jstr(env, number, i->number, sizeof i->number);
	jstr(env, description, i->description, sizeof i->description);
	i->nid = nid;
}

/* A mandatory comment left empty is refused with a message, unless the check-out comments are used
 * and every element checked in has one. */
JNIEXPORT jboolean JNICALL D(validate)(JNIEnv *env, jobject self) {
	dialog_info *info = info_of(env, self);
	if (!info->mandatory || info->comment[0] || (info->use && info->checkout_comment[0]))
		return JNI_TRUE;
	jclass util = (*env)->FindClass(env, "com/quavilor/designer/common/QuavilorUtil");
	jmethodID box = (*env)->GetStaticMethodID(env, util, "openGenericMessageBox", "(Ljava/lang/String;II)I");
	(*env)->CallStaticIntMethod(env, util, box, str(env, "A comment is required to check in."), 0, 0);
	return JNI_FALSE;
}
