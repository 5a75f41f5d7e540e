/*
 * Stand-in for libJniFun.so, the maker's native library behind com.obvemex.monitor.JniFun.
 *
 * - The client's device list is real: kept in memory, loaded by init(path) and saved to that file
 *   (one device a line, tab-separated, with \\ \t \n \r escaped; names are kept as UTF-8).
 * - Recorders are simulated from a table file: $JNIFUN_DEVICES, else stubs/devices.conf in the
 *   working directory, read again at each login. One line a recorder:
 *       address port user password kind recorders channels      (# starts a comment)
 *   kind is dvr or stream; "-" stands for an empty user or password.
 * - No video is decoded and nothing touches the network. Started screens report video running,
 *   every day up to today holds recordings, snapshots are small BMP pictures, a download writes
 *   a placeholder file. Cloud account calls refuse.
 * Every call takes one mutex; a download runs on its own thread.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <sys/stat.h>

#define J(ret, name) JNIEXPORT ret JNICALL Java_com_obvemex_monitor_JniFun_##name
#define MAX_SERVER 400
#define MAX_SCREEN 16
#define MAX_CAM 64
#define MAX_ROWS 256
#define SERVER_NULL 0x80
#define DL_STEPS 10		/* a download takes DL_STEPS * 200 ms */

typedef struct
{
	int used, nettype, port, type;	/* nettype: spinner position given to addServer, 0 SN, 1 DDNS */
	char *name, *addr, *user, *pwd;
	int online, kind, dvrs, chans;	/* session: kind 0 dvr, 1 stream */
} Server;

typedef struct { char addr[128], user[64], pwd[64]; int port, kind, dvrs, chans; } Row;
typedef struct { int serv, dvr, ch; } Screen;
typedef struct { int ctrl, large, contrast, wb, eage, r, b; } Color;

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
#define LOCK pthread_mutex_lock(&mu)
#define UNLOCK pthread_mutex_unlock(&mu)

static Server srv[MAX_SERVER];
static int order[MAX_SERVER], count;	/* server numbers in list order */
static char *cfgPath;
static Row rows[MAX_ROWS];
static int remoteCount;
static int cur = -1;					/* last server logged in */
static int errType = 2, connType, devVersion, pushOk, forImage;
static Screen scr[MAX_SCREEN];
static int viewOn, pbViewOn, viewMode, zoomed, displayMode = 1, thirdStream;
static int streamOf[MAX_SCREEN];
static int audioServ = -1, audioCh = -1, talkServ = -1, talkCh = -1, pbAudio;
static int pbStatus, pbPos, pbRate = 1;	/* pbPos: seconds of the day at pbClock; -1 until known */
static time_t pbClock;

/* The playback position: it moves on with the clock while playing (status 2). */
static int pbNow(void)
{
	return pbStatus == 2 && pbPos >= 0 ? pbPos + (int)(time(NULL) - pbClock) * pbRate : pbPos;
}
static Color color[MAX_CAM];
static int colorCh;
static int ptzCh = -1, zoomDir;
static int tiYear, tiMonth, tiDay, tiCount;	/* last day asked for by getCamTimeinfo */
static int dlStart, dlEnd, dlStatus, dlProgress, dlGen;
static char *dlName;

/* ---------- helpers ---------- */

/* Java string to UTF-8 (a malloc'ed copy, "" for null). */
static char *dupj(JNIEnv *env, jstring s)
{
	jsize n = s ? (*env)->GetStringLength(env, s) : 0, i;
	jchar *u = malloc((n + 1) * sizeof *u);
	unsigned char *r = malloc(n * 3 + 1), *w = r;
	if (n)
		(*env)->GetStringRegion(env, s, 0, n, u);
	for (i = 0; i < n; i++)
	{
		unsigned c = u[i];
		if (c >= 0xD800 && c < 0xDC00 && i + 1 < n && u[i + 1] >= 0xDC00 && u[i + 1] < 0xE000)
			c = 0x10000 + ((c - 0xD800) << 10) + (u[++i] - 0xDC00);
		if (c < 0x80)
			*w++ = c;
		else
		{
			static const unsigned char lead[] = { 0, 0xC0, 0xE0, 0xF0 };
			int k = c < 0x800 ? 1 : c < 0x10000 ? 2 : 3;
			*w++ = lead[k] | c >> (6 * k);
			while (k--)
				*w++ = 0x80 | ((c >> (6 * k)) & 63);
		}
	}
	*w = 0;
	free(u);
	return (char *) r;
}

/* UTF-8 to a Java string; bad bytes become U+FFFD. */
static jstring str(JNIEnv *env, const char *s)
{
	const unsigned char *p = (const unsigned char *) (s ? s : "");
	jchar *u = malloc((strlen((const char *) p) + 1) * sizeof *u);
	jsize k = 0;
	jstring r;
	while (*p)
	{
		unsigned c = *p++, more = c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : c >= 0xC0 ? 1 : 0;
		if ((c >= 0x80 && c < 0xC0) || c >= 0xF8)
		{
			u[k++] = 0xFFFD;
			continue;
		}
		c &= 0x7F >> more;
		for (; more && (*p & 0xC0) == 0x80; more--)
			c = c << 6 | (*p++ & 63);
		if (more)
			u[k++] = 0xFFFD;
		else if (c >= 0x10000)
		{
			u[k++] = 0xD800 + ((c - 0x10000) >> 10);
			u[k++] = 0xDC00 + (c & 1023);
		}
		else
			u[k++] = c;
	}
	r = (*env)->NewString(env, u, k);
	free(u);
	return r;
}

static Server *get(int n)
{
	return n >= 0 && n < MAX_SERVER && srv[n].used ? &srv[n] : NULL;
}

static Server *online(int n)
{
	Server *s = get(n);
	return s && s->online ? s : NULL;
}

/* Channel ch of recorder dvr is there on the logged-in server s (a dvr login has one recorder). */
static int chOk(Server *s, int dvr, int ch)
{
	return s && ch >= 0 && ch < s->chans && (s->kind == 0 || (dvr >= 0 && dvr < s->dvrs));
}

static int isSerial(const char *s)
{
	size_t n = strlen(s), i;
	for (i = 0; i < n; i++)
		if (s[i] < '0' || s[i] > '9')
			return 0;
	return n == 12 || n == 14;
}

static void mkdirs(const char *dir)
{
	char p[512];
	char *c;
	snprintf(p, sizeof p, "%s", dir);
	for (c = p + 1; *c; c++)
		if (*c == '/')
		{
			*c = 0;
			mkdir(p, 0777);
			*c = '/';
		}
	mkdir(p, 0777);
}

static void le32(unsigned char *p, unsigned v)
{
	p[0] = v;
	p[1] = v >> 8;
	p[2] = v >> 16;
	p[3] = v >> 24;
}

/* Writes a 64x48 BMP into dir, named camCC-YYYY-MM-DD-HH_MM_SS.bmp (CC = channel + 1). */
static jboolean snapshot(const char *dir, int ch, const struct tm *t)
{
	enum { W = 64, H = 48 };
	static const unsigned char pal[8][3] = { {200, 60, 40}, {40, 160, 60}, {50, 80, 200}, {200, 180, 40},
		{160, 60, 180}, {40, 170, 180}, {220, 120, 40}, {120, 120, 120} };
	unsigned char h[54] = { 'B', 'M' }, row[W * 3];
	char base[400], path[420];
	int x, y, n;
	FILE *f;
	mkdirs(dir);
	snprintf(base, sizeof base, "%s/cam%02d-%04d-%02d-%02d-%02d_%02d_%02d", dir, ch + 1,
		t->tm_year + 1900, t->tm_mon + 1, t->tm_mday, t->tm_hour, t->tm_min, t->tm_sec);
	for (n = 0; ; n++)
	{
		if (n)
			snprintf(path, sizeof path, "%s_%d.bmp", base, n);
		else
			snprintf(path, sizeof path, "%s.bmp", base);
		if (access(path, F_OK) != 0)
			break;
	}
	if (!(f = fopen(path, "wb")))
		return JNI_FALSE;
	le32(h + 2, sizeof h + sizeof row * H);
	le32(h + 10, sizeof h);
	le32(h + 14, 40);
	le32(h + 18, W);
	le32(h + 22, H);
	h[26] = 1;
	h[28] = 24;
	le32(h + 34, sizeof row * H);
	fwrite(h, 1, sizeof h, f);
	for (y = 0; y < H; y++)
	{
		for (x = 0; x < W; x++)		/* BGR; a light band across the middle */
		{
			const unsigned char *c = pal[(ch < 0 ? 0 : ch) % 8];
			int lift = y > H / 3 && y < 2 * H / 3 ? 35 : 0;
			row[x * 3] = c[2] + lift;
			row[x * 3 + 1] = c[1] + lift;
			row[x * 3 + 2] = c[0] + lift;
		}
		fwrite(row, 1, sizeof row, f);
	}
	return fclose(f) == 0;
}

static struct tm now(void)
{
	time_t t = time(NULL);
	struct tm r;
	localtime_r(&t, &r);
	return r;
}

/* ---------- recorder table ---------- */

static int readTable(void)
{
	const char *p = getenv("JNIFUN_DEVICES");
	FILE *f = fopen(p && *p ? p : "stubs/devices.conf", "r");
	char line[512], kind[16];
	int n = 0;
	if (!f)
		return 0;
	while (n < MAX_ROWS && fgets(line, sizeof line, f))
	{
		Row *r = &rows[n];
		char *c = strchr(line, '#');
		if (c)
			*c = 0;
		if (sscanf(line, "%127s %d %63s %63s %15s %d %d", r->addr, &r->port, r->user, r->pwd, kind,
				&r->dvrs, &r->chans) != 7)
			continue;
		if (!strcmp(r->user, "-"))
			r->user[0] = 0;
		if (!strcmp(r->pwd, "-"))
			r->pwd[0] = 0;
		r->kind = !strcmp(kind, "dvr") ? 0 : !strcmp(kind, "stream") ? 1 : -1;
		if (r->kind < 0 || r->dvrs < 1 || r->chans < 0)
			continue;
		if (r->chans > MAX_CAM)
			r->chans = MAX_CAM;
		n++;
	}
	fclose(f);
	return n;
}

/* The table row for server s: same address, and same port unless s is a serial-number device. */
static Row *findRow(Server *s, int n)
{
	int i;
	for (i = 0; i < n; i++)
		if (!strcmp(rows[i].addr, s->addr) && (s->nettype == 0 || rows[i].port == s->port))
			return &rows[i];
	return NULL;
}

/* ---------- device list ---------- */

static void freeServer(int n)
{
	Server *s = &srv[n];
	free(s->name);
	free(s->addr);
	free(s->user);
	free(s->pwd);
	memset(s, 0, sizeof *s);
}

static int blank(void)
{
	int i;
	for (i = 0; i < MAX_SERVER; i++)
		if (!srv[i].used)
			return i;
	return MAX_SERVER;
}

static void setServer(int n, int nettype, char *addr, char *user, char *pwd, int port, char *name, int type)
{
	Server *s = &srv[n];
	free(s->name);
	free(s->addr);
	free(s->user);
	free(s->pwd);
	s->used = 1;
	s->nettype = nettype;
	s->addr = addr;
	s->user = user;
	s->pwd = pwd;
	s->port = port;
	s->name = name;
	s->type = type;
}

static void putField(FILE *f, const char *s, int sep)
{
	for (; *s; s++)
		if (*s == '\\')
			fputs("\\\\", f);
		else if (*s == '\t')
			fputs("\\t", f);
		else if (*s == '\n')
			fputs("\\n", f);
		else if (*s == '\r')
			fputs("\\r", f);
		else
			fputc(*s, f);
	fputc(sep, f);
}

/* Next tab-separated field of *p, unescaped in place; NULL when the line has no more. */
static char *nextField(char **p)
{
	char *r = *p, *s = r, *w = r;
	if (!r)
		return NULL;
	for (; *s && *s != '\t' && *s != '\n' && *s != '\r'; s++)
	{
		if (*s == '\\' && s[1])
		{
			s++;
			*w++ = *s == 't' ? '\t' : *s == 'n' ? '\n' : *s == 'r' ? '\r' : *s;
		}
		else
			*w++ = *s;
	}
	*p = *s == '\t' ? s + 1 : NULL;
	*w = 0;
	return r;
}

static void save(void)
{
	FILE *f;
	char dir[512], *c;
	int i;
	if (!cfgPath)
		return;
	snprintf(dir, sizeof dir, "%s", cfgPath);
	if ((c = strrchr(dir, '/')) && c != dir)
	{
		*c = 0;
		mkdirs(dir);
	}
	if (!(f = fopen(cfgPath, "w")))
		return;
	fputs("# number\tnettype\tport\ttype\tname\taddress\tuser\tpassword\n", f);
	for (i = 0; i < count; i++)
	{
		Server *s = &srv[order[i]];
		fprintf(f, "%d\t%d\t%d\t%d\t", order[i], s->nettype, s->port, s->type);
		putField(f, s->name, '\t');
		putField(f, s->addr, '\t');
		putField(f, s->user, '\t');
		putField(f, s->pwd, '\n');
	}
	fclose(f);
}

static void load(void)
{
	FILE *f = cfgPath ? fopen(cfgPath, "r") : NULL;
	char *line = NULL;
	size_t cap = 0;
	if (!f)
		return;
	while (count < MAX_SERVER && getline(&line, &cap, f) > 0)
	{
		char *p = line, *v[8];
		int i, n;
		if (*line == '#')
			continue;
		for (i = 0; i < 8 && (v[i] = nextField(&p)); i++)
			;
		if (i < 8)
			continue;
		n = atoi(v[0]);
		if (n < 0 || n >= MAX_SERVER || srv[n].used)
			n = blank();
		setServer(n, atoi(v[1]), strdup(v[5]), strdup(v[6]), strdup(v[7]), atoi(v[2]), strdup(v[4]), atoi(v[3]));
		order[count++] = n;
	}
	free(line);
	fclose(f);
}

static void quit(int n)
{
	int i;
	Server *s = online(n);
	if (!s)
		return;
	s->online = 0;
	for (i = 0; i < MAX_SCREEN; i++)
		if (scr[i].serv == n)
			scr[i].ch = -1;
	if (audioServ == n)
		audioServ = audioCh = -1;
	if (talkServ == n)
		talkServ = talkCh = -1;
	if (cur == n)
		cur = -1;
}

J(void, init)(JNIEnv *env, jclass c, jstring aPath)
{
	char *path = dupj(env, aPath);
	int i;
	LOCK;
	for (i = 0; i < MAX_SERVER; i++)
		freeServer(i);
	count = 0;
	free(cfgPath);
	cfgPath = path;
	load();
	cur = -1;
	errType = 2;
	connType = devVersion = pushOk = forImage = 0;
	for (i = 0; i < MAX_SCREEN; i++)
	{
		scr[i].serv = scr[i].dvr = scr[i].ch = -1;
		streamOf[i] = 0;
	}
	for (i = 0; i < MAX_CAM; i++)
		color[i] = (Color) { 0, 1, 2, 1, 0, 160, 160 };
	audioServ = audioCh = talkServ = talkCh = -1;
	pbAudio = pbStatus = tiCount = remoteCount = 0;
	pbPos = -1;
	if (dlStatus == -3)
		dlStatus = -2;
	dlGen++;
	UNLOCK;
}

J(jint, getServNum)(JNIEnv *env, jclass c, jintArray aServers)
{
	int n;
	if (!aServers)
		return 0;
	n = (*env)->GetArrayLength(env, aServers);
	LOCK;
	if (n > count)
		n = count;
	(*env)->SetIntArrayRegion(env, aServers, 0, n, order);
	n = count;
	UNLOCK;
	return n;
}

#define STR_GETTER(fn, field) \
J(jstring, fn)(JNIEnv *env, jclass c, jint n) \
{ \
	jstring r; \
	Server *s; \
	LOCK; \
	s = get(n); \
	r = str(env, s ? s->field : ""); \
	UNLOCK; \
	return r; \
}
STR_GETTER(getServName, name)
STR_GETTER(getServIP, addr)
STR_GETTER(getUserName, user)
STR_GETTER(getUserPwd, pwd)

#define INT_GETTER(fn, expr, none) \
J(jint, fn)(JNIEnv *env, jclass c, jint n) \
{ \
	int r; \
	Server *s; \
	LOCK; \
	s = get(n); \
	r = s ? (expr) : (none); \
	UNLOCK; \
	return r; \
}
INT_GETTER(getServPort, s->port, 0)
INT_GETTER(getServType, s->type, SERVER_NULL)
/* 1 for a serial-number device, 0 for DDNS/IP: the inverse of the spinner position stored. */
INT_GETTER(getNettype, s->nettype == 0 ? 1 : 0, 0)

/* Add mode appends a device; edit mode (isZero false) returns the number of the device named aPd. */
J(jint, addServer)(JNIEnv *env, jclass c, jboolean isZero, jint aVnosel, jstring aSn, jstring aSd, jstring aId,
	jint aPv, jstring aPd, jint aIndex)
{
	char *addr = dupj(env, aSn), *user = dupj(env, aSd), *pwd = dupj(env, aId), *name = dupj(env, aPd);
	int n = -1, i;
	LOCK;
	if (!isZero)
	{
		for (i = 0; i < count && n < 0; i++)
			if (!strcmp(srv[order[i]].name, name))
				n = order[i];
	}
	else if ((n = blank()) < MAX_SERVER)
	{
		setServer(n, aVnosel, addr, user, pwd, aPv, name, aIndex);
		order[count++] = n;
		addr = user = pwd = name = NULL;
	}
	else
		n = -1;
	UNLOCK;
	free(addr);
	free(user);
	free(pwd);
	free(name);
	return n;
}

J(void, editServer)(JNIEnv *env, jclass c, jboolean isZero, jint addFlag, jstring aSn, jstring aSd, jstring aId,
	jint portNO, jstring aPass, jint modsel, jint aSerNO)
{
	char *addr = dupj(env, aSn), *user = dupj(env, aSd), *pwd = dupj(env, aId), *name = dupj(env, aPass);
	LOCK;
	if (get(aSerNO))
	{
		setServer(aSerNO, addFlag, addr, user, pwd, portNO, name, modsel);
		addr = user = pwd = name = NULL;
	}
	UNLOCK;
	free(addr);
	free(user);
	free(pwd);
	free(name);
}

/* Java saves nothing after a delete, so the list is saved here. */
J(void, delServer)(JNIEnv *env, jclass c, jint aSerNo)
{
	int i, j;
	LOCK;
	if (get(aSerNo))
	{
		quit(aSerNo);
		freeServer(aSerNo);
		for (i = j = 0; i < count; i++)
			if (order[i] != aSerNo)
				order[j++] = order[i];
		count = j;
		save();
	}
	UNLOCK;
}

J(jboolean, checkSname)(JNIEnv *env, jclass c, jstring aSname)
{
	char *name = dupj(env, aSname);
	int i, ok = 1;
	LOCK;
	for (i = 0; i < count; i++)
		if (!strcmp(srv[order[i]].name, name))
			ok = 0;
	UNLOCK;
	free(name);
	return ok;
}

J(jboolean, checkSN)(JNIEnv *env, jclass c, jstring aSNbuf)
{
	char *sn = dupj(env, aSNbuf);
	int ok = isSerial(sn);
	free(sn);
	return ok;
}

J(jint, getBlankIndex)(JNIEnv *env, jclass c)
{
	int n;
	LOCK;
	n = blank();
	UNLOCK;
	return n;
}

J(void, saveDeviceInfo)(JNIEnv *env, jclass c)
{
	LOCK;
	save();
	UNLOCK;
}

/* LAN search: the table's recorders whose address is a serial number. */
J(jobjectArray, getNvrIP)(JNIEnv *env, jclass c, jobject aInfo)
{
	jclass cls = aInfo ? (*env)->GetObjectClass(env, aInfo) : (*env)->FindClass(env, "com/obvemex/monitor/SearchInfo");
	jmethodID ctor = cls ? (*env)->GetMethodID(env, cls, "<init>", "()V") : NULL;
	jfieldID fNum, fIp, fSn, fPort;
	jobjectArray arr = NULL;
	int i, k, n = 0;
	if (!ctor)
		return NULL;
	fNum = (*env)->GetFieldID(env, cls, "num", "I");
	fIp = (*env)->GetFieldID(env, cls, "nvrIp", "Ljava/lang/String;");
	fSn = (*env)->GetFieldID(env, cls, "serialNum", "Ljava/lang/String;");
	fPort = (*env)->GetFieldID(env, cls, "port", "I");
	if (!fNum || !fIp || !fSn || !fPort)
		return NULL;
	LOCK;
	k = readTable();
	for (i = 0; i < k; i++)
		n += isSerial(rows[i].addr);
	remoteCount = 0;
	if ((arr = (*env)->NewObjectArray(env, n, cls, NULL)))
		for (i = 0; i < k; i++)
		{
			jobject o, ip, sn;
			if (!isSerial(rows[i].addr))
				continue;
			if (!(o = (*env)->NewObject(env, cls, ctor)))
				break;
			ip = str(env, "127.0.0.1");	/* the stand-in recorders are local */
			sn = str(env, rows[i].addr);
			(*env)->SetIntField(env, o, fNum, remoteCount);
			(*env)->SetObjectField(env, o, fIp, ip);
			(*env)->SetObjectField(env, o, fSn, sn);
			(*env)->SetIntField(env, o, fPort, rows[i].port);
			(*env)->SetObjectArrayElement(env, arr, remoteCount++, o);
			(*env)->DeleteLocalRef(env, o);
			(*env)->DeleteLocalRef(env, ip);
			(*env)->DeleteLocalRef(env, sn);
		}
	UNLOCK;
	return arr;
}

J(jint, getRemoteServerCount)(JNIEnv *env, jclass c)
{
	int n;
	LOCK;
	n = remoteCount;
	UNLOCK;
	return n;
}

/* ---------- sessions ---------- */

/* 0 dvr, 1 stream server, -1 no such recorder, -2 wrong user or password. */
J(jint, login)(JNIEnv *env, jclass c, jint aServerNO)
{
	Server *s;
	Row *r;
	int ret = -1;
	LOCK;
	connType = 1;
	s = get(aServerNO);
	r = s ? findRow(s, readTable()) : NULL;
	if (!r)
		errType = 0;
	else if (strcmp(r->user, s->user) || strcmp(r->pwd, s->pwd))
		ret = -2;
	else
	{
		s->online = 1;
		s->kind = r->kind;
		s->dvrs = r->kind ? r->dvrs : 1;
		s->chans = r->chans;
		cur = aServerNO;
		pushOk = 1;
		ret = r->kind;
	}
	UNLOCK;
	return ret;
}

J(void, quitServer)(JNIEnv *env, jclass c, jint aIndex)
{
	LOCK;
	quit(aIndex);
	UNLOCK;
}

J(void, OnExit)(JNIEnv *env, jclass c)
{
	int i;
	LOCK;
	for (i = 0; i < MAX_SERVER; i++)
		quit(i);
	save();
	UNLOCK;
}

/* True when the serial number (address) of server aIdx is in the table. */
J(jboolean, getRemoteServerIp)(JNIEnv *env, jclass c, jint aIdx)
{
	Server *s;
	int i, n, ok = 0;
	LOCK;
	s = get(aIdx);
	n = s ? readTable() : 0;
	for (i = 0; i < n; i++)
		if (!strcmp(rows[i].addr, s->addr))
			ok = 1;
	if (!ok)
		errType = 0;
	UNLOCK;
	return ok;
}

#define INT_STATE(fn, expr) \
J(jint, fn)(JNIEnv *env, jclass c) \
{ \
	int r; \
	LOCK; \
	r = (expr); \
	UNLOCK; \
	return r; \
}
INT_STATE(getErrorType, errType)
INT_STATE(getConnectype, connType)
INT_STATE(getCurrentMode, displayMode)
INT_STATE(getThirdStreamStatus, thirdStream)
INT_STATE(getStreamCtrlType, color[colorCh].ctrl)
INT_STATE(getStreamLarge, color[colorCh].large)
INT_STATE(getContrast, color[colorCh].contrast)
INT_STATE(getWbMode, color[colorCh].wb)
INT_STATE(getEage, color[colorCh].eage)
INT_STATE(getRvalue, color[colorCh].r)
INT_STATE(getBvalue, color[colorCh].b)
INT_STATE(getDownloadProgress, dlProgress)
INT_STATE(getDownloadStatus, dlStatus)
INT_STATE(getportO, get(cur) ? srv[cur].port : 0)
INT_STATE(getportOpred, get(cur) ? srv[cur].port : 0)

J(jboolean, getDeviceVersion)(JNIEnv *env, jclass c)
{
	int r;
	LOCK;
	r = devVersion;
	UNLOCK;
	return r;
}

J(void, reSetDeviceVersionFlag)(JNIEnv *env, jclass c)
{
	LOCK;
	devVersion = 0;
	UNLOCK;
}

J(void, setConnectForImage)(JNIEnv *env, jclass c)
{
	LOCK;
	forImage = 1;
	UNLOCK;
}

J(void, initpushlogin)(JNIEnv *env, jclass c)
{
	LOCK;
	pushOk = 0;
	UNLOCK;
}

/* True when a login succeeded since initpushlogin. */
J(jboolean, pushlogin)(JNIEnv *env, jclass c)
{
	int r;
	LOCK;
	r = pushOk;
	UNLOCK;
	return r;
}

/* Fills a with the channel numbers of recorder dvr on server n; returns how many. */
static int channels(JNIEnv *env, jint n, jint dvr, jintArray a)
{
	jint ch[MAX_CAM];
	int i, k = 0, len;
	Server *s;
	if (!a)
		return 0;
	len = (*env)->GetArrayLength(env, a);
	LOCK;
	s = online(n);
	for (i = 0; s && i < s->chans && k < len; i++)
		if (chOk(s, dvr, i))
			ch[k++] = i;
	UNLOCK;
	(*env)->SetIntArrayRegion(env, a, 0, k, ch);
	return k;
}

J(jint, getCamNum)(JNIEnv *env, jclass c, jint aServerNO, jint aPassword, jintArray aFlag)
{
	return channels(env, aServerNO, aPassword, aFlag);
}

J(jint, getCamNumPB)(JNIEnv *env, jclass c, jint aServerNO, jint aPassword, jintArray aFlag)
{
	return channels(env, aServerNO, aPassword, aFlag);
}

/* Every channel has audio and talk. */
J(jint, getAudioRight)(JNIEnv *env, jclass c, jint aServerNO, jint aChlNO, jintArray getChannelAudio)
{
	return channels(env, aServerNO, aChlNO, getChannelAudio);
}

J(jstring, getCamOsdText)(JNIEnv *env, jclass c, jint aServerNO, jint aCamNO, jint aIndex)
{
	char t[16] = "";
	LOCK;
	if (chOk(online(aServerNO), aCamNO, aIndex))
		snprintf(t, sizeof t, "CH%d", aIndex + 1);
	UNLOCK;
	return str(env, t);
}

/* Recorders behind a stream server are named DVR1...; a dvr login leaves the name to Java. */
J(jstring, getDvrOsdText)(JNIEnv *env, jclass c, jint aServerNO, jint aIndex)
{
	char t[16] = "";
	Server *s;
	LOCK;
	s = online(aServerNO);
	if (s && s->kind == 1 && aIndex >= 0 && aIndex < s->dvrs)
		snprintf(t, sizeof t, "DVR%d", aIndex + 1);
	UNLOCK;
	return str(env, t);
}

J(jint, getDvrNum)(JNIEnv *env, jclass c, jint aServerNO)
{
	Server *s;
	int r;
	LOCK;
	s = online(aServerNO);
	r = s ? s->dvrs : 0;
	UNLOCK;
	return r;
}

J(jboolean, getDvrCtrlInfo)(JNIEnv *env, jclass c, jint aServerNO, jint aScreenNO)
{
	Server *s;
	int r;
	LOCK;
	s = online(aServerNO);
	r = s && aScreenNO >= 0 && aScreenNO < s->dvrs;
	UNLOCK;
	return r;
}

J(jboolean, checkRightPB)(JNIEnv *env, jclass c, jint aServerNO)
{
	int r;
	LOCK;
	r = online(aServerNO) != NULL;
	UNLOCK;
	return r;
}

/* ---------- live video: screens ---------- */

J(void, windowCreate)(JNIEnv *env, jclass c, jobject aSurface, jint aHeight) {}
J(void, windowDestroy)(JNIEnv *env, jclass c, jobject aSurface, jint aHeight) {}
J(void, resize)(JNIEnv *env, jclass c, jint aIndex, jint aW, jint aH) {}
J(void, getCurScreen)(JNIEnv *env, jclass c, jintArray aScreen) {}
J(void, changeScreen)(JNIEnv *env, jclass c, jint aScreen) {}

#define SET_STATE(fn, stmt) \
J(void, fn)(JNIEnv *env, jclass c) \
{ \
	LOCK; \
	stmt; \
	UNLOCK; \
}
SET_STATE(setView, viewOn = 1)
SET_STATE(setNoView, viewOn = 0)
SET_STATE(setPBView, pbViewOn = 1)
SET_STATE(setPBNoView, pbViewOn = 0)
SET_STATE(setThirdStreamStatus, thirdStream = !thirdStream)
SET_STATE(startPlayback, pbStatus = 0; pbPos = -1)	/* nothing plays until startCamFile */
SET_STATE(startPBAudio, pbAudio = 1)
SET_STATE(stopPBAudio, pbAudio = 0)
SET_STATE(stopTalk, talkServ = talkCh = -1)

J(void, setViewMode)(JNIEnv *env, jclass c, jint aVnosel)
{
	LOCK;
	viewMode = aVnosel;
	UNLOCK;
}

J(void, zoomScreen)(JNIEnv *env, jclass c, jint aScreen)
{
	LOCK;
	zoomed = aScreen;
	UNLOCK;
}

J(void, adaptDisplay)(JNIEnv *env, jclass c, jint aCameraNo)
{
	LOCK;
	if (aCameraNo == 1 || aCameraNo == 2)
		displayMode = aCameraNo;
	UNLOCK;
}

/* Called as (stream mode, screen id). */
J(void, switchStream)(JNIEnv *env, jclass c, jint aCameraNO, jint aStreamNO)
{
	LOCK;
	if (aStreamNO >= 0 && aStreamNO < MAX_SCREEN)
		streamOf[aStreamNO] = aCameraNO;
	UNLOCK;
}

/* Position i of both arrays is screen i: recorder index and channel, -1 for an empty cell. */
static void screens(JNIEnv *env, jint serv, jintArray devs, jintArray chs, int start)
{
	jint d[MAX_SCREEN], ch[MAX_SCREEN];
	int i, n;
	if (!devs || !chs)
		return;
	n = (*env)->GetArrayLength(env, devs);
	if (n > (*env)->GetArrayLength(env, chs))
		n = (*env)->GetArrayLength(env, chs);
	if (n > MAX_SCREEN)
		n = MAX_SCREEN;
	(*env)->GetIntArrayRegion(env, devs, 0, n, d);
	(*env)->GetIntArrayRegion(env, chs, 0, n, ch);
	LOCK;
	for (i = 0; i < n; i++)
		if (ch[i] >= 0 && start && chOk(online(serv), d[i], ch[i]))
			scr[i] = (Screen) { serv, d[i], ch[i] };
		else if (ch[i] >= 0 && !start)
			scr[i].serv = scr[i].dvr = scr[i].ch = -1;
	UNLOCK;
}

J(void, startCam)(JNIEnv *env, jclass c, jint aServerNO, jintArray aCamNO, jintArray aIndex)
{
	screens(env, aServerNO, aCamNO, aIndex, 1);
}

J(void, stopCam)(JNIEnv *env, jclass c, jint aServerNO, jintArray aCamNO, jintArray aIndex)
{
	screens(env, aServerNO, aCamNO, aIndex, 0);
}

/* Per screen id: 128 while a started channel shows video, 0 for an idle screen. */
J(jintArray, checkAcitive)(JNIEnv *env, jclass c)
{
	jint st[MAX_SCREEN];
	jintArray a = (*env)->NewIntArray(env, MAX_SCREEN);
	int i;
	LOCK;
	for (i = 0; i < MAX_SCREEN; i++)
		st[i] = scr[i].ch >= 0 && online(scr[i].serv) ? 128 : 0;
	UNLOCK;
	if (a)
		(*env)->SetIntArrayRegion(env, a, 0, MAX_SCREEN, st);
	return a;
}

J(jboolean, checkView)(JNIEnv *env, jclass c, jint cameraNo, jint serverNo, jint channelNo)
{
	int i, r = 0;
	LOCK;
	for (i = 0; i < MAX_SCREEN; i++)
		if (scr[i].serv == serverNo && scr[i].ch == channelNo && scr[i].ch >= 0)
			r = 1;
	UNLOCK;
	return r;
}

J(jboolean, checkViewPB)(JNIEnv *env, jclass c, jint cameraNo, jint serverNo, jint channelNo)
{
	int r;
	LOCK;
	r = pbStatus != 0 && chOk(online(serverNo), 0, channelNo);
	UNLOCK;
	return r;
}

J(void, swapScreen)(JNIEnv *env, jclass c, jint aSersNO, jint aCurNO)
{
	Screen t;
	LOCK;
	if (aSersNO >= 0 && aSersNO < MAX_SCREEN && aCurNO >= 0 && aCurNO < MAX_SCREEN)
	{
		t = scr[aSersNO];
		scr[aSersNO] = scr[aCurNO];
		scr[aCurNO] = t;
	}
	UNLOCK;
}

J(void, switchChannel)(JNIEnv *env, jclass c, jint aChannelNo, jint aServerNo, jint aScreenNo, jint aOnlySub)
{
	LOCK;
	if (aScreenNo >= 0 && aScreenNo < MAX_SCREEN && chOk(online(aServerNo), 0, aChannelNo))
		scr[aScreenNo] = (Screen) { aServerNo, 0, aChannelNo };
	UNLOCK;
}

/* ---------- audio, talk ---------- */

J(void, startAudio)(JNIEnv *env, jclass c, jint aServerNO, jint aCamNO, jint aIndex)
{
	LOCK;
	if (chOk(online(aServerNO), aCamNO, aIndex))
	{
		audioServ = aServerNO;
		audioCh = aIndex;
	}
	UNLOCK;
}

J(void, stopAudio)(JNIEnv *env, jclass c, jint aServerNO, jint aCamNO)
{
	LOCK;
	audioServ = audioCh = -1;
	UNLOCK;
}

J(void, startTalk)(JNIEnv *env, jclass c, jint aServerNO, jint aChannelNO)
{
	LOCK;
	if (chOk(online(aServerNO), 0, aChannelNO))
	{
		talkServ = aServerNO;
		talkCh = aChannelNO;
	}
	UNLOCK;
}

/* ---------- PTZ, zoom ---------- */

J(jboolean, getPTZInfo)(JNIEnv *env, jclass c, jint aServerNO, jint aCamNO, jint aScreenNO)
{
	int r;
	LOCK;
	r = chOk(online(aServerNO), aCamNO, aScreenNO);
	if (r)
		ptzCh = aScreenNO;
	UNLOCK;
	return r;
}

J(jboolean, IsPTZ)(JNIEnv *env, jclass c, jint aScreenNO, jint aServerNO, jint aCamNO)
{
	int r;
	LOCK;
	r = chOk(online(aServerNO), 0, aCamNO);
	UNLOCK;
	return r;
}

/* The stand-in cameras have plain PTZ (scroll), no 3D positioning. */
J(jboolean, isPtz3D)(JNIEnv *env, jclass c)
{
	return JNI_FALSE;
}

J(void, PTZ3DPosOperation)(JNIEnv *env, jclass c, jint aServerNO, jint aCamNO, jint aIndex, jint aScreenW,
	jint aScreenH, jint aScreenX, jint aScreenY, jint aWidthAxis, jint aHeightAxis) {}

/* Called as (server, recorder, channel, start x, start y, end x, end y). */
J(void, startPtzscroll)(JNIEnv *env, jclass c, jint aController, jint aViewNo, jint aServerNo, jint aCamNo,
	jint aControl, jint aPosX, jint aPosY)
{
	LOCK;
	if (chOk(online(aController), aViewNo, aServerNo))
		ptzCh = aServerNo;
	UNLOCK;
}

J(void, stopPtzscroll)(JNIEnv *env, jclass c, jint aController, jint aViewNo, jint aServerNo, jint aCamNo,
	jint aControl, jint aPosX, jint aPosY) {}

J(void, zoneOperation)(JNIEnv *env, jclass c, jint aServerNO, jint aCamNO, jint aIndex) {}

J(void, startZoomInOperation)(JNIEnv *env, jclass c, jint aServerNO, jint aChannelID, jint aIndex)
{
	LOCK;
	zoomDir = 1;
	UNLOCK;
}

J(void, startZoomOutOperation)(JNIEnv *env, jclass c, jint aServerNO, jint aChannelID, jint aIndex)
{
	LOCK;
	zoomDir = -1;
	UNLOCK;
}

J(void, stopZoomOperation)(JNIEnv *env, jclass c, jint aChlNO, jint aMoveFlag, jint aServerNo)
{
	LOCK;
	zoomDir = 0;
	UNLOCK;
}

/* ---------- colour and encoder settings, kept per channel ---------- */

/* Called as (server, recorder, channel): selects the channel the argument-less getters report. */
J(void, getColorInfo)(JNIEnv *env, jclass c, jint aServerNO, jint aCamNO, jint aIndex)
{
	LOCK;
	colorCh = aIndex >= 0 && aIndex < MAX_CAM ? aIndex : 0;
	UNLOCK;
}

/* aArg1 is the kind: 0 stream control, 1 bit rate, 2 contrast, 3 white balance, 4 enhancement. */
J(void, setCamVideoAudioInfo)(JNIEnv *env, jclass c, jint aServerNO, jint aCamNO, jint aIndex, jint aArg0, jint aArg1)
{
	Color *k;
	if (aIndex < 0 || aIndex >= MAX_CAM)
		return;
	LOCK;
	k = &color[aIndex];
	if (aArg1 == 0)
		k->ctrl = aArg0;
	else if (aArg1 == 1)
		k->large = aArg0;
	else if (aArg1 == 2)
		k->contrast = aArg0;
	else if (aArg1 == 3)
		k->wb = aArg0;
	else if (aArg1 == 4)
		k->eage = aArg0;
	UNLOCK;
}

J(void, setVideoRGB)(JNIEnv *env, jclass c, jint aServerNO, jint aCamNO, jint aIndex, jint aArg0, jint aArg1)
{
	if (aIndex < 0 || aIndex >= MAX_CAM)
		return;
	LOCK;
	color[aIndex].r = aArg0;
	color[aIndex].b = aArg1;
	UNLOCK;
}

/* ---------- playback ---------- */

static int daysIn(int y, int m)
{
	static const int d[] = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	return m == 2 && ((y % 4 == 0 && y % 100 != 0) || y % 400 == 0) ? 29 : d[m - 1];
}

/* Days of month m that hold recordings: every day up to today. */
static int recordedDays(int y, int m)
{
	struct tm t = now();
	int ty = t.tm_year + 1900, tm = t.tm_mon + 1;
	if (m < 1 || m > 12 || y > ty || (y == ty && m > tm))
		return 0;
	return y == ty && m == tm ? t.tm_mday : daysIn(y, m);
}

/* Called as (server, recorder, year, month 1-12): bit i set when day i+1 holds recordings. */
J(jint, getMarkDay)(JNIEnv *env, jclass c, jint aServerNO, jint aGetDayNO, jint aFirstDay, jint aFlag)
{
	int n, bits;
	LOCK;
	n = online(aServerNO) ? recordedDays(aFirstDay, aFlag) : 0;
	UNLOCK;
	bits = n >= 31 ? 0x7fffffff : (1 << n) - 1;
	return bits;
}

/*
 * Called as (server, recorder, year, month, day, channel, count, buffer). A recorded day holds one
 * recording an hour; each takes 8 bytes as MyTextView.PaintVideo reads them: start h m s, end h m s,
 * an unused byte, the alarm flag. Returns the number of recordings.
 */
J(jint, getCamTimeinfo)(JNIEnv *env, jclass c, jint aServerNO, jint aCamNO, jint aIndex, jint aArg0, jint aArg1,
	jint aArg2, jint aArg3, jbyteArray text)
{
	jbyte rec[24 * 8];
	int n = 0, h;
	LOCK;
	if (chOk(online(aServerNO), aCamNO, aArg2) && aArg1 >= 1 && aArg1 <= recordedDays(aIndex, aArg0))
		n = 24;
	if (text && (*env)->GetArrayLength(env, text) < n * 8)
		n = (*env)->GetArrayLength(env, text) / 8;
	tiYear = aIndex;
	tiMonth = aArg0;
	tiDay = aArg1;
	tiCount = n;
	UNLOCK;
	for (h = 0; h < n; h++)
	{
		jbyte r[8] = { h, 0, 0, h, 59, 59, 0, 0 };
		memcpy(rec + h * 8, r, 8);
	}
	if (text && n)
		(*env)->SetByteArrayRegion(env, text, 0, n * 8, rec);
	return n;
}

J(void, playPauseCam)(JNIEnv *env, jclass c, jint aStatus, jint aScreenNO, jint aPicX, jint aPicY)
{
	LOCK;
	pbPos = pbNow();
	pbClock = time(NULL);
	pbStatus = aPicY;	/* called as (server, recorder, channel, status) */
	UNLOCK;
}

J(void, startCamFile)(JNIEnv *env, jclass c, jint aScreenNO, jint aServerNO, jint aChannelNO)
{
	LOCK;
	pbStatus = 2;
	pbPos = -1;
	UNLOCK;
}

J(void, jumpCamFile)(JNIEnv *env, jclass c, jint aServerNO, jint aScreenNO, jint aFlag, jint aPos)
{
	LOCK;
	pbPos = aPos;
	pbClock = time(NULL);
	UNLOCK;
}

J(void, changePlaybackRate)(JNIEnv *env, jclass c, jint aRate, jint aType, jint aIndex)
{
	LOCK;
	pbRate = aRate;
	UNLOCK;
}

/* aTime is where the caller started or last jumped: the position counts on from there. */
J(jint, updatePBTime)(JNIEnv *env, jclass c, jint aTime)
{
	int pos;
	LOCK;
	if (pbPos < 0)
	{
		pbPos = aTime;
		pbClock = time(NULL);
	}
	pos = pbNow();
	UNLOCK;
	return pos;
}

/* Stops file playback and a running download (which then reads as interrupted). */
J(void, stopFilePlay)(JNIEnv *env, jclass c, jint aServerNO, jint aScreenNO)
{
	LOCK;
	pbStatus = 0;
	if (dlStatus == -3)
	{
		dlStatus = -2;
		dlGen++;
	}
	UNLOCK;
}

J(jboolean, OnPBPhoto)(JNIEnv *env, jclass c, jint aScreenNO)
{
	struct tm t = now();
	int ok;
	LOCK;
	ok = chOk(online(cur), 0, aScreenNO);
	UNLOCK;
	return ok && snapshot("/sdcard/wapa/images_pb", aScreenNO, &t);
}

/* ---------- download ---------- */

typedef struct { char *path; int gen, ch, start, end, y, m, d; } Download;

static void *downloadRun(void *arg)
{
	Download *d = arg;
	FILE *f = fopen(d->path, "wb");
	int i, live = f != NULL, span = d->end - d->start;
	for (i = 1; live && i <= DL_STEPS; i++)
	{
		int a = d->start + span * (i - 1) / DL_STEPS, b = d->start + span * i / DL_STEPS;
		usleep(200000);
		fprintf(f, "stand-in recording cam%02d %04d-%02d-%02d %02d:%02d:%02d-%02d:%02d:%02d\n", d->ch + 1, d->y, d->m,
			d->d, a / 3600, a / 60 % 60, a % 60, b / 3600, b / 60 % 60, b % 60);
		LOCK;
		if ((live = dlGen == d->gen))
		{
			dlProgress = i * 100 / DL_STEPS;
			if (i == DL_STEPS)
				dlStatus = fflush(f) == 0 ? 0 : -1;
		}
		UNLOCK;
	}
	if (f)
	{
		fclose(f);
		if (!live)
			unlink(d->path);	/* interrupted: drop the partial file */
	}
	else
	{
		LOCK;
		if (dlGen == d->gen)
			dlStatus = -1;
		UNLOCK;
	}
	free(d->path);
	free(d);
	return NULL;
}

J(void, setDownloadFileName)(JNIEnv *env, jclass c, jstring aPicLocation)
{
	char *p = dupj(env, aPicLocation);
	LOCK;
	free(dlName);
	dlName = p;
	UNLOCK;
}

J(void, setStartTime)(JNIEnv *env, jclass c, jint aStartTime)
{
	LOCK;
	dlStart = aStartTime;
	UNLOCK;
}

J(void, setEndTime)(JNIEnv *env, jclass c, jint aEndTime)
{
	LOCK;
	dlEnd = aEndTime;
	UNLOCK;
}

J(void, setStartStatus)(JNIEnv *env, jclass c)
{
	LOCK;
	dlProgress = 0;
	UNLOCK;
}

/*
 * Called as (server, recorder, channel, start second of the day) for the day of the last
 * getCamTimeinfo. Reads -3 at once, then 0 once the file named by setDownloadFileName is written.
 */
J(void, startDownload)(JNIEnv *env, jclass c, jint aScreenNo, jint aServerNo, jint aChannel, jint aDayNo)
{
	Download *d;
	pthread_t t;
	LOCK;
	dlGen++;
	dlProgress = 0;
	if (!chOk(online(aScreenNo), aServerNo, aChannel) || tiCount <= 0 || aDayNo < 0 || aDayNo >= dlEnd)
		dlStatus = -4;
	else if (!dlName || !*dlName || !(d = calloc(1, sizeof *d)))
		dlStatus = -1;
	else
	{
		*d = (Download) { strdup(dlName), dlGen, aChannel, aDayNo, dlEnd, tiYear, tiMonth, tiDay };
		dlStatus = -3;
		if (pthread_create(&t, NULL, downloadRun, d) == 0)
			pthread_detach(t);
		else
		{
			dlStatus = -1;
			free(d->path);
			free(d);
		}
	}
	UNLOCK;
}

/* ---------- snapshots ---------- */

/* Live snapshot of screen aScreen into /sdcard/wapa/images. */
J(jboolean, OnPhoto)(JNIEnv *env, jclass c, jint aScreen)
{
	struct tm t = now();
	int ch = -1;
	LOCK;
	if (aScreen >= 0 && aScreen < MAX_SCREEN && scr[aScreen].ch >= 0 && online(scr[aScreen].serv))
		ch = scr[aScreen].ch;
	UNLOCK;
	return ch >= 0 && snapshot("/sdcard/wapa/images", ch, &t);
}

/* Alarm picture, called as (server, year, month, day, hour, minute, second, channel). */
J(jboolean, getImage)(JNIEnv *env, jclass c, jint aServerNO, jint aChannelNO, jint aScreenNO, jint aPicX, jint aPicY,
	jint aPicW, jint aPicH, jint aCamMode)
{
	struct tm t = { .tm_year = aChannelNO - 1900, .tm_mon = aScreenNO - 1, .tm_mday = aPicX, .tm_hour = aPicY,
		.tm_min = aPicW, .tm_sec = aPicH };
	int ok;
	LOCK;
	ok = chOk(online(aServerNO), 0, aCamMode);
	forImage = 0;
	UNLOCK;
	return ok && snapshot("/sdcard/wapa/images_alarm", aCamMode, &t);
}

/* ---------- cloud account: the sign-in service is not there ---------- */

J(jint, phoneRegister)(JNIEnv *env, jclass c, jstring aPhone, jstring aPwd) { return -1; }
J(jint, phoneLogin)(JNIEnv *env, jclass c, jstring aPhone, jstring aPwd) { return -1; }
J(jint, resetUsrPwd)(JNIEnv *env, jclass c, jstring aPhone, jstring aPwd) { return -1; }
J(jint, upLoadDevInfo)(JNIEnv *env, jclass c, jstring aPhone, jint aArg0, jint aArg1) { return -1; }
J(jint, downLoadDevInfo)(JNIEnv *env, jclass c, jstring aPhone) { return -1; }
/* Days left of the viewing package: unpaid. */
J(jint, getPayInfo)(JNIEnv *env, jclass c, jstring aPhone) { return 0; }
