/*
 * Stand-in for the native watch device library (libkomposti / libkomposti-ng), which cannot be
 * had. It carries every `native` method that com.selrozo.komposti declares and plays one plain
 * watch, whose state is a folder named by the Java system property watch.state (the host and the
 * tests point it into the app's data; a new watch is a copy of stubs/native/watch). Each call
 * reads the folder afresh and writes what it changes back, so others may read and edit it too:
 *   watch.properties  model (the name the watch advertises before its serial, which tells its
 *                     family: legacy Ambit/Traverse, EON, or NG Spartan), serial, firmware,
 *                     variant, battery, Bluetooth address, and the credentials the app hands it;
 *   sml.xml           the watch's SML document (settings, log book, current state, ...), which
 *                     getSmlData answers from and setSmlData merges into; an entry of the log
 *                     book asked by its LogId answers with its log, logbook/LOGID.xml;
 *   moves/            the log book's moves as the app's move files (JSON), handed out by loadMoves;
 *   sportmodes.json   the sport modes (CustomModes, CustomModeGroups, RuleIDs as the server's device
 *                     settings hold them), which loadSportModes hands out;
 *   settings.json     the settings the server keeps for the watch, as the last settings sync
 *                     took them (their sport modes into sportmodes.json);
 *   rules/ID.json     the workouts (guidance rules) its settings list (DeviceSettings.Rules);
 *   sds/              the NG watch's SDS resources, one file a path: selrozo://SERIAL/Settings/X
 *                     is sds/Settings/X, read by GET and written by PUT and POST (a setting
 *                     put as its one named value, {"Unit":1}, is kept as {"Content":1}; the daily
 *                     activity is sds/Activity/Day/DAY/Energy and StepsCount, DAY 0 today, -1 ...).
 *   sensor.properties the heart-rate belt in the phone's range: its name, serial, firmware and
 *                     address, which connectPeripheral links through the app's BLE central and
 *                     reports connected (its readings go to the app over its own GATT service).
 * A legacy watch is connected through the app's own BLE central (BLECentral, so the app's
 * connectivity service makes the link) and reported to the delegate; an NG watch is connected
 * when the app's NG BLE layer reports the link (wbBypassConnect) and is then told on
 * selrozo://MDS/ConnectedDevices. Calls for a watch that is not connected answer "not connected"
 * with the result codes the Java side defines (SelrozoDeviceServiceWrapper.SyncResultCode 404,
 * TransferSteps.TRANSFER_STEP_NOT_STARTED 7, SDSInternalWrapper.SyncResultCode 4). The sync calls
 * report their transfer steps and answer OK from the folder, the credentials given. The server they
 * reach, as the signed-in user, is the local backend that the setting app.backend names
 * (http://HOST:PORT): the settings sync takes the server's settings of the watch (its sport modes
 * come down, the watch's go up while the server has none) and the workouts the settings list; SML
 * asked of "Komposti" reads, adds and deletes the user's rules on the server; and an NG watch, once
 * the app's gateway is online, syncs its log book to the server itself (see ngSync). A move added
 * to the log book while the watch is connected makes a legacy or dive watch ask the app for a sync
 * (see watchLogBook). Nothing more is done: no radio protocol, no firmware update, no logs. Answers
 * that the Java side
 * awaits through its delegates come from one worker thread, in order. The API level reported is
 * 18, so the Java side initialises UsbHidHost_Android_18.
 */
#include <ctype.h>
#include <dirent.h>
#include <errno.h>
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#define KOMPOSTI_API_LEVEL 18
#define SYNC_RESULT_OK 200
#define SYNC_RESULT_MISSING_CREDENTIALS 403
#define SYNC_RESULT_DEVICE_NOT_CONNECTED 404
#define SYNC_RESULT_NOT_AUTHORIZED 401
#define SYNC_RESULT_SERVICE_NOT_AVAILABLE 503
#define TRANSFER_STEP_LOAD_LATEST_MOVE 0
#define TRANSFER_STEP_LOAD_MOVES 2
#define TRANSFER_STEP_MC_MOVES_SYNC 3
#define TRANSFER_STEP_LOAD_SETTINGS 4
#define TRANSFER_STEP_MC_SETTINGS_SYNC 5
#define TRANSFER_STEP_SAVE_SETTINGS 6
#define TRANSFER_STEP_NOT_STARTED 7
#define TRANSFER_SETUP_CREDENTIALS 9
#define SDS_RESULT_OK 0
#define SDS_RESULT_DEVICE_NOT_CONNECTED 4
#define SDS_GET 0
#define SDS_PUT 1
#define SDS_POST 2
#define SDS_DEL 3
#define SDS_SCHEME "selrozo://"
#define SDS_EVENT_LISTENER "selrozo://MDS/EventListener"
#define SDS_CONNECTED_DEVICES "selrozo://MDS/ConnectedDevices"
#define NO_DEVICE_MESSAGE "No device connected"
#define NO_CREDENTIALS_MESSAGE "No credentials"
#define PATH_SIZE 1024

static JavaVM *vm;
static jclass stringClass, resultClass, centralClass, systemClass;

/* The delegates the Java side handed over, replaced on each set. */
static jobject mobileDelegate, sdsDelegate, ngbleDelegate;
/* The app's BLE central, made on the first legacy connect. */
static jobject central;

static pthread_mutex_t stateLock = PTHREAD_MUTEX_INITIALIZER;
/* Bluetooth address of the connected legacy watch, or "". */
static char connectedAddress[64];
/* Whiteboard address of the connected NG watch, or "". */
static char ngAddress[64];
/* Resources subscribed through selrozo://MDS/EventListener, each ended by '\n'. */
static char *subscriptions;

/* ---- the worker thread: callbacks in the order they were asked for ---- */

typedef void (*Task)(JNIEnv *env, void *arg);

typedef struct Job {
    Task task;
    void *arg;
    struct Job *next;
} Job;

static pthread_mutex_t jobLock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t jobReady = PTHREAD_COND_INITIALIZER;
static Job *jobs, *lastJob;
static int workerStarted;

static void *work(void *unused) {
    JNIEnv *env;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    for (;;) {
        pthread_mutex_lock(&jobLock);
        while (jobs == NULL) {
            pthread_cond_wait(&jobReady, &jobLock);
        }
        Job *job = jobs;
        jobs = job->next;
        if (jobs == NULL) {
            lastJob = NULL;
        }
        pthread_mutex_unlock(&jobLock);
        (*env)->PushLocalFrame(env, 64);
        job->task(env, job->arg);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        (*env)->PopLocalFrame(env, NULL);
        free(job);
    }
    return NULL;
}

static void later(Task task, void *arg) {
    Job *job = (Job *) calloc(1, sizeof(Job));
    job->task = task;
    job->arg = arg;
    pthread_mutex_lock(&jobLock);
    if (!workerStarted) {
        pthread_t thread;
        pthread_attr_t attributes;
        pthread_attr_init(&attributes);
        pthread_attr_setdetachstate(&attributes, PTHREAD_CREATE_DETACHED);
        pthread_create(&thread, &attributes, work, NULL);
        workerStarted = 1;
    }
    if (lastJob != NULL) {
        lastJob->next = job;
    } else {
        jobs = job;
    }
    lastJob = job;
    pthread_cond_signal(&jobReady);
    pthread_mutex_unlock(&jobLock);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *javaVm, void *reserved) {
    JNIEnv *env;
    vm = javaVm;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return JNI_ERR;
    }
    /* Looked up here, with the loader of the class that loads the library, for the worker too. */
    stringClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/String"));
    systemClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/System"));
    resultClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/selrozo/komposti/SelrozoDeviceServiceWrapper$SyncOperationResult"));
    centralClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/selrozo/komposti/BLECentral"));
    return JNI_VERSION_1_6;
}

/* ---- strings and files ---- */

static char *copyOf(const char *text, size_t length) {
    char *copy = (char *) malloc(length + 1);
    memcpy(copy, text, length);
    copy[length] = 0;
    return copy;
}

/* A Java string as a new C string ("" for null). */
static char *utf(JNIEnv *env, jstring text) {
    if (text == NULL) {
        return copyOf("", 0);
    }
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    char *copy = copyOf(chars, strlen(chars));
    (*env)->ReleaseStringUTFChars(env, text, chars);
    return copy;
}

static jstring jstr(JNIEnv *env, const char *text) {
    return (*env)->NewStringUTF(env, text != NULL ? text : "");
}

static jobjectArray stringArray(JNIEnv *env, const char **items, int count) {
    jobjectArray array = (*env)->NewObjectArray(env, count, stringClass, NULL);
    for (int i = 0; i < count; i++) {
        jstring item = jstr(env, items[i]);
        (*env)->SetObjectArrayElement(env, array, i, item);
        (*env)->DeleteLocalRef(env, item);
    }
    return array;
}

/* The path of a file of the watch's state, or 0 when no state folder is set. */
static int statePath(JNIEnv *env, const char *name, char *path) {
    jmethodID getProperty = (*env)->GetStaticMethodID(env, systemClass, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = jstr(env, "watch.state");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, systemClass, getProperty, key);
    (*env)->DeleteLocalRef(env, key);
    if (value == NULL) {
        return 0;
    }
    char *folder = utf(env, value);
    (*env)->DeleteLocalRef(env, value);
    int set = folder[0] != 0;
    snprintf(path, PATH_SIZE, "%s/%s", folder, name);
    free(folder);
    return set;
}

/* The whole file, NUL-terminated, or NULL when it cannot be read. */
static char *readFile(const char *path, long *size) {
    struct stat status;
    FILE *file = stat(path, &status) == 0 && S_ISREG(status.st_mode) ? fopen(path, "rb") : NULL;
    if (file == NULL) {
        return NULL;
    }
    fseek(file, 0, SEEK_END);
    long length = ftell(file);
    fseek(file, 0, SEEK_SET);
    char *data = (char *) malloc(length + 1);
    long got = (long) fread(data, 1, length, file);
    fclose(file);
    data[got] = 0;
    if (size != NULL) {
        *size = got;
    }
    return data;
}

/* Writes the file, making its folders first. */
static int writeFile(const char *path, const char *data, size_t length) {
    char folder[PATH_SIZE];
    snprintf(folder, sizeof folder, "%s", path);
    for (char *slash = strchr(folder + 1, '/'); slash != NULL; slash = strchr(slash + 1, '/')) {
        *slash = 0;
        mkdir(folder, 0755);
        *slash = '/';
    }
    FILE *file = fopen(path, "wb");
    if (file == NULL) {
        return 0;
    }
    size_t written = fwrite(data, 1, length, file);
    fclose(file);
    return written == length;
}

/* ---- watch.properties ---- */

/* The value of key in the state's properties file into value ("" when absent); 0 when there is no such file. */
static int propertyOf(JNIEnv *env, const char *file, const char *key, char *value, size_t size) {
    char path[PATH_SIZE];
    value[0] = 0;
    if (!statePath(env, file, path)) {
        return 0;
    }
    char *text = readFile(path, NULL);
    if (text == NULL) {
        return 0;
    }
    size_t keyLength = strlen(key);
    for (char *line = text; line != NULL && *line; ) {
        char *end = strchr(line, '\n');
        if (end != NULL) {
            *end = 0;
        }
        if (strncmp(line, key, keyLength) == 0 && line[keyLength] == '=') {
            snprintf(value, size, "%s", line + keyLength + 1);
            size_t length = strlen(value);
            while (length > 0 && isspace((unsigned char) value[length - 1])) {
                value[--length] = 0;
            }
        }
        line = end != NULL ? end + 1 : NULL;
    }
    free(text);
    return 1;
}

/* The value of key in watch.properties into value ("" when absent); 0 when there is no watch. */
static int property(JNIEnv *env, const char *key, char *value, size_t size) {
    return propertyOf(env, "watch.properties", key, value, size);
}

/* Sets key in watch.properties, keeping the other lines. */
static void setProperty(JNIEnv *env, const char *key, const char *value) {
    char path[PATH_SIZE];
    if (!statePath(env, "watch.properties", path)) {
        return;
    }
    char *text = readFile(path, NULL);
    if (text == NULL) {
        text = copyOf("", 0);
    }
    size_t keyLength = strlen(key);
    size_t lines = 1;
    for (const char *c = text; *c; c++) {
        lines += *c == '\n';
    }
    char *out = (char *) calloc(1, strlen(text) + (lines + 1) * (keyLength + strlen(value) + 2) + 1);
    int found = 0;
    for (char *line = text; *line; ) {
        char *end = strchr(line, '\n');
        size_t length = end != NULL ? (size_t) (end - line) : strlen(line);
        if (strncmp(line, key, keyLength) == 0 && line[keyLength] == '=') {
            strcat(out, key);
            strcat(out, "=");
            strcat(out, value);
            found = 1;
        } else {
            strncat(out, line, length);
        }
        strcat(out, "\n");
        line += length + (end != NULL ? 1 : 0);
    }
    if (!found) {
        strcat(out, key);
        strcat(out, "=");
        strcat(out, value);
        strcat(out, "\n");
    }
    writeFile(path, out, strlen(out));
    free(out);
    free(text);
}

typedef struct {
    char model[64], serial[32], firmware[32], variant[64], address[64], name[100];
    int battery;
} Watch;

/* The watch the state holds; 0 when there is none. */
static int loadWatch(JNIEnv *env, Watch *watch) {
    char battery[16];
    memset(watch, 0, sizeof(Watch));
    if (!property(env, "model", watch->model, sizeof watch->model) || !watch->model[0]) {
        return 0;
    }
    property(env, "serial", watch->serial, sizeof watch->serial);
    property(env, "firmware", watch->firmware, sizeof watch->firmware);
    property(env, "variant", watch->variant, sizeof watch->variant);
    property(env, "address", watch->address, sizeof watch->address);
    property(env, "battery", battery, sizeof battery);
    watch->battery = battery[0] ? atoi(battery) : -1;
    snprintf(watch->name, sizeof watch->name, "%s %s", watch->model, watch->serial);
    return 1;
}

/* Whether the watch is an NG (whiteboard) one, which the app reaches over SDS. */
static int isWhiteboard(const Watch *watch) {
    return strncasecmp(watch->model, "Spartan", 7) == 0;
}

static int legacyConnected(void) {
    pthread_mutex_lock(&stateLock);
    int connected = connectedAddress[0] != 0;
    pthread_mutex_unlock(&stateLock);
    return connected;
}

/* ---- sensor.properties: the heart-rate belt in the phone's range ---- */

typedef struct {
    char name[64], serial[32], firmware[32], address[64];
} Belt;

/* Bluetooth address of the connected belt, or "". */
static char beltAddress[64];

/* The belt the state holds; 0 when there is none. */
static int loadBelt(JNIEnv *env, Belt *belt) {
    memset(belt, 0, sizeof(Belt));
    if (!propertyOf(env, "sensor.properties", "name", belt->name, sizeof belt->name) || !belt->name[0]) {
        return 0;
    }
    propertyOf(env, "sensor.properties", "serial", belt->serial, sizeof belt->serial);
    propertyOf(env, "sensor.properties", "firmware", belt->firmware, sizeof belt->firmware);
    propertyOf(env, "sensor.properties", "address", belt->address, sizeof belt->address);
    return 1;
}

/* Whether the address is the belt's, whose state is then in belt. */
static int isBelt(JNIEnv *env, const char *address, Belt *belt) {
    return loadBelt(env, belt) && strcasecmp(address, belt->address) == 0;
}

/* ---- SML: a small XML tree ---- */

typedef struct Node {
    char *name;
    char *attributes;
    char *text;
    struct Node *child;
    struct Node *next;
} Node;

static Node *newNode(const char *name, size_t length) {
    Node *node = (Node *) calloc(1, sizeof(Node));
    node->name = copyOf(name, length);
    return node;
}

static void freeNode(Node *node) {
    while (node != NULL) {
        Node *next = node->next;
        freeNode(node->child);
        free(node->name);
        free(node->attributes);
        free(node->text);
        free(node);
        node = next;
    }
}

static void append(Node *parent, Node *child) {
    Node **last = &parent->child;
    while (*last != NULL) {
        last = &(*last)->next;
    }
    *last = child;
}

static Node *copyNode(const Node *node) {
    Node *copy = newNode(node->name, strlen(node->name));
    copy->attributes = node->attributes != NULL ? copyOf(node->attributes, strlen(node->attributes)) : NULL;
    copy->text = node->text != NULL ? copyOf(node->text, strlen(node->text)) : NULL;
    for (const Node *child = node->child; child != NULL; child = child->next) {
        append(copy, copyNode(child));
    }
    return copy;
}

static Node *findChild(const Node *parent, const char *name) {
    for (Node *child = parent->child; child != NULL; child = child->next) {
        if (strcmp(child->name, name) == 0) {
            return child;
        }
    }
    return NULL;
}

/* Skips blanks, the XML declaration, comments and doctypes. */
static const char *skipMisc(const char *p) {
    for (;;) {
        while (isspace((unsigned char) *p)) {
            p++;
        }
        if (strncmp(p, "<?", 2) == 0) {
            const char *end = strstr(p, "?>");
            p = end != NULL ? end + 2 : p + strlen(p);
        } else if (strncmp(p, "<!--", 4) == 0) {
            const char *end = strstr(p, "-->");
            p = end != NULL ? end + 3 : p + strlen(p);
        } else if (strncmp(p, "<!", 2) == 0) {
            const char *end = strchr(p, '>');
            p = end != NULL ? end + 1 : p + strlen(p);
        } else {
            return p;
        }
    }
}

/* Parses the element at *p; NULL when the text is no element. Text is kept as written, trimmed. */
static Node *parseElement(const char **p) {
    const char *s = skipMisc(*p);
    if (*s != '<' || s[1] == '/') {
        return NULL;
    }
    s++;
    size_t nameLength = strcspn(s, " \t\r\n/>");
    Node *node = newNode(s, nameLength);
    s += nameLength;
    const char *close = strchr(s, '>');
    if (close == NULL) {
        freeNode(node);
        return NULL;
    }
    int empty = close > s && close[-1] == '/';
    const char *attributesEnd = empty ? close - 1 : close;
    while (s < attributesEnd && isspace((unsigned char) *s)) {
        s++;
    }
    if (attributesEnd > s) {
        node->attributes = copyOf(s, attributesEnd - s);
    }
    s = close + 1;
    if (!empty) {
        for (;;) {
            const char *textStart = s;
            while (*s && *s != '<') {
                s++;
            }
            const char *textEnd = s;
            while (textStart < textEnd && isspace((unsigned char) *textStart)) {
                textStart++;
            }
            while (textEnd > textStart && isspace((unsigned char) textEnd[-1])) {
                textEnd--;
            }
            if (textEnd > textStart && node->text == NULL) {
                node->text = copyOf(textStart, textEnd - textStart);
            }
            if (*s == 0) {
                break;
            }
            if (strncmp(s, "</", 2) == 0) {
                const char *end = strchr(s, '>');
                s = end != NULL ? end + 1 : s + strlen(s);
                break;
            }
            if (strncmp(s, "<!--", 4) == 0 || strncmp(s, "<?", 2) == 0) {
                s = skipMisc(s);
                continue;
            }
            Node *child = parseElement(&s);
            if (child == NULL) {
                break;
            }
            append(node, child);
        }
    }
    *p = s;
    return node;
}

static Node *parseXml(const char *text) {
    const char *p = text;
    return text != NULL ? parseElement(&p) : NULL;
}

/* A dotted name (sml.DeviceSettings.Units) stands for the nested elements, its content innermost. */
static void expandDots(Node *node) {
    char *dot = strchr(node->name, '.');
    if (dot != NULL) {
        Node *inner = newNode(dot + 1, strlen(dot + 1));
        inner->attributes = node->attributes;
        inner->text = node->text;
        inner->child = node->child;
        node->attributes = NULL;
        node->text = NULL;
        node->child = inner;
        *dot = 0;
    }
    for (Node *child = node->child; child != NULL; child = child->next) {
        expandDots(child);
    }
}

typedef struct {
    char *data;
    size_t length, size;
} Buffer;

static void put(Buffer *out, const char *text) {
    size_t length = strlen(text);
    if (out->length + length + 1 > out->size) {
        out->size = (out->length + length + 1) * 2;
        out->data = (char *) realloc(out->data, out->size);
    }
    memcpy(out->data + out->length, text, length + 1);
    out->length += length;
}

static void writeNode(Buffer *out, const Node *node) {
    put(out, "<");
    put(out, node->name);
    if (node->attributes != NULL) {
        put(out, " ");
        put(out, node->attributes);
    }
    if (node->text == NULL && node->child == NULL) {
        put(out, "/>");
        return;
    }
    put(out, ">");
    if (node->text != NULL) {
        put(out, node->text);
    }
    for (const Node *child = node->child; child != NULL; child = child->next) {
        writeNode(out, child);
    }
    put(out, "</");
    put(out, node->name);
    put(out, ">");
}

static char *xmlText(const Node *node) {
    Buffer out = {NULL, 0, 0};
    put(&out, "");
    writeNode(&out, node);
    return out.data;
}

/*
 * What the document holds of the query. A query element without children takes the whole
 * element; a child with only text is a condition on the element's child of that name (LogId);
 * other children choose which children are taken.
 */
static Node *chooseSml(const Node *doc, const Node *query) {
    int choices = 0;
    for (const Node *q = query->child; q != NULL; q = q->next) {
        if (q->child == NULL && q->text != NULL) {
            const Node *d = findChild(doc, q->name);
            if (d == NULL || d->text == NULL || strcmp(d->text, q->text) != 0) {
                return NULL;
            }
        } else {
            choices++;
        }
    }
    if (choices == 0) {
        return copyNode(doc);
    }
    Node *out = newNode(doc->name, strlen(doc->name));
    for (const Node *q = query->child; q != NULL; q = q->next) {
        if (q->child == NULL && q->text != NULL) {
            continue;
        }
        for (const Node *d = doc->child; d != NULL; d = d->next) {
            if (strcmp(d->name, q->name) == 0) {
                Node *chosen = chooseSml(d, q);
                if (chosen != NULL) {
                    append(out, chosen);
                }
            }
        }
    }
    return out;
}

static int countNamed(const Node *parent, const char *name) {
    int count = 0;
    for (const Node *child = parent->child; child != NULL; child = child->next) {
        count += strcmp(child->name, name) == 0;
    }
    return count;
}

/*
 * Writes what is set into the document: a value replaces the element's value, an element merges
 * into the element of that name, and a list (several elements of one name) replaces the list.
 */
static void merge(Node *doc, const Node *set) {
    if (set->child == NULL) {
        free(doc->text);
        doc->text = set->text != NULL ? copyOf(set->text, strlen(set->text)) : NULL;
        freeNode(doc->child);
        doc->child = NULL;
        return;
    }
    for (const Node *s = set->child; s != NULL; s = s->next) {
        int seenBefore = 0;
        for (const Node *before = set->child; before != s; before = before->next) {
            seenBefore |= strcmp(before->name, s->name) == 0;
        }
        if (seenBefore) {
            continue;
        }
        if (countNamed(set, s->name) == 1 && countNamed(doc, s->name) <= 1) {
            Node *d = findChild(doc, s->name);
            if (d == NULL) {
                d = newNode(s->name, strlen(s->name));
                append(doc, d);
            }
            merge(d, s);
        } else {
            for (Node **d = &doc->child; *d != NULL; ) {
                if (strcmp((*d)->name, s->name) == 0) {
                    Node *gone = *d;
                    *d = gone->next;
                    gone->next = NULL;
                    freeNode(gone);
                } else {
                    d = &(*d)->next;
                }
            }
            for (const Node *item = s; item != NULL; item = item->next) {
                if (strcmp(item->name, s->name) == 0) {
                    append(doc, copyNode(item));
                }
            }
        }
    }
}

/* As a watch does, settings written to it change its settings' timestamp (Status.Timestamp). */
static void stampSettings(Node *doc, const Node *set) {
    Node *settings = findChild(doc, "DeviceSettings");
    if (settings == NULL || findChild(set, "DeviceSettings") == NULL) {
        return;
    }
    char now[32];
    time_t clock = time(NULL);
    struct tm local;
    strftime(now, sizeof now, "%Y-%m-%dT%H:%M:%S.000", localtime_r(&clock, &local));
    Node *stamp = newNode("sml", 3);
    Node *status = newNode("Status", 6);
    Node *timestamp = newNode("Timestamp", 9);
    timestamp->text = copyOf(now, strlen(now));
    append(status, timestamp);
    append(stamp, status);
    merge(settings, stamp);
    freeNode(stamp);
}

static Node *loadSml(JNIEnv *env) {
    char path[PATH_SIZE];
    if (!statePath(env, "sml.xml", path)) {
        return NULL;
    }
    char *text = readFile(path, NULL);
    Node *doc = parseXml(text);
    free(text);
    return doc != NULL ? doc : newNode("sml", 3);
}

static void saveSml(JNIEnv *env, const Node *doc) {
    char path[PATH_SIZE];
    if (statePath(env, "sml.xml", path)) {
        char *text = xmlText(doc);
        writeFile(path, text, strlen(text));
        free(text);
    }
}

/* The log of a log-book entry asked by its LogId, or NULL when the query asks for no such entry. */
static char *logBookEntry(JNIEnv *env, const Node *query) {
    const Node *node = query;
    const char *names[] = {"sml", "DeviceLogBook", "Summary", "Entries", "Entry"};
    for (int i = 0; i < 5; i++) {
        if (node == NULL || strcmp(node->name, names[i]) != 0) {
            return NULL;
        }
        if (i < 4) {
            if (node->child == NULL || node->child->next != NULL) {
                return NULL;
            }
            node = node->child;
        }
    }
    const Node *logId = findChild(node, "LogId");
    if (logId == NULL || logId->text == NULL || strchr(logId->text, '/') != NULL) {
        return NULL;
    }
    char name[PATH_SIZE], path[PATH_SIZE];
    snprintf(name, sizeof name, "logbook/%s.xml", logId->text);
    if (!statePath(env, name, path)) {
        return NULL;
    }
    char *log = readFile(path, NULL);
    return log != NULL ? log : copyOf("<sml/>", 6);
}

/* ---- calls into the Java side ---- */

static void callVoid(JNIEnv *env, jobject target, const char *name, const char *signature, ...) {
    if (target == NULL) {
        return;
    }
    jclass type = (*env)->GetObjectClass(env, target);
    jmethodID method = (*env)->GetMethodID(env, type, name, signature);
    (*env)->DeleteLocalRef(env, type);
    if (method == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    va_list arguments;
    va_start(arguments, signature);
    (*env)->CallVoidMethodV(env, target, method, arguments);
    va_end(arguments);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

/* The delegate's answer to a String request about the device, as a new C string. */
static char *askDelegate(JNIEnv *env, const char *name, const char *deviceId) {
    if (mobileDelegate == NULL) {
        return copyOf("", 0);
    }
    jclass type = (*env)->GetObjectClass(env, mobileDelegate);
    jmethodID method = (*env)->GetMethodID(env, type, name, "(Ljava/lang/String;)Ljava/lang/String;");
    (*env)->DeleteLocalRef(env, type);
    jstring id = jstr(env, deviceId);
    jstring answer = (jstring) (*env)->CallObjectMethod(env, mobileDelegate, method, id);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
        answer = NULL;
    }
    char *text = utf(env, answer);
    (*env)->DeleteLocalRef(env, id);
    return text;
}

static jobject syncResult(JNIEnv *env, int lastStep, int code, const char *message, const char *data) {
    jmethodID constructor = (*env)->GetMethodID(env, resultClass, "<init>", "(IILjava/lang/String;Ljava/lang/String;)V");
    return (*env)->NewObject(env, resultClass, constructor, (jint) lastStep, (jint) code, jstr(env, message), jstr(env, data));
}

static jobject noDeviceResult(JNIEnv *env) {
    return syncResult(env, TRANSFER_STEP_NOT_STARTED, SYNC_RESULT_DEVICE_NOT_CONNECTED, NO_DEVICE_MESSAGE, "");
}

/* Runs the transfer steps from..to for the device, each reported started and completed OK. */
static void transferSteps(JNIEnv *env, int from, int to, const char *deviceId) {
    jstring id = jstr(env, deviceId);
    jstring message = jstr(env, "");
    for (int step = from; step <= to; step++) {
        callVoid(env, mobileDelegate, "transferStepStarted", "(ILjava/lang/String;)V", (jint) step, id);
        callVoid(env, mobileDelegate, "transferStepCompleted", "(IILjava/lang/String;Ljava/lang/String;I)V",
                 (jint) step, (jint) SYNC_RESULT_OK, id, message, (jint) 0);
    }
    (*env)->DeleteLocalRef(env, message);
    (*env)->DeleteLocalRef(env, id);
}

/* A sync of the steps from..to: not connected, no credentials, or done. */
static jobject syncSteps(JNIEnv *env, int from, int to) {
    Watch watch;
    if (!legacyConnected() || !loadWatch(env, &watch)) {
        return noDeviceResult(env);
    }
    char *user = askDelegate(env, "getUserNameRequest", watch.serial);
    int hasUser = user[0] != 0;
    free(user);
    if (!hasUser) {
        return syncResult(env, TRANSFER_SETUP_CREDENTIALS, SYNC_RESULT_MISSING_CREDENTIALS, NO_CREDENTIALS_MESSAGE, "");
    }
    transferSteps(env, from, to, watch.serial);
    return syncResult(env, to, SYNC_RESULT_OK, "", "");
}

/* ---- the server: the local backend named by the setting app.backend (http://HOST:PORT) ---- */

static const char *blank(const char *p) {
    while (isspace((unsigned char) *p)) {
        p++;
    }
    return p;
}

/* Past the JSON value at p (a string, object, array, number, true, false or null). */
static const char *skipJson(const char *p) {
    p = blank(p);
    if (*p == '"') {
        for (p++; *p && *p != '"'; p++) {
            if (*p == '\\' && p[1]) {
                p++;
            }
        }
        return *p ? p + 1 : p;
    }
    if (*p == '{' || *p == '[') {
        int depth = 0;
        do {
            if (*p == '"') {
                p = skipJson(p);
                continue;
            }
            depth += *p == '{' || *p == '[';
            depth -= *p == '}' || *p == ']';
            p++;
        } while (*p && depth > 0);
        return p;
    }
    while (*p && strchr(",}] \t\r\n", *p) == NULL) {
        p++;
    }
    return p;
}

/* The value of the member key of the JSON object at p, or NULL. */
static const char *jsonMember(const char *p, const char *key) {
    p = p != NULL ? blank(p) : "";
    if (*p++ != '{') {
        return NULL;
    }
    for (p = blank(p); *p == '"'; p = blank(blank(skipJson(p)) + 1)) {
        const char *name = p + 1;
        const char *end = skipJson(p);
        p = blank(end);
        if (*p != ':') {
            return NULL;
        }
        p = blank(p + 1);
        if ((size_t) (end - 1 - name) == strlen(key) && strncmp(name, key, end - 1 - name) == 0) {
            return p;
        }
        if (*blank(skipJson(p)) != ',') {
            return NULL;
        }
    }
    return NULL;
}

/* The JSON value at p as written, "null" for none. */
static char *jsonValue(const char *p) {
    return p != NULL ? copyOf(p, skipJson(p) - p) : copyOf("null", 4);
}

static void putUtf8(Buffer *out, unsigned long c) {
    char bytes[5] = {0};
    if (c < 0x80) {
        bytes[0] = (char) c;
    } else if (c < 0x800) {
        bytes[0] = (char) (0xC0 | c >> 6);
        bytes[1] = (char) (0x80 | (c & 0x3F));
    } else if (c < 0x10000) {
        bytes[0] = (char) (0xE0 | c >> 12);
        bytes[1] = (char) (0x80 | (c >> 6 & 0x3F));
        bytes[2] = (char) (0x80 | (c & 0x3F));
    } else {
        bytes[0] = (char) (0xF0 | c >> 18);
        bytes[1] = (char) (0x80 | (c >> 12 & 0x3F));
        bytes[2] = (char) (0x80 | (c >> 6 & 0x3F));
        bytes[3] = (char) (0x80 | (c & 0x3F));
    }
    put(out, bytes);
}

/* The JSON value at p as text: a string decoded, a number as written; NULL for null or none. */
static char *jsonText(const char *p) {
    if (p == NULL || strncmp(p, "null", 4) == 0) {
        return NULL;
    }
    if (*p != '"') {
        return jsonValue(p);
    }
    Buffer out = {NULL, 0, 0};
    put(&out, "");
    for (p++; *p && *p != '"'; p++) {
        char c[2] = {*p, 0};
        if (*p != '\\') {
            put(&out, c);
            continue;
        }
        p++;
        if (*p == 'u') {
            char hex[5] = {0};
            unsigned long code = strtoul(strncpy(hex, p + 1, 4), NULL, 16);
            p += 4;
            if (code >= 0xD800 && code < 0xDC00 && p[1] == '\\' && p[2] == 'u') {
                code = 0x10000 + ((code - 0xD800) << 10) + (strtoul(strncpy(hex, p + 3, 4), NULL, 16) - 0xDC00);
                p += 6;
            }
            putUtf8(&out, code);
        } else {
            const char *plain = strchr("bfnrt", *p);
            c[0] = plain != NULL ? "\b\f\n\r\t"[plain - "bfnrt"] : *p;
            put(&out, c);
        }
    }
    return out.data;
}

static void putJsonString(Buffer *out, const char *text) {
    put(out, "\"");
    for (const unsigned char *c = (const unsigned char *) (text != NULL ? text : ""); *c; c++) {
        char one[8] = {(char) *c, 0};
        if (*c == '"' || *c == '\\') {
            snprintf(one, sizeof one, "\\%c", *c);
        } else if (*c < 0x20) {
            snprintf(one, sizeof one, "\\u%04x", *c);
        }
        put(out, one);
    }
    put(out, "\"");
}

static void putXmlText(Buffer *out, const char *text) {
    for (const char *c = text != NULL ? text : ""; *c; c++) {
        char one[2] = {*c, 0};
        put(out, *c == '&' ? "&amp;" : *c == '<' ? "&lt;" : *c == '>' ? "&gt;" : one);
    }
}

static void putQueryValue(Buffer *out, const char *text) {
    for (const unsigned char *c = (const unsigned char *) text; *c; c++) {
        char one[4] = {(char) *c, 0};
        if (!isalnum(*c) && strchr("-._~", *c) == NULL) {
            snprintf(one, sizeof one, "%%%02X", *c);
        }
        put(out, one);
    }
}

/* A Java system property as a new C string ("" when unset). */
static char *javaProperty(JNIEnv *env, const char *key) {
    jmethodID getProperty = (*env)->GetStaticMethodID(env, systemClass, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring name = jstr(env, key);
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, systemClass, getProperty, name);
    char *text = utf(env, value);
    (*env)->DeleteLocalRef(env, name);
    (*env)->DeleteLocalRef(env, value);
    return text;
}

/*
 * A request to the server as the user of the key (path with its query, a JSON body or NULL); the
 * answer's body, or NULL when the server cannot be reached. Its HTTP status goes to *status (0 when
 * unreachable).
 */
static char *serverCall(JNIEnv *env, const char *method, const char *path, const char *key, const char *body, int *status) {
    char *base = javaProperty(env, "app.backend");
    char host[256], service[16], head[1024];
    int port = 80;
    int parts = sscanf(base, "http://%255[^:/]:%d", host, &port);
    free(base);
    *status = 0;
    struct addrinfo hints, *found = NULL;
    memset(&hints, 0, sizeof hints);
    hints.ai_socktype = SOCK_STREAM;
    snprintf(service, sizeof service, "%d", port);
    if (parts < 1 || getaddrinfo(host, service, &hints, &found) != 0) {
        return NULL;
    }
    int link = socket(found->ai_family, found->ai_socktype, found->ai_protocol);
    int linked = link >= 0 && connect(link, found->ai_addr, found->ai_addrlen) == 0;
    freeaddrinfo(found);
    if (!linked) {
        if (link >= 0) {
            close(link);
        }
        return NULL;
    }
    Buffer out = {NULL, 0, 0};
    snprintf(head, sizeof head, "%s %s%cuserkey=", method, path, strchr(path, '?') != NULL ? '&' : '?');
    put(&out, head);
    putQueryValue(&out, key);
    snprintf(head, sizeof head, " HTTP/1.0\r\nHost: %s:%d\r\nContent-Type: application/json; charset=utf-8\r\n"
             "Content-Length: %zu\r\n\r\n", host, port, body != NULL ? strlen(body) : 0);
    put(&out, head);
    put(&out, body != NULL ? body : "");
    size_t sent = 0;
    for (ssize_t n; sent < out.length && (n = write(link, out.data + sent, out.length - sent)) > 0; ) {
        sent += (size_t) n;
    }
    free(out.data);
    Buffer in = {NULL, 0, 0};
    put(&in, "");
    char chunk[4096];
    for (ssize_t n; (n = read(link, chunk, sizeof chunk - 1)) > 0; ) {
        chunk[n] = 0;
        put(&in, chunk);
    }
    close(link);
    char *text = strstr(in.data, "\r\n\r\n");
    char *answer = NULL;
    if (text != NULL && sscanf(in.data, "HTTP/%*s %d", status) == 1) {
        answer = copyOf(text + 4, strlen(text + 4));
    }
    free(in.data);
    return answer;
}

/* The sport modes of the JSON object (its CustomModes, CustomModeGroups and RuleIDs), as members. */
static void putSportModes(Buffer *out, const char *from) {
    const char *parts[] = {"CustomModes", "CustomModeGroups", "RuleIDs"};
    for (int i = 0; i < 3; i++) {
        char *value = jsonValue(jsonMember(from, parts[i]));
        put(out, i > 0 ? ",\"" : "\"");
        put(out, parts[i]);
        put(out, "\":");
        put(out, value);
        free(value);
    }
}

/* The watch keeps the workouts its settings list (DeviceSettings.Rules) as rules/ID.json. */
static void syncWorkouts(JNIEnv *env, const char *key) {
    char path[PATH_SIZE], name[PATH_SIZE], url[64];
    Node *doc = loadSml(env);
    Node *settings = doc != NULL ? findChild(doc, "DeviceSettings") : NULL;
    Node *rules = settings != NULL ? findChild(settings, "Rules") : NULL;
    for (Node *id = rules != NULL ? rules->child : NULL; id != NULL; id = id->next) {
        int status;
        snprintf(url, sizeof url, "/rules/private/%ld", id->text != NULL ? atol(id->text) : 0L);
        snprintf(name, sizeof name, "rules/%ld.json", id->text != NULL ? atol(id->text) : 0L);
        char *rule = serverCall(env, "GET", url, key, NULL, &status);
        if (status == 200 && statePath(env, name, path)) {
            writeFile(path, rule, strlen(rule));
        }
        free(rule);
    }
    DIR *dir = statePath(env, "rules", path) ? opendir(path) : NULL;
    for (struct dirent *entry; dir != NULL && (entry = readdir(dir)) != NULL; ) {
        int listed = 0;
        for (Node *id = rules != NULL ? rules->child : NULL; id != NULL; id = id->next) {
            snprintf(name, sizeof name, "%ld.json", id->text != NULL ? atol(id->text) : 0L);
            listed |= strcmp(name, entry->d_name) == 0;
        }
        snprintf(name, sizeof name, "rules/%s", entry->d_name);
        if (!listed && entry->d_name[0] != '.' && statePath(env, name, path)) {
            unlink(path);
        }
    }
    if (dir != NULL) {
        closedir(dir);
    }
    freeNode(doc);
}

/*
 * Writes what the server holds for the watch into it: its settings (settings.json) and, of them,
 * its sport modes (CustomModes, CustomModeGroups and RuleIDs, into sportmodes.json); while the
 * server has no sport modes, the watch's go up to it. Then the workouts the watch's settings list
 * come down. A watch the server does not know yet takes nothing. The answer is the sync result
 * code of the exchange.
 */
static int takeServerSettings(JNIEnv *env, const char *serial, const char *key) {
    char url[128], path[PATH_SIZE];
    int status, putStatus;
    snprintf(url, sizeof url, "/members/private/devices/%s?includeSettings=true", serial);
    char *device = serverCall(env, "GET", url, key, NULL, &status);
    const char *settings = status == 200 ? jsonMember(device, "Settings") : NULL;
    const char *modes = jsonMember(settings, "CustomModes");
    Buffer out = {NULL, 0, 0};
    put(&out, "{");
    if (settings != NULL && *settings == '{' && statePath(env, "settings.json", path)) {
        char *taken = jsonValue(settings);
        writeFile(path, taken, strlen(taken));
        free(taken);
    }
    if (modes != NULL && strncmp(modes, "null", 4) != 0 && statePath(env, "sportmodes.json", path)) {
        putSportModes(&out, settings);
        put(&out, "}");
        writeFile(path, out.data, out.length);
    } else if (status == 200 && statePath(env, "sportmodes.json", path)) {
        char *held = readFile(path, NULL);
        put(&out, "\"Settings\":{");
        if (settings != NULL && *settings == '{') {
            const char *inner = blank(settings + 1);
            char *rest = copyOf(inner, skipJson(settings) - 1 - inner);
            put(&out, rest);
            put(&out, *rest ? "," : "");
            free(rest);
        }
        putSportModes(&out, held);
        put(&out, "}}");
        free(held);
        snprintf(url, sizeof url, "/members/private/devices/%s", serial);
        free(serverCall(env, "PUT", url, key, out.data, &putStatus));
    }
    free(out.data);
    free(device);
    if (status == 200 || status == 404) {
        syncWorkouts(env, key);
        return SYNC_RESULT_OK;
    }
    return status == 401 || status == 403 ? SYNC_RESULT_NOT_AUTHORIZED : SYNC_RESULT_SERVICE_NOT_AVAILABLE;
}

/* The settings sync: the watch's settings read, exchanged with the server and its settings saved to the watch. */
static jobject settingsSync(JNIEnv *env) {
    Watch watch;
    if (!legacyConnected() || !loadWatch(env, &watch)) {
        return noDeviceResult(env);
    }
    char *user = askDelegate(env, "getUserNameRequest", watch.serial);
    char *key = askDelegate(env, "getKeyRequest", watch.serial);
    int code = user[0] && key[0] ? SYNC_RESULT_OK : SYNC_RESULT_MISSING_CREDENTIALS;
    if (code == SYNC_RESULT_OK) {
        transferSteps(env, TRANSFER_STEP_LOAD_SETTINGS, TRANSFER_STEP_LOAD_SETTINGS, watch.serial);
        code = takeServerSettings(env, watch.serial, key);
    }
    free(user);
    free(key);
    if (code == SYNC_RESULT_MISSING_CREDENTIALS) {
        return syncResult(env, TRANSFER_SETUP_CREDENTIALS, code, NO_CREDENTIALS_MESSAGE, "");
    }
    if (code != SYNC_RESULT_OK) {
        jstring id = jstr(env, watch.serial);
        jstring message = jstr(env, "The server refused or could not be reached");
        callVoid(env, mobileDelegate, "transferStepCompleted", "(IILjava/lang/String;Ljava/lang/String;I)V",
                 (jint) TRANSFER_STEP_MC_SETTINGS_SYNC, (jint) code, id, message, (jint) 0);
        return syncResult(env, TRANSFER_STEP_MC_SETTINGS_SYNC, code, "The server refused or could not be reached", "");
    }
    transferSteps(env, TRANSFER_STEP_MC_SETTINGS_SYNC, TRANSFER_STEP_SAVE_SETTINGS, watch.serial);
    return syncResult(env, TRANSFER_STEP_SAVE_SETTINGS, SYNC_RESULT_OK, "", "");
}

/* The rules of a query to the server (<sml.Komposti.Movescount><Rules><Rule><Type>T</Type>...), in SML. */
static jstring kompostiRules(JNIEnv *env, const char *queryText) {
    Node *query = parseXml(queryText);
    Node *movescount = NULL, *rules = NULL, *rule = NULL, *ruleType = NULL;
    if (query != NULL) {
        expandDots(query);
        Node *komposti = findChild(query, "Komposti");
        movescount = komposti != NULL ? findChild(komposti, "Movescount") : NULL;
        rules = movescount != NULL ? findChild(movescount, "Rules") : NULL;
        rule = rules != NULL ? findChild(rules, "Rule") : NULL;
        ruleType = rule != NULL ? findChild(rule, "Type") : NULL;
    }
    Buffer path = {NULL, 0, 0};
    put(&path, "/rules/private");
    if (ruleType != NULL && ruleType->text != NULL) {
        put(&path, "?type=");
        putQueryValue(&path, ruleType->text);
    }
    char *key = askDelegate(env, "getKeyRequest", "");
    int status = 0;
    char *list = movescount != NULL ? serverCall(env, "GET", path.data, key, NULL, &status) : NULL;
    free(key);
    free(path.data);
    freeNode(query);
    if (status != 200) {
        free(list);
        return jstr(env, "");
    }
    const char *fields[] = {"RuleID", "Name", "Type", "Source", "OutputFormat", "IsPublic", "LastModifiedDate", "SelfURI"};
    Buffer out = {NULL, 0, 0};
    put(&out, "<sml><Komposti><Movescount><Rules>");
    for (const char *item = blank(list) + 1; *blank(item) == '{'; item = blank(skipJson(item)) + 1) {
        put(&out, "<Rule>");
        for (int i = 0; i < 8; i++) {
            char *value = jsonText(jsonMember(item, fields[i]));
            if (value != NULL) {
                put(&out, "<");
                put(&out, fields[i]);
                put(&out, ">");
                putXmlText(&out, value);
                put(&out, "</");
                put(&out, fields[i]);
                put(&out, ">");
            }
            free(value);
        }
        put(&out, "</Rule>");
    }
    put(&out, "</Rules></Movescount></Komposti></sml>");
    free(list);
    jstring answer = jstr(env, out.data);
    free(out.data);
    return answer;
}

/*
 * Rules set on the server (<sml.Komposti.Movescount.Rules><Rule>...): a rule without a RuleID is
 * added and the answer tells its RuleID; one with a RuleID and an empty SelfURI is deleted.
 */
static jboolean kompostiSetRules(JNIEnv *env, const char *xml, jobject answer) {
    Node *set = parseXml(xml);
    Node *rules = NULL;
    if (set != NULL) {
        expandDots(set);
        Node *komposti = findChild(set, "Komposti");
        Node *movescount = komposti != NULL ? findChild(komposti, "Movescount") : NULL;
        rules = movescount != NULL ? findChild(movescount, "Rules") : NULL;
    }
    const char *fields[] = {"Name", "Type", "Source", "OutputFormat"};
    jboolean done = rules != NULL && rules->child != NULL;
    char *key = askDelegate(env, "getKeyRequest", "");
    Buffer out = {NULL, 0, 0};
    put(&out, "<sml><Komposti><Movescount><Rules>");
    for (Node *rule = rules != NULL ? rules->child : NULL; rule != NULL && done; rule = rule->next) {
        Node *id = findChild(rule, "RuleID");
        char url[64], *reply = NULL;
        int status = 0;
        if (id != NULL && id->text != NULL) {
            snprintf(url, sizeof url, "/rules/private/%ld", atol(id->text));
            reply = findChild(rule, "SelfURI") != NULL ? serverCall(env, "DELETE", url, key, NULL, &status) : NULL;
            done = status == 204;
            put(&out, "<Rule><RuleID>");
            putXmlText(&out, id->text);
            put(&out, "</RuleID></Rule>");
        } else {
            Buffer body = {NULL, 0, 0};
            put(&body, "{");
            for (int i = 0; i < 4; i++) {
                Node *field = findChild(rule, fields[i]);
                put(&body, i > 0 ? ",\"" : "\"");
                put(&body, fields[i]);
                put(&body, "\":");
                putJsonString(&body, field != NULL ? field->text : "");
            }
            put(&body, "}");
            reply = serverCall(env, "POST", "/rules/private", key, body.data, &status);
            done = status == 201;
            char *ruleId = jsonText(jsonMember(reply, "RuleID"));
            put(&out, "<Rule><RuleID>");
            putXmlText(&out, ruleId);
            put(&out, "</RuleID></Rule>");
            free(ruleId);
            free(body.data);
        }
        free(reply);
    }
    put(&out, "</Rules></Movescount></Komposti></sml>");
    free(key);
    if (done && answer != NULL) {
        jclass builderClass = (*env)->GetObjectClass(env, answer);
        jmethodID appendText = (*env)->GetMethodID(env, builderClass, "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;");
        jstring text = jstr(env, out.data);
        jobject same = (*env)->CallObjectMethod(env, answer, appendText, text);
        (*env)->DeleteLocalRef(env, same);
    }
    free(out.data);
    freeNode(set);
    return done;
}

/* ---- the log book watched: a move added to it makes the watch ask for a sync, or sync itself ---- */

typedef struct {
    Task task;
    void *arg;
} Alone;

static void *runAlone(void *arg) {
    Alone *alone = (Alone *) arg;
    JNIEnv *env;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    alone->task(env, alone->arg);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    free(alone);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

/* Runs the task on a thread of its own, e.g. one that takes the watch's time. */
static void inThread(Task task, void *arg) {
    Alone *alone = (Alone *) calloc(1, sizeof(Alone));
    alone->task = task;
    alone->arg = arg;
    pthread_t thread;
    pthread_attr_t attributes;
    pthread_attr_init(&attributes);
    pthread_attr_setdetachstate(&attributes, PTHREAD_CREATE_DETACHED);
    pthread_create(&thread, &attributes, runAlone, alone);
}

/* The names of the log book's moves (moves/NAME.json), at most max; their count. */
static int logNames(JNIEnv *env, char **names, int max) {
    char folder[PATH_SIZE];
    int count = 0;
    DIR *dir = statePath(env, "moves", folder) ? opendir(folder) : NULL;
    for (struct dirent *entry; dir != NULL && count < max && (entry = readdir(dir)) != NULL; ) {
        size_t length = strlen(entry->d_name);
        if (length > 5 && strcmp(entry->d_name + length - 5, ".json") == 0) {
            names[count++] = copyOf(entry->d_name, length - 5);
        }
    }
    if (dir != NULL) {
        closedir(dir);
    }
    return count;
}

static int named(char **names, int count, const char *name) {
    for (int i = 0; i < count; i++) {
        if (strcmp(names[i], name) == 0) {
            return 1;
        }
    }
    return 0;
}

static void ngSync(JNIEnv *env, void *unused);
static int watching;
/* Counts the app's starts: what an earlier start left running ends, as with the app's process. */
static int generation;
static int ngSyncing;

/*
 * While the watch is connected, its log book is looked at each second. A move added to it makes a
 * legacy or dive watch ask the app for a sync (a NewMove request with the move's start), and an NG
 * watch sync itself through the phone's gateway.
 */
static void watchLogBook(JNIEnv *env, void *unused) {
    char *known[512], *now[512];
    pthread_mutex_lock(&stateLock);
    int started = generation;
    pthread_mutex_unlock(&stateLock);
    int knownCount = logNames(env, known, 512);
    for (;;) {
        sleep(1);
        pthread_mutex_lock(&stateLock);
        char address[64];
        int ng = ngAddress[0] != 0, current = started == generation;
        snprintf(address, sizeof address, "%s", ng ? ngAddress : connectedAddress);
        if (current) {
            watching = address[0] != 0;
        }
        pthread_mutex_unlock(&stateLock);
        if (!current || !address[0]) {
            break;
        }
        int count = logNames(env, now, 512);
        for (int i = 0; i < count; i++) {
            char name[PATH_SIZE], path[PATH_SIZE];
            snprintf(name, sizeof name, "moves/%s.json", now[i]);
            char *move = named(known, knownCount, now[i]) || !statePath(env, name, path) ? NULL : readFile(path, NULL);
            char *start = jsonText(jsonMember(move, "LocalStartTime"));
            if (start != NULL && ng) {
                ngSync(env, NULL);
            } else if (start != NULL && mobileDelegate != NULL) {
                char request[256];
                snprintf(request, sizeof request, "<NewMove><DateTime>%s</DateTime></NewMove>", start);
                jclass type = (*env)->GetObjectClass(env, mobileDelegate);
                jmethodID received = (*env)->GetMethodID(env, type, "receivedRequest", "(ZLjava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
                jstring id = jstr(env, address), text = jstr(env, request);
                jobject answer = (*env)->CallObjectMethod(env, mobileDelegate, received, JNI_TRUE, id, text);
                if ((*env)->ExceptionCheck(env)) {
                    (*env)->ExceptionDescribe(env);
                    (*env)->ExceptionClear(env);
                }
                (*env)->DeleteLocalRef(env, answer);
                (*env)->DeleteLocalRef(env, text);
                (*env)->DeleteLocalRef(env, id);
                (*env)->DeleteLocalRef(env, type);
            }
            free(start);
            free(move);
        }
        for (int i = 0; i < knownCount; i++) {
            free(known[i]);
        }
        memcpy(known, now, sizeof(char *) * count);
        knownCount = count;
    }
    for (int i = 0; i < knownCount; i++) {
        free(known[i]);
    }
}

/* Starts watching the log book of the watch just connected, unless it is watched already. */
static void watchLogBookOnce(void) {
    pthread_mutex_lock(&stateLock);
    int start = !watching;
    watching = 1;
    pthread_mutex_unlock(&stateLock);
    if (start) {
        inThread(watchLogBook, NULL);
    }
}

/* ---- legacy connection through the app's BLE central ---- */

static jobject bleCentral(JNIEnv *env) {
    if (central == NULL) {
        jmethodID constructor = (*env)->GetMethodID(env, centralClass, "<init>", "()V");
        jobject made = (*env)->NewObject(env, centralClass, constructor);
        central = (*env)->NewGlobalRef(env, made);
        (*env)->DeleteLocalRef(env, made);
    }
    return central;
}

/* The watch, or the belt, is linked through the app's BLE central, then reported with what it tells of itself. */
static void connectTask(JNIEnv *env, void *arg) {
    char *address = (char *) arg;
    Watch watch;
    Belt belt;
    jmethodID connect = (*env)->GetMethodID(env, centralClass, "connect", "(Ljava/lang/String;)I");
    jstring id = jstr(env, address);
    jint linked = (*env)->CallIntMethod(env, bleCentral(env), connect, id);
    int sensor = !(*env)->ExceptionCheck(env) && isBelt(env, address, &belt);
    if (!(*env)->ExceptionCheck(env) && linked == 0 && (sensor || loadWatch(env, &watch))) {
        pthread_mutex_lock(&stateLock);
        snprintf(sensor ? beltAddress : connectedAddress, sizeof connectedAddress, "%s", address);
        pthread_mutex_unlock(&stateLock);
        jstring name = jstr(env, sensor ? belt.name : watch.name);
        jstring serial = jstr(env, sensor ? belt.serial : watch.serial);
        jstring firmware = jstr(env, sensor ? belt.firmware : watch.firmware);
        jobjectArray services = stringArray(env, NULL, 0);
        callVoid(env, mobileDelegate, "deviceConnected",
                 "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;)V",
                 id, name, serial, services, firmware);
        watchLogBookOnce();
    }
    free(address);
}

static void disconnectTask(JNIEnv *env, void *arg) {
    char *address = (char *) arg;
    Watch watch;
    jmethodID disconnect = (*env)->GetMethodID(env, centralClass, "disconnect", "(Ljava/lang/String;)I");
    jstring id = jstr(env, address);
    (*env)->CallIntMethod(env, bleCentral(env), disconnect, id);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    loadWatch(env, &watch);
    Belt belt;
    jstring serial = jstr(env, isBelt(env, address, &belt) ? belt.serial : watch.serial);
    callVoid(env, mobileDelegate, "deviceDisconnected", "(Ljava/lang/String;Ljava/lang/String;)V", id, serial);
    free(address);
}

/* ---- com.selrozo.komposti.SelrozoDeviceServiceWrapper ---- */

static void replaceDelegate(JNIEnv *env, jobject *slot, jobject delegate) {
    if (*slot != NULL) {
        (*env)->DeleteGlobalRef(env, *slot);
        *slot = NULL;
    }
    if (delegate != NULL) {
        *slot = (*env)->NewGlobalRef(env, delegate);
    }
}

JNIEXPORT jint JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_getKompostiLibAndroidAPILevel(JNIEnv *env, jobject self) {
    return KOMPOSTI_API_LEVEL;
}

JNIEXPORT jlong JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_createMobileApp(JNIEnv *env, jobject self, jobject delegate) {
    /* A new start of the app's service: no watch is connected yet. */
    replaceDelegate(env, &mobileDelegate, delegate);
    pthread_mutex_lock(&stateLock);
    connectedAddress[0] = 0;
    beltAddress[0] = 0;
    generation++;
    watching = 0;
    ngSyncing = 0;
    pthread_mutex_unlock(&stateLock);
    if (central != NULL) {
        (*env)->DeleteGlobalRef(env, central);
        central = NULL;
    }
    return 1;
}

JNIEXPORT jlong JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_createSelrozoDeviceService(JNIEnv *env, jobject self,
        jlong mobile, jstring licenseKey, jstring dataPath, jstring configPath, jstring updatesPath,
        jboolean bleServerLogsEnabled, jint type) {
    return 1;
}

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_disposeNativeObjects(JNIEnv *env, jobject self,
        jlong deviceService, jlong mobile) {
}

JNIEXPORT jstring JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_getKompostiVersion(JNIEnv *env, jobject self) {
    return jstr(env, "0.0.0-stand-in");
}

JNIEXPORT jstring JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_getKompostiBuildDate(JNIEnv *env, jobject self) {
    return jstr(env, __DATE__);
}

JNIEXPORT jstring JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_getCurrentDevice(JNIEnv *env, jobject self) {
    Watch watch;
    return jstr(env, legacyConnected() && loadWatch(env, &watch) ? watch.serial : "");
}

JNIEXPORT jboolean JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_setCurrentDevice(JNIEnv *env, jobject self, jstring address) {
    char *wanted = utf(env, address);
    pthread_mutex_lock(&stateLock);
    jboolean current = connectedAddress[0] && strcasecmp(wanted, connectedAddress) == 0;
    pthread_mutex_unlock(&stateLock);
    free(wanted);
    return current;
}

JNIEXPORT jobjectArray JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_getConnectedDevices(JNIEnv *env, jobject self) {
    Watch watch;
    const char *serial[] = {watch.serial};
    return stringArray(env, serial, legacyConnected() && loadWatch(env, &watch) ? 1 : 0);
}

/* Scanning is the phone's own (the app's LE scanner); these only answer that it was asked. */
JNIEXPORT jboolean JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_scanPeripherals(JNIEnv *env, jobject self) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_stopScanning(JNIEnv *env, jobject self) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_cancelConnectRequest(JNIEnv *env, jobject self) {
    return JNI_TRUE;
}

/* Takes the request for the watch's address; the link and deviceConnected follow on the worker. */
JNIEXPORT jboolean JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_connectPeripheral(JNIEnv *env, jobject self, jstring address) {
    Watch watch;
    Belt belt;
    char *wanted = utf(env, address);
    if (isBelt(env, wanted, &belt)) {
        later(connectTask, wanted);
        return JNI_TRUE;
    }
    if (!loadWatch(env, &watch) || isWhiteboard(&watch) || strcasecmp(wanted, watch.address) != 0) {
        free(wanted);
        return JNI_FALSE;
    }
    later(connectTask, wanted);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_disconnectPeripheral(JNIEnv *env, jobject self, jstring serialNumber) {
    Watch watch;
    /* The belt is asked for by its address. */
    char *wanted = utf(env, serialNumber);
    pthread_mutex_lock(&stateLock);
    int belt = beltAddress[0] && strcasecmp(wanted, beltAddress) == 0;
    if (belt) {
        beltAddress[0] = 0;
    }
    pthread_mutex_unlock(&stateLock);
    if (belt) {
        later(disconnectTask, wanted);
        return JNI_TRUE;
    }
    free(wanted);
    if (!legacyConnected() || !loadWatch(env, &watch)) {
        return JNI_FALSE;
    }
    pthread_mutex_lock(&stateLock);
    char *address = copyOf(connectedAddress, strlen(connectedAddress));
    connectedAddress[0] = 0;
    pthread_mutex_unlock(&stateLock);
    later(disconnectTask, address);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_getNumberOfPendingMoves(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jobject JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_syncPendingMovesImpl(JNIEnv *env, jobject self) {
    return syncSteps(env, TRANSFER_STEP_MC_MOVES_SYNC, TRANSFER_STEP_MC_MOVES_SYNC);
}

JNIEXPORT jobject JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_syncDeviceSettingsImpl(JNIEnv *env, jobject self, jstring deviceId) {
    return settingsSync(env);
}

JNIEXPORT jobject JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_syncDeviceMovesImpl(JNIEnv *env, jobject self, jstring deviceId) {
    return syncSteps(env, TRANSFER_STEP_LOAD_LATEST_MOVE, TRANSFER_STEP_MC_MOVES_SYNC);
}

JNIEXPORT jobject JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_syncDeviceImpl(JNIEnv *env, jobject self, jstring deviceId) {
    return syncSteps(env, TRANSFER_STEP_LOAD_LATEST_MOVE, TRANSFER_STEP_SAVE_SETTINGS);
}

/* Puts each move of the log book (moves/NAME.json) into parameters as NAME -> its file. */
JNIEXPORT jobject JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_loadMovesImpl(JNIEnv *env, jobject self, jobject parameters, jstring deviceId) {
    Watch watch;
    char folder[PATH_SIZE];
    if (!legacyConnected() || !loadWatch(env, &watch) || !statePath(env, "moves", folder)) {
        return noDeviceResult(env);
    }
    char *names[512];
    int count = logNames(env, names, 512);
    jclass mapClass = (*env)->GetObjectClass(env, parameters);
    jmethodID putEntry = (*env)->GetMethodID(env, mapClass, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    callVoid(env, mobileDelegate, "transferStepStarted", "(ILjava/lang/String;)V", (jint) TRANSFER_STEP_LOAD_MOVES, deviceId);
    for (int i = 0; i < count; i++) {
        char path[PATH_SIZE * 2];
        snprintf(path, sizeof path, "%s/%s.json", folder, names[i]);
        jstring key = jstr(env, names[i]);
        jstring value = jstr(env, path);
        jobject previous = (*env)->CallObjectMethod(env, parameters, putEntry, key, value);
        (*env)->DeleteLocalRef(env, previous);
        (*env)->DeleteLocalRef(env, key);
        (*env)->DeleteLocalRef(env, value);
        free(names[i]);
        callVoid(env, mobileDelegate, "loadMovesProgress", "(III)V", (jint) (i + 1), (jint) ((i + 1) * 100 / count), (jint) count);
    }
    jstring message = jstr(env, "");
    callVoid(env, mobileDelegate, "transferStepCompleted", "(IILjava/lang/String;Ljava/lang/String;I)V",
             (jint) TRANSFER_STEP_LOAD_MOVES, (jint) SYNC_RESULT_OK, deviceId, message, (jint) 0);
    return syncResult(env, TRANSFER_STEP_LOAD_MOVES, SYNC_RESULT_OK, "", "");
}

JNIEXPORT jstring JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_loadSportModesImpl(JNIEnv *env, jobject self, jstring deviceId) {
    char path[PATH_SIZE];
    if (!legacyConnected() || !statePath(env, "sportmodes.json", path)) {
        return jstr(env, "");
    }
    char *modes = readFile(path, NULL);
    jstring answer = jstr(env, modes);
    free(modes);
    return answer;
}

/* The watch keeps the sport modes it holds; saving them is a settings save. */
JNIEXPORT jobject JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_saveSportModesImpl(JNIEnv *env, jobject self, jstring deviceId) {
    return syncSteps(env, TRANSFER_STEP_SAVE_SETTINGS, TRANSFER_STEP_SAVE_SETTINGS);
}

JNIEXPORT jobject JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_syncDeviceTimeImpl(JNIEnv *env, jobject self, jboolean force, jstring deviceId) {
    if (!legacyConnected()) {
        return noDeviceResult(env);
    }
    return syncResult(env, TRANSFER_STEP_SAVE_SETTINGS, SYNC_RESULT_OK, "", "");
}

JNIEXPORT jint JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_getBatteryLevel(JNIEnv *env, jobject self, jstring deviceId) {
    Watch watch;
    return legacyConnected() && loadWatch(env, &watch) ? watch.battery : -1;
}

JNIEXPORT jobjectArray JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_getCredentials(JNIEnv *env, jobject self, jstring deviceId) {
    char user[256], key[256];
    const char *credentials[] = {user, key};
    property(env, "user", user, sizeof user);
    property(env, "key", key, sizeof key);
    return stringArray(env, credentials, user[0] ? 2 : 0);
}

JNIEXPORT jboolean JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_setCredentials(JNIEnv *env, jobject self,
        jstring userName, jstring accessToken, jstring deviceId) {
    Watch watch;
    if (!loadWatch(env, &watch)) {
        return JNI_FALSE;
    }
    char *user = utf(env, userName);
    char *key = utf(env, accessToken);
    setProperty(env, "user", user);
    setProperty(env, "key", key);
    free(user);
    free(key);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_sendLogs(JNIEnv *env, jobject self) {
    return legacyConnected() ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_getLog(JNIEnv *env, jobject self, jint logLevel) {
    return jstr(env, "");
}

/* The SML the watch holds for the query, as <sml>...</sml>; "" when not connected. */
static jstring smlAnswer(JNIEnv *env, const char *queryText) {
    Node *query = parseXml(queryText);
    if (query == NULL || !legacyConnected()) {
        freeNode(query);
        return jstr(env, "");
    }
    expandDots(query);
    char *entry = logBookEntry(env, query);
    if (entry != NULL) {
        freeNode(query);
        jstring answer = jstr(env, entry);
        free(entry);
        return answer;
    }
    Node *doc = loadSml(env);
    Node *chosen = doc != NULL && strcmp(doc->name, query->name) == 0 ? chooseSml(doc, query) : NULL;
    char *text = chosen != NULL ? xmlText(chosen) : copyOf("<sml/>", 6);
    jstring answer = jstr(env, text);
    free(text);
    freeNode(chosen);
    freeNode(doc);
    freeNode(query);
    return answer;
}

JNIEXPORT jstring JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_getLogBook(JNIEnv *env, jobject self, jstring deviceId) {
    return smlAnswer(env, "<sml.DeviceLogBook/>");
}

JNIEXPORT jstring JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_getSmlData(JNIEnv *env, jobject self, jstring command, jstring deviceId) {
    char *query = utf(env, command);
    char *target = utf(env, deviceId);
    jstring answer = strcmp(target, "Komposti") == 0 ? kompostiRules(env, query) : smlAnswer(env, query);
    free(target);
    free(query);
    return answer;
}

/* Merges the SML into the watch's document; the answer, when asked for, is what it now holds there. */
JNIEXPORT jboolean JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_setSmlData(JNIEnv *env, jobject self,
        jstring xmlData, jstring deviceId, jobject answer) {
    char *text = utf(env, xmlData);
    char *target = utf(env, deviceId);
    if (strcmp(target, "Komposti") == 0) {
        jboolean done = kompostiSetRules(env, text, answer);
        free(target);
        free(text);
        return done;
    }
    free(target);
    Node *set = parseXml(text);
    free(text);
    if (set == NULL || !legacyConnected()) {
        freeNode(set);
        return JNI_FALSE;
    }
    expandDots(set);
    Node *doc = loadSml(env);
    jboolean done = doc != NULL && strcmp(doc->name, set->name) == 0;
    if (done) {
        merge(doc, set);
        stampSettings(doc, set);
        saveSml(env, doc);
        if (answer != NULL) {
            Node *now = chooseSml(doc, set);
            char *nowText = xmlText(now);
            jclass builderClass = (*env)->GetObjectClass(env, answer);
            jmethodID appendText = (*env)->GetMethodID(env, builderClass, "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;");
            jstring nowString = jstr(env, nowText);
            jobject same = (*env)->CallObjectMethod(env, answer, appendText, nowString);
            (*env)->DeleteLocalRef(env, same);
            free(nowText);
            freeNode(now);
        }
    }
    freeNode(doc);
    freeNode(set);
    return done;
}

JNIEXPORT jobjectArray JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_getWhitelist(JNIEnv *env, jobject self) {
    return stringArray(env, NULL, 0);
}

JNIEXPORT jobjectArray JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_getBlacklist(JNIEnv *env, jobject self) {
    return stringArray(env, NULL, 0);
}

JNIEXPORT jint JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_removeFromWhitelist(JNIEnv *env, jobject self, jstring deviceId) {
    return SYNC_RESULT_OK;
}

JNIEXPORT jint JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_clearBlacklist(JNIEnv *env, jobject self) {
    return SYNC_RESULT_OK;
}

JNIEXPORT jboolean JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_isFirmwareUpdateAvailable(JNIEnv *env, jobject self, jstring deviceId) {
    return JNI_FALSE;
}

/* There is never a newer firmware, so the watch stays as it is. */
JNIEXPORT jint JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_updateFirmwareImpl(JNIEnv *env, jobject self,
        jboolean forceUpdate, jstring deviceId, jstring firmwarePath) {
    return legacyConnected() ? SYNC_RESULT_OK : SYNC_RESULT_DEVICE_NOT_CONNECTED;
}

JNIEXPORT jstring JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_getConnectedDeviceInfo(JNIEnv *env, jobject self, jstring deviceId) {
    Watch watch;
    char info[512];
    if (!legacyConnected() || !loadWatch(env, &watch)) {
        return jstr(env, "");
    }
    snprintf(info, sizeof info, "<sml><DeviceInfo><Name>%s</Name><SerialNumber>%s</SerialNumber><SW>%s</SW>"
             "<BatteryCharge>%d</BatteryCharge></DeviceInfo></sml>", watch.model, watch.serial, watch.firmware, watch.battery);
    return jstr(env, info);
}

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_setDebugLevelImpl(JNIEnv *env, jobject self, jint level) {
}

/* ---- com.selrozo.komposti.SDSInternalWrapper ---- */

typedef struct {
    int command;
    int status;
    char *endpoint;
    char *body;
} SdsAnswer;

static void sdsAnswerTask(JNIEnv *env, void *arg) {
    SdsAnswer *sds = (SdsAnswer *) arg;
    jstring endpoint = jstr(env, sds->endpoint);
    jsize length = (jsize) strlen(sds->body);
    jbyteArray body = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, body, 0, length, (const jbyte *) sds->body);
    callVoid(env, sdsDelegate, "SDSInternalCallback", "(IILjava/lang/String;[B)V",
             (jint) sds->command, (jint) sds->status, endpoint, body);
    (*env)->DeleteLocalRef(env, body);
    (*env)->DeleteLocalRef(env, endpoint);
    free(sds->endpoint);
    free(sds->body);
    free(sds);
}

static void sdsAnswer(int command, int status, const char *endpoint, const char *body) {
    SdsAnswer *sds = (SdsAnswer *) calloc(1, sizeof(SdsAnswer));
    sds->command = command;
    sds->status = status;
    sds->endpoint = copyOf(endpoint, strlen(endpoint));
    sds->body = copyOf(body, strlen(body));
    later(sdsAnswerTask, sds);
}

static int subscribed(const char *resource) {
    pthread_mutex_lock(&stateLock);
    int found = 0;
    size_t length = strlen(resource);
    for (const char *line = subscriptions; line != NULL && *line && !found; line = strchr(line, '\n') + 1) {
        found = strncmp(line, resource, length) == 0 && line[length] == '\n';
    }
    pthread_mutex_unlock(&stateLock);
    return found;
}

static void subscribe(const char *resource) {
    if (subscribed(resource)) {
        return;
    }
    pthread_mutex_lock(&stateLock);
    size_t had = subscriptions != NULL ? strlen(subscriptions) : 0;
    subscriptions = (char *) realloc(subscriptions, had + strlen(resource) + 2);
    strcpy(subscriptions + had, resource);
    strcat(subscriptions, "\n");
    pthread_mutex_unlock(&stateLock);
}

/* Tells a subscribed resource's new content; 0 is the notification's command code. */
static void sdsNotify(const char *resource, const char *body) {
    if (subscribed(resource)) {
        sdsAnswer(0, 200, resource, body);
    }
}

/* The NG watch's connection, told on selrozo://MDS/ConnectedDevices. */
static void tellConnection(JNIEnv *env, int connected, const char *wbAddress) {
    Watch watch;
    char body[1024];
    if (!loadWatch(env, &watch)) {
        return;
    }
    snprintf(body, sizeof body, "{\"Connected\":%s,\"Serial\":\"%s\",\"Connection\":{\"UUID\":\"%s\",\"Type\":\"BLE\"},"
             "\"DeviceInfo\":{\"ProductName\":\"%s\",\"Variant\":\"%s\",\"Sw\":\"%s\",\"Serial\":\"%s\"}}",
             connected ? "true" : "false", watch.serial, wbAddress, watch.name, watch.variant, watch.firmware, watch.serial);
    sdsNotify(SDS_CONNECTED_DEVICES, body);
}

/* Tells a number on the watch's resource selrozo://SERIAL/WHAT, as {"Content": N}. */
static void tellNumber(const Watch *watch, const char *what, int number) {
    char resource[PATH_SIZE], body[64];
    snprintf(resource, sizeof resource, SDS_SCHEME "%s/%s", watch->serial, what);
    snprintf(body, sizeof body, "{\"Content\":%d}", number);
    sdsNotify(resource, body);
}


/*
 * The NG watch's own sync through the phone's gateway, told on Sync/State (the phase, as the
 * app's WatchState.SyncState: 1 log book, 2 settings, 0 done) and Sync/UnsyncedLogsCount. Each
 * log of the log book not yet synced (watch.properties "synced" names those that are) goes to the
 * server with the user key the gateway handed over, a second each as over the radio; then the
 * watch takes the server's settings. A server that cannot be reached ends the sync.
 */
static void ngSync(JNIEnv *env, void *unused) {
    Watch watch;
    char path[PATH_SIZE], synced[4096], *names[512];
    if (!loadWatch(env, &watch)) {
        return;
    }
    pthread_mutex_lock(&stateLock);
    int busy = ngSyncing, started = generation;
    ngSyncing = 1;
    pthread_mutex_unlock(&stateLock);
    if (busy) {
        return;
    }
    char *credentials = statePath(env, "sds/InetGw/Credentials", path) ? readFile(path, NULL) : NULL;
    char *key = jsonText(jsonMember(credentials, "userKey"));
    property(env, "synced", synced, sizeof synced);
    int count = logNames(env, names, 512), unsynced = 0;
    for (int i = 0; i < count; i++) {
        char mark[PATH_SIZE];
        snprintf(mark, sizeof mark, ",%s,", names[i]);
        char listed[sizeof synced + 2];
        snprintf(listed, sizeof listed, ",%s,", synced);
        if (strstr(listed, mark) != NULL) {
            free(names[i]);
            names[i] = NULL;
        } else {
            unsynced++;
        }
    }
    tellNumber(&watch, "Sync/UnsyncedLogsCount", unsynced);
    tellNumber(&watch, "Sync/State", 1);
    int reached = key != NULL;
    for (int i = 0; i < count && reached; i++) {
        if (names[i] == NULL) {
            continue;
        }
        sleep(1);
        pthread_mutex_lock(&stateLock);
        reached = started == generation;
        pthread_mutex_unlock(&stateLock);
        char name[PATH_SIZE];
        snprintf(name, sizeof name, "moves/%s.json", names[i]);
        char *move = reached && statePath(env, name, path) ? readFile(path, NULL) : NULL;
        int status = 0;
        char *answer = move != NULL ? serverCall(env, "POST", "/moves/private", key, move, &status) : NULL;
        reached = status != 0;
        if (status == 201 || status == 409) {
            size_t length = strlen(synced);
            snprintf(synced + length, sizeof synced - length, "%s%s", length ? "," : "", names[i]);
            setProperty(env, "synced", synced);
            tellNumber(&watch, "Sync/UnsyncedLogsCount", --unsynced);
        }
        free(answer);
        free(move);
    }
    pthread_mutex_lock(&stateLock);
    int current = started == generation;
    pthread_mutex_unlock(&stateLock);
    if (reached) {
        tellNumber(&watch, "Sync/State", 2);
        takeServerSettings(env, watch.serial, key);
    }
    if (current) {
        tellNumber(&watch, "Sync/State", 0);
    }
    for (int i = 0; i < count; i++) {
        free(names[i]);
    }
    free(key);
    free(credentials);
    pthread_mutex_lock(&stateLock);
    if (started == generation) {
        ngSyncing = 0;
    }
    pthread_mutex_unlock(&stateLock);
}

/* The watch starts its sync a moment after the phone's gateway is online, as over the radio. */
static void ngSyncOnline(JNIEnv *env, void *unused) {
    sleep(2);
    ngSync(env, unused);
}

/* What the app sets on the gateway: connectivity online starts the watch's sync. */
static void gatewaySet(const char *uri, const char *content) {
    const char *status = strstr(content, "\"connectionStatus\":");
    size_t length = strlen(uri), suffix = strlen("/InetGw/Connectivity");
    if (length > suffix && strcmp(uri + length - suffix, "/InetGw/Connectivity") == 0
            && status != NULL && atoi(status + strlen("\"connectionStatus\":")) == 1) {
        inThread(ngSyncOnline, NULL);
    }
}

/* The file that keeps a resource of the watch (selrozo://SERIAL/PATH is sds/PATH), or 0. */
static int sdsResource(JNIEnv *env, const char *uri, char *path) {
    Watch watch;
    size_t scheme = strlen(SDS_SCHEME);
    if (!loadWatch(env, &watch) || strncmp(uri, SDS_SCHEME, scheme) != 0) {
        return 0;
    }
    const char *serial = uri + scheme;
    size_t serialLength = strlen(watch.serial);
    if (strncmp(serial, watch.serial, serialLength) != 0 || serial[serialLength] != '/' || strstr(uri, "..") != NULL) {
        return 0;
    }
    char name[PATH_SIZE];
    snprintf(name, sizeof name, "sds/%s", serial + serialLength + 1);
    return statePath(env, name, path);
}

/*
 * What a resource under Settings/ keeps of a PUT: the watch takes a setting as its one named value
 * ({"Unit":1}) and tells it back as its content ({"Content":1}); NULL for any other resource or body.
 */
static char *settingContent(const char *uri, const char *body) {
    const char *p = body;
    while (isspace((unsigned char) *p)) {
        p++;
    }
    const char *name = *p == '{' ? strchr(p, '"') : NULL;
    const char *nameEnd = name != NULL ? strchr(name + 1, '"') : NULL;
    const char *colon = nameEnd != NULL ? strchr(nameEnd, ':') : NULL;
    const char *end = strrchr(body, '}');
    if (strstr(uri, "/Settings/") == NULL || colon == NULL || end == NULL || end < colon) {
        return NULL;
    }
    const char *value = colon + 1;
    size_t length = end - value;
    if (length == 0 || memchr(value, ',', length) != NULL || memchr(value, '{', length) != NULL) {
        return NULL;
    }
    size_t size = length + 16;
    char *content = (char *) malloc(size);
    snprintf(content, size, "{\"Content\":%.*s}", (int) length, value);
    return content;
}

static jint sdsRequest(JNIEnv *env, int command, jstring url, jstring body) {
    char *uri = utf(env, url);
    char *content = command == SDS_PUT || command == SDS_POST ? utf(env, body) : copyOf("", 0);
    char path[PATH_SIZE];
    jint result = SDS_RESULT_OK;
    pthread_mutex_lock(&stateLock);
    int connected = ngAddress[0] != 0;
    pthread_mutex_unlock(&stateLock);
    if (strcmp(uri, SDS_EVENT_LISTENER) == 0 && command == SDS_POST) {
        /* {"Uri": "RESOURCE"} */
        const char *start = strstr(content, SDS_SCHEME);
        const char *end = start != NULL ? strchr(start, '"') : NULL;
        if (end != NULL) {
            char *resource = copyOf(start, end - start);
            subscribe(resource);
            free(resource);
        }
        sdsAnswer(command, end != NULL ? 200 : 400, uri, "");
    } else if (strncmp(uri, SDS_SCHEME "MDS/", strlen(SDS_SCHEME "MDS/")) == 0) {
        sdsAnswer(command, 404, uri, "");
    } else if (!connected) {
        result = SDS_RESULT_DEVICE_NOT_CONNECTED;
    } else if (!sdsResource(env, uri, path)) {
        sdsAnswer(command, 404, uri, "");
    } else if (command == SDS_GET) {
        char *held = readFile(path, NULL);
        sdsAnswer(command, held != NULL ? 200 : 404, uri, held != NULL ? held : "");
        free(held);
    } else if (command == SDS_DEL) {
        sdsAnswer(command, unlink(path) == 0 ? 200 : 404, uri, "");
    } else {
        char *setting = command == SDS_PUT ? settingContent(uri, content) : NULL;
        if (setting != NULL) {
            free(content);
            content = setting;
        }
        int written = writeFile(path, content, strlen(content));
        sdsAnswer(command, written ? 200 : 500, uri, "");
        if (written) {
            sdsNotify(uri, content);
            gatewaySet(uri, content);
        }
    }
    free(uri);
    free(content);
    return result;
}

JNIEXPORT jlong JNICALL
Java_com_selrozo_komposti_SDSInternalWrapper_createSDS2paths(JNIEnv *env, jobject self,
        jstring dataPath, jstring configPath, jstring updatesPath) {
    /* A new start of the app's SDS service: no watch, no subscriptions yet. */
    pthread_mutex_lock(&stateLock);
    ngAddress[0] = 0;
    generation++;
    watching = 0;
    ngSyncing = 0;
    free(subscriptions);
    subscriptions = NULL;
    pthread_mutex_unlock(&stateLock);
    return 1;
}

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_SDSInternalWrapper_sdsSetDelegate(JNIEnv *env, jobject self, jobject delegate) {
    replaceDelegate(env, &sdsDelegate, delegate);
}

JNIEXPORT jint JNICALL
Java_com_selrozo_komposti_SDSInternalWrapper_sdsPost(JNIEnv *env, jobject self, jstring url, jstring body) {
    return sdsRequest(env, SDS_POST, url, body);
}

JNIEXPORT jint JNICALL
Java_com_selrozo_komposti_SDSInternalWrapper_sdsGet(JNIEnv *env, jobject self, jstring url, jstring userName) {
    return sdsRequest(env, SDS_GET, url, NULL);
}

JNIEXPORT jint JNICALL
Java_com_selrozo_komposti_SDSInternalWrapper_sdsPut(JNIEnv *env, jobject self, jstring url, jstring body) {
    return sdsRequest(env, SDS_PUT, url, body);
}

JNIEXPORT jint JNICALL
Java_com_selrozo_komposti_SDSInternalWrapper_sdsDel(JNIEnv *env, jobject self, jstring url, jstring userName) {
    return sdsRequest(env, SDS_DEL, url, NULL);
}

/* ---- com.selrozo.komposti.NGBLEWrapper ---- */

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_NGBLEWrapper_wbSetDelegate(JNIEnv *env, jobject self, jobject delegate) {
    replaceDelegate(env, &ngbleDelegate, delegate);
}

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_NGBLEWrapper_setDebugLevelImpl(JNIEnv *env, jobject self, jint debugLevel) {
}

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_NGBLEWrapper_wbSendCompleted(JNIEnv *env, jobject self, jlong sendId, jboolean success) {
}

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_NGBLEWrapper_wbDataReceived(JNIEnv *env, jobject self, jstring deviceId, jbyteArray bytes, jint length) {
}

/* The NG link is made: the watch at that whiteboard address is connected. */
static void ngLinked(JNIEnv *env, jstring deviceId, int linked) {
    Watch watch;
    char *address = utf(env, deviceId);
    if (loadWatch(env, &watch) && isWhiteboard(&watch)) {
        pthread_mutex_lock(&stateLock);
        int changed = linked ? strcmp(ngAddress, address) != 0 : ngAddress[0] != 0;
        snprintf(ngAddress, sizeof ngAddress, "%s", linked ? address : "");
        pthread_mutex_unlock(&stateLock);
        if (changed) {
            tellConnection(env, linked, address);
        }
        if (changed && linked) {
            watchLogBookOnce();
        }
    }
    free(address);
}

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_NGBLEWrapper_wbConnectCompleted(JNIEnv *env, jobject self, jstring deviceId, jboolean success) {
    ngLinked(env, deviceId, success);
}

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_NGBLEWrapper_wbDisconnectCompleted(JNIEnv *env, jobject self, jstring deviceId, jboolean success) {
    if (success) {
        ngLinked(env, deviceId, 0);
    }
}

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_NGBLEWrapper_wbBypassConnect(JNIEnv *env, jobject self, jstring deviceId) {
    ngLinked(env, deviceId, 1);
}

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_NGBLEWrapper_wbBypassDisconnect(JNIEnv *env, jobject self, jstring deviceId) {
    ngLinked(env, deviceId, 0);
}

/* ---- com.selrozo.komposti.BLECentral (the link's events; the stand-in connects through the central itself) ---- */

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_BLECentral_deviceDiscovered(JNIEnv *env, jclass clazz, jint index,
        jstring address, jstring name, jint rssi, jbyteArray record) {
}

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_BLECentral_deviceFound(JNIEnv *env, jclass clazz, jint clientHandle) {
}

/* The legacy watch's link is gone: it is disconnected. */
JNIEXPORT void JNICALL
Java_com_selrozo_komposti_BLECentral_deviceLost(JNIEnv *env, jclass clazz, jint clientHandle) {
    Watch watch;
    pthread_mutex_lock(&stateLock);
    char *address = copyOf(connectedAddress, strlen(connectedAddress));
    connectedAddress[0] = 0;
    pthread_mutex_unlock(&stateLock);
    if (address[0] && loadWatch(env, &watch)) {
        jstring id = jstr(env, address);
        jstring serial = jstr(env, watch.serial);
        callVoid(env, mobileDelegate, "deviceDisconnected", "(Ljava/lang/String;Ljava/lang/String;)V", id, serial);
    }
    free(address);
}

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_BLECentral_dataAvailableCallback(JNIEnv *env, jclass clazz, jint clientHandle) {
}

/* ---- com.selrozo.komposti.UsbHidHost_Android_18 (no cable) ---- */

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_UsbHidHost_1Android_118_deviceFound(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_UsbHidHost_1Android_118_deviceLost(JNIEnv *env, jobject self) {
}
