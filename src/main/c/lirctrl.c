/*
 * lirctrl: the native controller behind LIRCtrlJ. It keeps the log file, checks room names and
 * case field patterns, and holds the link to the room's recorder: a connect runs in a thread of
 * its own, which then reads what the recorder sends and keeps the latest state for the UI to poll.
 *
 * Wire format between lirctrl and the recorder: TCP, one message a line ending in LF, in UTF-8.
 * The fields of a message are separated by TAB; inside a field backslash, TAB, CR and LF are
 * written as \\, \t, \r and \n.
 *
 * app -> recorder
 *   HELLO room                     first message after the TCP connect
 *   REC start pause                start (1) or stop (0) recording; pause 1 pauses instead of stopping
 *   MUTE mute                      1 mutes, 0 unmutes
 *   NEW | CLOSE | OPEN path        new file, close the file, open a file ("" opens the most recent)
 *   NOTE id text                   id -1 adds a note bookmark, else edits that bookmark's note
 *   DEL id                         deletes the bookmark
 *   STRU                           asks for the case structure
 *   USERS                          asks for the user list
 *   CASE row n name1..nameN value1..valueN note
 *                                  row: a case's id edits it, -1 adds a case to the open file,
 *                                  -2 opens a new file with it, -3 also starts recording
 * recorder -> app
 *   HELLO users                    1 when the recorder supports users; the connect is done
 *   STATE running led recstate recen readonly file nbm, then for each bookmark:
 *         id type readonly time offs value1..value10 note disp
 *   STRU xml                       the case structure
 *   USERS n, then for each user: name fullname defdep ndeps dep1..depN
 *   ERR text                       an error; a "%&*" prefix marks a critical one
 */
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <pthread.h>
#include <regex.h>
#include <stdarg.h>
#include <stddef.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#define ROOM_NAME_MAX     64
#define CONNECT_TIMEOUT   5000   /* ms */
#define STATE_FIELDS      8      /* STATE ... nbm */
#define BM_FIELDS         17     /* id type readonly time offs value1..value10 note disp */
#define CASE_MAX_FIELDS   10

enum { STAGE_IDLE, STAGE_CONNECTING, STAGE_CONNECTED, STAGE_FAILED };

/* one received message: fields point into buf */
typedef struct
{
    char  *buf;
    char **f;
    int    n;
} Msg;

typedef struct
{
    pthread_mutex_t mx;
    pthread_t       thread;
    int             bThread;
    int             sock;
    volatile int    bStop;
    int             iStage;
    char           *sStageErr;
    char            sAddr[64];
    int             iPort;
    char           *sRoom;
    int             bSuppUsers;
    int             bHasUsers;
    int             bChanged;
    Msg             state;
    Msg             users;
    int            *aUserIdx;  /* index of each user's name field in users */
    int             nUsers;
    char           *sCaseStru;
    char           *sSocketErr;
    char           *sServiceErr;
} LIRCtrl;

static FILE           *g_pLog = NULL;
static pthread_mutex_t g_logMx = PTHREAD_MUTEX_INITIALIZER;

/* ---------------------------------------------------------------- strings */

static char *StrDup(const char *s)
{
    return strdup(s ? s : "");
}

static void SetStr(char **pDst, const char *s)
{
    free(*pDst);
    *pDst = s ? strdup(s) : NULL;
}

/* Java string -> malloc'ed UTF-8 */
static char *FromJ(JNIEnv *env, jstring js)
{
    if (js == NULL)
        return StrDup("");
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID mid = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    jstring jcs = (*env)->NewStringUTF(env, "UTF-8");
    jbyteArray ba = (jbyteArray)(*env)->CallObjectMethod(env, js, mid, jcs);
    jsize n = (*env)->GetArrayLength(env, ba);
    char *s = malloc(n + 1);
    (*env)->GetByteArrayRegion(env, ba, 0, n, (jbyte *)s);
    s[n] = 0;
    (*env)->DeleteLocalRef(env, ba);
    (*env)->DeleteLocalRef(env, jcs);
    (*env)->DeleteLocalRef(env, cls);
    return s;
}

/* UTF-8 -> Java string */
static jstring ToJ(JNIEnv *env, const char *s)
{
    if (s == NULL)
        s = "";
    jsize n = (jsize)strlen(s);
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID mid = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    jbyteArray ba = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, ba, 0, n, (const jbyte *)s);
    jstring jcs = (*env)->NewStringUTF(env, "UTF-8");
    jstring res = (jstring)(*env)->NewObject(env, cls, mid, ba, jcs);
    (*env)->DeleteLocalRef(env, ba);
    (*env)->DeleteLocalRef(env, jcs);
    (*env)->DeleteLocalRef(env, cls);
    return res;
}

/* UTF-8 -> Java string, freeing the UTF-8 */
static jstring ToJFree(JNIEnv *env, char *s)
{
    jstring js = ToJ(env, s);
    free(s);
    return js;
}

/* growing buffer for an outgoing message */
typedef struct
{
    char  *p;
    size_t len, cap;
} Buf;

static void BufAdd(Buf *b, const char *s, size_t n)
{
    if (b->len + n + 1 > b->cap)
    {
        b->cap = (b->len + n + 1) * 2;
        b->p = realloc(b->p, b->cap);
    }
    memcpy(b->p + b->len, s, n);
    b->len += n;
    b->p[b->len] = 0;
}

/* appends TAB and the escaped field (no TAB before the first one) */
static void BufField(Buf *b, const char *s)
{
    if (b->len > 0)
        BufAdd(b, "\t", 1);
    for (; s && *s; s++)
    {
        switch (*s)
        {
        case '\\': BufAdd(b, "\\\\", 2); break;
        case '\t': BufAdd(b, "\\t", 2);  break;
        case '\r': BufAdd(b, "\\r", 2);  break;
        case '\n': BufAdd(b, "\\n", 2);  break;
        default:   BufAdd(b, s, 1);      break;
        }
    }
}

static void BufInt(Buf *b, int i)
{
    char s[16];
    snprintf(s, sizeof(s), "%d", i);
    BufField(b, s);
}

/* splits a line into unescaped fields */
static void ParseMsg(Msg *m, const char *sLine)
{
    m->buf = StrDup(sLine);
    m->n = 1;
    for (const char *p = sLine; *p; p++)
        if (*p == '\t')
            m->n++;
    m->f = malloc(sizeof(char *) * m->n);
    int i = 0;
    char *out = m->buf;
    m->f[0] = out;
    for (const char *p = sLine; *p; p++)
    {
        if (*p == '\t')
        {
            *out++ = 0;
            m->f[++i] = out;
        }
        else if (*p == '\\' && p[1])
        {
            p++;
            *out++ = (*p == 't') ? '\t' : (*p == 'r') ? '\r' : (*p == 'n') ? '\n' : *p;
        }
        else
            *out++ = *p;
    }
    *out = 0;
}

static void FreeMsg(Msg *m)
{
    free(m->buf);
    free(m->f);
    memset(m, 0, sizeof(*m));
}

static const char *MsgField(const Msg *m, int i)
{
    return (i >= 0 && i < m->n) ? m->f[i] : "";
}

/* ---------------------------------------------------------------- log */

JNIEXPORT jboolean JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniInitFileProt(JNIEnv *env, jclass cls, jstring jsDir)
{
    char *sDir = FromJ(env, jsDir);
    char sPath[4096];
    snprintf(sPath, sizeof(sPath), "%s/lirctrl.log", sDir);
    free(sDir);

    pthread_mutex_lock(&g_logMx);
    if (g_pLog)
        fclose(g_pLog);
    g_pLog = fopen(sPath, "a");
    jboolean bOk = g_pLog != NULL;
    pthread_mutex_unlock(&g_logMx);
    return bOk;
}

static int ProtLine(const char *sMsg, int bTitle)
{
    int bOk = 0;
    pthread_mutex_lock(&g_logMx);
    if (g_pLog)
    {
        if (bTitle)
            bOk = fprintf(g_pLog, "%s\n", sMsg) >= 0;
        else
        {
            struct timeval tv;
            struct tm tmNow;
            gettimeofday(&tv, NULL);
            localtime_r(&tv.tv_sec, &tmNow);
            bOk = fprintf(g_pLog, "%04d.%02d.%02d %02d:%02d:%02d.%03d %s\n",
                          tmNow.tm_year + 1900, tmNow.tm_mon + 1, tmNow.tm_mday, tmNow.tm_hour,
                          tmNow.tm_min, tmNow.tm_sec, (int)(tv.tv_usec / 1000), sMsg) >= 0;
        }
        bOk = bOk && fflush(g_pLog) == 0;
    }
    pthread_mutex_unlock(&g_logMx);
    return bOk;
}

JNIEXPORT jboolean JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniProt(JNIEnv *env, jclass cls, jstring jsMsg, jboolean bTitle)
{
    char *sMsg = FromJ(env, jsMsg);
    int bOk = ProtLine(sMsg, bTitle);
    free(sMsg);
    return bOk;
}

/* ---------------------------------------------------------------- rooms and case fields */

JNIEXPORT jstring JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniIsValidRoom(JNIEnv *env, jclass cls, jstring jsRoom)
{
    char sErr[128] = "";
    jsize n = jsRoom ? (*env)->GetStringLength(env, jsRoom) : 0;
    if (n > ROOM_NAME_MAX)
        snprintf(sErr, sizeof(sErr), "The room name is longer than %d characters.", ROOM_NAME_MAX);
    else if (n > 0)
    {
        const jchar *p = (*env)->GetStringChars(env, jsRoom, NULL);
        for (jsize i = 0; i < n && !sErr[0]; i++)
        {
            if (p[i] < 0x20 || p[i] == 0x7f)
                snprintf(sErr, sizeof(sErr), "The room name must not hold control characters.");
            else if (p[i] < 0x80 && strchr("\\/:*?\"<>|", (char)p[i]))
                snprintf(sErr, sizeof(sErr), "The room name must not hold the character %c.", (char)p[i]);
        }
        (*env)->ReleaseStringChars(env, jsRoom, p);
    }
    return ToJ(env, sErr);
}

JNIEXPORT jboolean JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniIsEqualRooms(JNIEnv *env, jclass cls, jstring jsRoom1, jstring jsRoom2)
{
    if (jsRoom1 == NULL || jsRoom2 == NULL)
        return jsRoom1 == jsRoom2;
    jclass strCls = (*env)->FindClass(env, "java/lang/String");
    jmethodID midTrim = (*env)->GetMethodID(env, strCls, "trim", "()Ljava/lang/String;");
    jmethodID midEq = (*env)->GetMethodID(env, strCls, "equalsIgnoreCase", "(Ljava/lang/String;)Z");
    jobject js1 = (*env)->CallObjectMethod(env, jsRoom1, midTrim);
    jobject js2 = (*env)->CallObjectMethod(env, jsRoom2, midTrim);
    return (*env)->CallBooleanMethod(env, js1, midEq, js2);
}

/* a field of template type holds a POSIX extended regular expression that the whole value must match;
   an empty value (a field left empty) passes */
JNIEXPORT jboolean JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniIsStringMatchStandard(JNIEnv *env, jclass cls, jstring jsValue, jstring jsFormat)
{
    char *sValue = FromJ(env, jsValue);
    char *sFormat = FromJ(env, jsFormat);
    char *sPattern = malloc(strlen(sFormat) + 5);
    sprintf(sPattern, "^(%s)$", sFormat);

    regex_t re;
    jboolean bMatch = JNI_FALSE;
    if (regcomp(&re, sPattern, REG_EXTENDED | REG_ICASE | REG_NOSUB) == 0)
    {
        bMatch = !*sValue || regexec(&re, sValue, 0, NULL, 0) == 0;
        regfree(&re);
    }
    free(sPattern);
    free(sFormat);
    free(sValue);
    return bMatch;
}

JNIEXPORT jstring JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniStringToStandard(JNIEnv *env, jclass cls, jstring jsValue, jstring jsFormat)
{
    if (jsValue == NULL)
        return ToJ(env, "");
    jclass locCls = (*env)->FindClass(env, "java/util/Locale");
    jfieldID fidRoot = (*env)->GetStaticFieldID(env, locCls, "ROOT", "Ljava/util/Locale;");
    jobject root = (*env)->GetStaticObjectField(env, locCls, fidRoot);
    jclass strCls = (*env)->FindClass(env, "java/lang/String");
    jmethodID mid = (*env)->GetMethodID(env, strCls, "toUpperCase", "(Ljava/util/Locale;)Ljava/lang/String;");
    return (jstring)(*env)->CallObjectMethod(env, jsValue, mid, root);
}

/* ---------------------------------------------------------------- the controller */

static LIRCtrl *Ctl(jlong lContext)
{
    return (LIRCtrl *)(intptr_t)lContext;
}

/* empties what the recorder told; called with the mutex held */
static void ClearState(LIRCtrl *c)
{
    FreeMsg(&c->state);
    FreeMsg(&c->users);
    free(c->aUserIdx);
    c->aUserIdx = NULL;
    c->nUsers = 0;
    c->bHasUsers = 0;
    c->bSuppUsers = 0;
    SetStr(&c->sCaseStru, NULL);
}

static void SendBuf(LIRCtrl *c, Buf *b)
{
    BufAdd(b, "\n", 1);
    pthread_mutex_lock(&c->mx);
    if (c->sock >= 0 && c->iStage == STAGE_CONNECTED)
    {
        for (size_t off = 0; off < b->len;)
        {
            ssize_t r = send(c->sock, b->p + off, b->len - off, MSG_NOSIGNAL);
            if (r <= 0)
                break;
            off += r;
        }
    }
    pthread_mutex_unlock(&c->mx);
    free(b->p);
}

/* sends a command of fixed text fields */
static void SendCmd(LIRCtrl *c, int n, ...)
{
    Buf b = { 0 };
    va_list va;
    va_start(va, n);
    for (int i = 0; i < n; i++)
        BufField(&b, va_arg(va, const char *));
    va_end(va);
    SendBuf(c, &b);
}

/* handles one message from the recorder */
static void HandleMsg(LIRCtrl *c, const char *sLine)
{
    Msg m;
    ParseMsg(&m, sLine);
    const char *sCmd = m.f[0];

    pthread_mutex_lock(&c->mx);
    if (strcmp(sCmd, "HELLO") == 0)
    {
        c->bSuppUsers = atoi(MsgField(&m, 1)) != 0;
        c->iStage = STAGE_CONNECTED;
    }
    else if (strcmp(sCmd, "STATE") == 0)
    {
        FreeMsg(&c->state);
        c->state = m;
        m.buf = NULL;
    }
    else if (strcmp(sCmd, "STRU") == 0)
        SetStr(&c->sCaseStru, MsgField(&m, 1));
    else if (strcmp(sCmd, "USERS") == 0)
    {
        FreeMsg(&c->users);
        free(c->aUserIdx);
        c->users = m;
        m.buf = NULL;
        int nUsers = atoi(MsgField(&c->users, 1));
        c->aUserIdx = malloc(sizeof(int) * (nUsers > 0 ? nUsers : 1));
        c->nUsers = 0;
        for (int i = 2; c->nUsers < nUsers && i + 3 < c->users.n; i += 4 + atoi(c->users.f[i + 3]))
            c->aUserIdx[c->nUsers++] = i;
        c->bHasUsers = 1;
    }
    else if (strcmp(sCmd, "ERR") == 0)
        SetStr(&c->sServiceErr, MsgField(&m, 1));
    c->bChanged = 1;
    pthread_mutex_unlock(&c->mx);

    if (m.buf)
        FreeMsg(&m);
}

/* the connect failed: GetConnectionStage gives the reason */
static void SetFailed(LIRCtrl *c, const char *sDetail)
{
    char sErr[256];
    snprintf(sErr, sizeof(sErr), "Cannot connect to %s:%d: %s", c->sAddr, c->iPort, sDetail);
    pthread_mutex_lock(&c->mx);
    c->iStage = STAGE_FAILED;
    SetStr(&c->sStageErr, sErr);
    c->bChanged = 1;
    pthread_mutex_unlock(&c->mx);
    ProtLine(sErr, 0);
}

/* connects, says HELLO, then reads the recorder's messages until the link ends */
static void *LinkThread(void *pArg)
{
    LIRCtrl *c = pArg;
    struct sockaddr_in sa;
    memset(&sa, 0, sizeof(sa));
    sa.sin_family = AF_INET;
    sa.sin_port = htons((uint16_t)c->iPort);
    if (inet_pton(AF_INET, c->sAddr, &sa.sin_addr) != 1)
    {
        SetFailed(c, "invalid address");
        return NULL;
    }

    int s = socket(AF_INET, SOCK_STREAM, 0);
    fcntl(s, F_SETFL, O_NONBLOCK);
    int r = connect(s, (struct sockaddr *)&sa, sizeof(sa));
    int iErr = (r == 0) ? 0 : errno;
    if (iErr == EINPROGRESS)
    {
        struct pollfd pfd = { s, POLLOUT, 0 };
        iErr = ETIMEDOUT;
        for (int iWaited = 0; iWaited < CONNECT_TIMEOUT && !c->bStop; iWaited += 100)
        {
            if (poll(&pfd, 1, 100) > 0)
            {
                socklen_t len = sizeof(iErr);
                getsockopt(s, SOL_SOCKET, SO_ERROR, &iErr, &len);
                break;
            }
        }
    }
    if (iErr != 0 || c->bStop)
    {
        close(s);
        if (!c->bStop)
            SetFailed(c, strerror(iErr));
        return NULL;
    }
    fcntl(s, F_SETFL, 0);

    pthread_mutex_lock(&c->mx);
    int bStop = c->bStop;
    if (!bStop)
        c->sock = s;
    pthread_mutex_unlock(&c->mx);
    if (bStop)
    {
        close(s);
        return NULL;
    }

    Buf b = { 0 };
    BufField(&b, "HELLO");
    BufField(&b, c->sRoom);
    BufAdd(&b, "\n", 1);
    send(s, b.p, b.len, MSG_NOSIGNAL);
    free(b.p);

    Buf in = { 0 };
    char chunk[4096];
    ssize_t n;
    while ((n = recv(s, chunk, sizeof(chunk), 0)) > 0)
    {
        BufAdd(&in, chunk, n);
        char *pNl;
        size_t off = 0;
        while ((pNl = memchr(in.p + off, '\n', in.len - off)) != NULL)
        {
            *pNl = 0;
            if (pNl > in.p + off && pNl[-1] == '\r')
                pNl[-1] = 0;
            HandleMsg(c, in.p + off);
            off = pNl + 1 - in.p;
        }
        memmove(in.p, in.p + off, in.len - off);
        in.len -= off;
    }
    free(in.p);

    if (!c->bStop)
    {
        pthread_mutex_lock(&c->mx);
        int bWasConnected = (c->iStage == STAGE_CONNECTED);
        if (bWasConnected)
        {
            c->iStage = STAGE_IDLE;
            SetStr(&c->sSocketErr, "The connection to the recorder was lost.");
            ClearState(c);
            c->bChanged = 1;
        }
        pthread_mutex_unlock(&c->mx);
        if (bWasConnected)
            ProtLine("The connection to the recorder was lost", 0);
        else
            SetFailed(c, "the recorder closed the connection");
    }
    return NULL;
}

static void Disconnect(LIRCtrl *c)
{
    pthread_mutex_lock(&c->mx);
    c->bStop = 1;
    if (c->sock >= 0)
        shutdown(c->sock, SHUT_RDWR);
    pthread_mutex_unlock(&c->mx);

    if (c->bThread)
        pthread_join(c->thread, NULL);
    c->bThread = 0;

    pthread_mutex_lock(&c->mx);
    if (c->sock >= 0)
        close(c->sock);
    c->sock = -1;
    c->iStage = STAGE_IDLE;
    ClearState(c);
    SetStr(&c->sSocketErr, NULL);
    SetStr(&c->sServiceErr, NULL);
    c->bChanged = 1;
    pthread_mutex_unlock(&c->mx);
}

JNIEXPORT void JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniInitLIRCtrl(JNIEnv *env, jobject obj)
{
    /* nothing to set up for the Java side: jniCreateLIRCtrl makes the controller */
}

JNIEXPORT jlong JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniCreateLIRCtrl(JNIEnv *env, jobject obj)
{
    LIRCtrl *c = calloc(1, sizeof(LIRCtrl));
    pthread_mutex_init(&c->mx, NULL);
    c->sock = -1;
    return (jlong)(intptr_t)c;
}

JNIEXPORT jstring JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniStartConnect(JNIEnv *env, jobject obj, jlong lContext, jstring jsAddress, jint iPort, jstring jsRoom)
{
    LIRCtrl *c = Ctl(lContext);
    if (!c)
        return ToJ(env, "The controller is not created.");
    Disconnect(c);

    char *sAddr = FromJ(env, jsAddress);
    snprintf(c->sAddr, sizeof(c->sAddr), "%s", sAddr);
    free(sAddr);
    free(c->sRoom);
    c->sRoom = FromJ(env, jsRoom);
    c->iPort = iPort;
    c->bStop = 0;
    c->iStage = STAGE_CONNECTING;
    SetStr(&c->sStageErr, NULL);

    int r = pthread_create(&c->thread, NULL, LinkThread, c);
    if (r != 0)
    {
        c->iStage = STAGE_IDLE;
        return ToJ(env, strerror(r));
    }
    c->bThread = 1;
    return ToJ(env, "");
}

JNIEXPORT void JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniDisconnect(JNIEnv *env, jobject obj, jlong lContext)
{
    if (Ctl(lContext))
        Disconnect(Ctl(lContext));
}

JNIEXPORT jstring JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniGetConnectionStage(JNIEnv *env, jobject obj, jlong lContext)
{
    LIRCtrl *c = Ctl(lContext);
    if (!c)
        return ToJ(env, "");
    pthread_mutex_lock(&c->mx);
    char *s = StrDup(c->iStage == STAGE_CONNECTING ? "*" : c->iStage == STAGE_FAILED ? c->sStageErr : "");
    pthread_mutex_unlock(&c->mx);
    return ToJFree(env, s);
}

JNIEXPORT void JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniReqBMStruct(JNIEnv *env, jobject obj, jlong lContext)
{
    LIRCtrl *c = Ctl(lContext);
    if (!c)
        return;
    pthread_mutex_lock(&c->mx);
    SetStr(&c->sCaseStru, NULL);
    pthread_mutex_unlock(&c->mx);
    SendCmd(c, 1, "STRU");
}

JNIEXPORT void JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniReqUserList(JNIEnv *env, jobject obj, jlong lContext)
{
    LIRCtrl *c = Ctl(lContext);
    if (!c)
        return;
    pthread_mutex_lock(&c->mx);
    FreeMsg(&c->users);
    c->nUsers = 0;
    c->bHasUsers = 0;
    pthread_mutex_unlock(&c->mx);
    SendCmd(c, 1, "USERS");
}

/* reads a string member of the controller (its offset) under its mutex; bTake hands it out once */
static jstring GetStr(JNIEnv *env, LIRCtrl *c, size_t off, int bTake)
{
    if (!c)
        return ToJ(env, "");
    char **pStr = (char **)((char *)c + off);
    pthread_mutex_lock(&c->mx);
    char *s = StrDup(*pStr);
    if (bTake)
        SetStr(pStr, NULL);
    pthread_mutex_unlock(&c->mx);
    return ToJFree(env, s);
}

/* reads an int member of the controller (its offset) under its mutex, 0 without a controller */
static int GetInt(LIRCtrl *c, size_t off)
{
    if (!c)
        return 0;
    pthread_mutex_lock(&c->mx);
    int v = *(int *)((char *)c + off);
    pthread_mutex_unlock(&c->mx);
    return v;
}

JNIEXPORT jstring JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniGetCaseStru(JNIEnv *env, jobject obj, jlong lContext)
{
    return GetStr(env, Ctl(lContext), offsetof(LIRCtrl, sCaseStru), 0);
}

JNIEXPORT jstring JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniGetSocketErr(JNIEnv *env, jobject obj, jlong lContext)
{
    return GetStr(env, Ctl(lContext), offsetof(LIRCtrl, sSocketErr), 1);
}

JNIEXPORT jstring JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniGetServiceErr(JNIEnv *env, jobject obj, jlong lContext)
{
    return GetStr(env, Ctl(lContext), offsetof(LIRCtrl, sServiceErr), 1);
}

JNIEXPORT jboolean JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniIsStateChanged(JNIEnv *env, jobject obj, jlong lContext)
{
    return GetInt(Ctl(lContext), offsetof(LIRCtrl, bChanged)) != 0;
}

JNIEXPORT void JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniSetStateChanged(JNIEnv *env, jobject obj, jlong lContext, jboolean isChanged)
{
    LIRCtrl *c = Ctl(lContext);
    if (!c)
        return;
    pthread_mutex_lock(&c->mx);
    c->bChanged = isChanged;
    pthread_mutex_unlock(&c->mx);
}

/* integer field i of the last STATE, 0 while there is none */
static int StateInt(LIRCtrl *c, int i)
{
    if (!c)
        return 0;
    pthread_mutex_lock(&c->mx);
    int v = (c->iStage == STAGE_CONNECTED) ? atoi(MsgField(&c->state, i)) : 0;
    pthread_mutex_unlock(&c->mx);
    return v;
}

JNIEXPORT jint JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniIsConnected(JNIEnv *env, jobject obj, jlong lContext)
{
    return GetInt(Ctl(lContext), offsetof(LIRCtrl, iStage)) == STAGE_CONNECTED;
}

JNIEXPORT jboolean JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniIsRecorderRunning(JNIEnv *env, jobject obj, jlong lContext)
{
    return StateInt(Ctl(lContext), 1) != 0;
}

JNIEXPORT jint JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniGetLEDState(JNIEnv *env, jobject obj, jlong lContext)
{
    return StateInt(Ctl(lContext), 2);
}

JNIEXPORT jint JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniGetRecState(JNIEnv *env, jobject obj, jlong lContext)
{
    return StateInt(Ctl(lContext), 3);
}

JNIEXPORT jint JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniGetRecEn(JNIEnv *env, jobject obj, jlong lContext)
{
    return StateInt(Ctl(lContext), 4);
}

JNIEXPORT jboolean JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniIsFileReadOnly(JNIEnv *env, jobject obj, jlong lContext)
{
    return StateInt(Ctl(lContext), 5) != 0;
}

JNIEXPORT jstring JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniGetFileName(JNIEnv *env, jobject obj, jlong lContext)
{
    LIRCtrl *c = Ctl(lContext);
    if (!c)
        return ToJ(env, "");
    pthread_mutex_lock(&c->mx);
    char *s = StrDup(MsgField(&c->state, 6));
    pthread_mutex_unlock(&c->mx);
    return ToJFree(env, s);
}

/* number of bookmarks in the last STATE; called with the mutex held */
static int NumbOfBookmarks(LIRCtrl *c)
{
    int n = atoi(MsgField(&c->state, STATE_FIELDS - 1));
    int nMax = (c->state.n - STATE_FIELDS) / BM_FIELDS;
    return n < nMax ? n : nMax;
}

JNIEXPORT jint JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniGetNumbOfBookmarks(JNIEnv *env, jobject obj, jlong lContext)
{
    LIRCtrl *c = Ctl(lContext);
    if (!c)
        return 0;
    pthread_mutex_lock(&c->mx);
    int n = NumbOfBookmarks(c);
    pthread_mutex_unlock(&c->mx);
    return n;
}

JNIEXPORT jboolean JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniFillBM(JNIEnv *env, jobject obj, jlong lContext, jint iIndex, jobject item)
{
    /* the BMModel fields in wire order, after id, type and readonly */
    static const char *aNames[] = { "sTime", "sOffs", "sCase", "sOfficer", "sSubject", "sOccur", "sInciDate",
                                    "sCaseVal6", "sCaseVal7", "sCaseVal8", "sCaseVal9", "sCaseVal10", "sNote", "sDispString" };
    LIRCtrl *c = Ctl(lContext);
    if (!c)
        return JNI_FALSE;

    pthread_mutex_lock(&c->mx);
    if (iIndex < 0 || iIndex >= NumbOfBookmarks(c))
    {
        pthread_mutex_unlock(&c->mx);
        return JNI_FALSE;
    }
    char **f = c->state.f + STATE_FIELDS + iIndex * BM_FIELDS;
    int iId = atoi(f[0]), iType = atoi(f[1]), bRO = atoi(f[2]) != 0;
    char *aVals[BM_FIELDS - 3];
    for (int i = 0; i < BM_FIELDS - 3; i++)
        aVals[i] = StrDup(f[3 + i]);
    pthread_mutex_unlock(&c->mx);

    jclass cls = (*env)->GetObjectClass(env, item);
    (*env)->SetIntField(env, item, (*env)->GetFieldID(env, cls, "nID", "I"), iId);
    (*env)->SetIntField(env, item, (*env)->GetFieldID(env, cls, "nBMType", "I"), iType);
    (*env)->SetBooleanField(env, item, (*env)->GetFieldID(env, cls, "bReadOnly", "Z"), bRO);
    for (int i = 0; i < BM_FIELDS - 3; i++)
    {
        jstring js = ToJFree(env, aVals[i]);
        (*env)->SetObjectField(env, item, (*env)->GetFieldID(env, cls, aNames[i], "Ljava/lang/String;"), js);
        (*env)->DeleteLocalRef(env, js);
    }
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniHasUsers(JNIEnv *env, jobject obj, jlong lContext)
{
    return GetInt(Ctl(lContext), offsetof(LIRCtrl, bHasUsers)) != 0;
}

JNIEXPORT jboolean JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniLHSSuppUsers(JNIEnv *env, jobject obj, jlong lContext)
{
    return GetInt(Ctl(lContext), offsetof(LIRCtrl, bSuppUsers)) != 0;
}

JNIEXPORT jint JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniGetNumbOfUsers(JNIEnv *env, jobject obj, jlong lContext)
{
    return GetInt(Ctl(lContext), offsetof(LIRCtrl, nUsers));
}

/* field iField (0 name, 1 full name, 2 default department, 3 count, 4.. departments) of user iUser */
static jstring UserField(JNIEnv *env, jlong lContext, int iUser, int iField)
{
    LIRCtrl *c = Ctl(lContext);
    if (!c)
        return ToJ(env, "");
    pthread_mutex_lock(&c->mx);
    char *s = StrDup(iUser >= 0 && iUser < c->nUsers ? MsgField(&c->users, c->aUserIdx[iUser] + iField) : "");
    pthread_mutex_unlock(&c->mx);
    return ToJFree(env, s);
}

JNIEXPORT jstring JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniGetUserName(JNIEnv *env, jobject obj, jlong lContext, jint iIndex, jboolean bGetFullUserName)
{
    return UserField(env, lContext, iIndex, bGetFullUserName ? 1 : 0);
}

JNIEXPORT jstring JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniGetUserDefDep(JNIEnv *env, jobject obj, jlong lContext, jint iIndex)
{
    return UserField(env, lContext, iIndex, 2);
}

JNIEXPORT jint JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniGetUserNumbOfDeps(JNIEnv *env, jobject obj, jlong lContext, jint iIndex)
{
    LIRCtrl *c = Ctl(lContext);
    if (!c)
        return 0;
    pthread_mutex_lock(&c->mx);
    int n = (iIndex >= 0 && iIndex < c->nUsers) ? atoi(MsgField(&c->users, c->aUserIdx[iIndex] + 3)) : 0;
    pthread_mutex_unlock(&c->mx);
    return n;
}

JNIEXPORT jstring JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniGetUserDep(JNIEnv *env, jobject obj, jlong lContext, jint iIndex, jint iDepIndex)
{
    return UserField(env, lContext, iIndex, 4 + iDepIndex);
}

static char *GetStrField(JNIEnv *env, jobject o, const char *sName)
{
    jclass cls = (*env)->GetObjectClass(env, o);
    jstring js = (jstring)(*env)->GetObjectField(env, o, (*env)->GetFieldID(env, cls, sName, "Ljava/lang/String;"));
    char *s = FromJ(env, js);
    (*env)->DeleteLocalRef(env, js);
    (*env)->DeleteLocalRef(env, cls);
    return s;
}

JNIEXPORT void JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniAddCaseWithTempl(JNIEnv *env, jobject obj, jlong lContext, jint iRow, jobject caseAttr, jobject bmItem)
{
    static const char *aNames[CASE_MAX_FIELDS] = { "m_sCaseName", "m_sOfficerName", "m_sSubjName", "m_sDepartName", "m_sInciName",
                                                   "m_sF6Name", "m_sF7Name", "m_sF8Name", "m_sF9Name", "m_sF10Name" };
    static const char *aVals[CASE_MAX_FIELDS] = { "sCase", "sOfficer", "sSubject", "sOccur", "sInciDate",
                                                  "sCaseVal6", "sCaseVal7", "sCaseVal8", "sCaseVal9", "sCaseVal10" };
    LIRCtrl *c = Ctl(lContext);
    if (!c)
        return;
    jclass cls = (*env)->GetObjectClass(env, caseAttr);
    int n = (*env)->GetIntField(env, caseAttr, (*env)->GetFieldID(env, cls, "m_iUsedFields", "I"));
    if (n > CASE_MAX_FIELDS)
        n = CASE_MAX_FIELDS;
    if (n < 0)
        n = 0;

    Buf b = { 0 };
    BufField(&b, "CASE");
    BufInt(&b, iRow);
    BufInt(&b, n);
    for (int k = 0; k < 2; k++)
    {
        for (int i = 0; i < n; i++)
        {
            char *s = (k == 0) ? GetStrField(env, caseAttr, aNames[i]) : GetStrField(env, bmItem, aVals[i]);
            BufField(&b, s);
            free(s);
        }
    }
    char *sNote = GetStrField(env, bmItem, "sNote");
    BufField(&b, sNote);
    free(sNote);
    SendBuf(c, &b);
}

JNIEXPORT void JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniAddEditBM(JNIEnv *env, jobject obj, jlong lContext, jint iIndex, jstring jsTags)
{
    LIRCtrl *c = Ctl(lContext);
    if (!c)
        return;
    char sId[16];
    snprintf(sId, sizeof(sId), "%d", iIndex);
    char *sNote = FromJ(env, jsTags);
    SendCmd(c, 3, "NOTE", sId, sNote);
    free(sNote);
}

JNIEXPORT void JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniStartStopRecording(JNIEnv *env, jobject obj, jlong lContext, jboolean bStart, jboolean bPauseResume)
{
    if (Ctl(lContext))
        SendCmd(Ctl(lContext), 3, "REC", bStart ? "1" : "0", bPauseResume ? "1" : "0");
}

JNIEXPORT void JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniSetMute(JNIEnv *env, jobject obj, jlong lContext, jboolean bMute)
{
    if (Ctl(lContext))
        SendCmd(Ctl(lContext), 2, "MUTE", bMute ? "1" : "0");
}

JNIEXPORT void JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniCloseFile(JNIEnv *env, jobject obj, jlong lContext)
{
    if (Ctl(lContext))
        SendCmd(Ctl(lContext), 1, "CLOSE");
}

JNIEXPORT void JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniNewFile(JNIEnv *env, jobject obj, jlong lContext)
{
    if (Ctl(lContext))
        SendCmd(Ctl(lContext), 1, "NEW");
}

JNIEXPORT void JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniOpenFile(JNIEnv *env, jobject obj, jlong lContext, jstring jsFilePath)
{
    if (!Ctl(lContext))
        return;
    char *sPath = FromJ(env, jsFilePath);
    SendCmd(Ctl(lContext), 2, "OPEN", sPath);
    free(sPath);
}

JNIEXPORT void JNICALL Java_com_evmenix_LibertyControl_LIRCtrlJ_jniDeleteBookmark(JNIEnv *env, jobject obj, jlong lContext, jint iIndex)
{
    if (!Ctl(lContext))
        return;
    char sId[16];
    snprintf(sId, sizeof(sId), "%d", iIndex);
    SendCmd(Ctl(lContext), 2, "DEL", sId);
}
