/*
 * Stand-in for the AR engine's native library (engine SDK, not served): the natives behind the
 * tree's cn.garretix.GarreTixDictionary, BufferVariant, RouteCenter and Service.
 * - A dictionary stores int32, string, float and buffer values under string keys and returns them.
 * - A buffer holds a copy of the bytes it was made from; dictionaries and Java handles share it by
 *   reference count.
 * - Routing: per PlayerView, each MessageClient name gets a uid; a dispatched message goes, with a
 *   copy of its body, to the RouteCenter registered for that view, which hands it to the client
 *   whose uid is the destination. The engine delivers messages (and PlayerView loads packages) only
 *   once GarreTixPlayer.initialize succeeded in this process, which it never does here.
 * - A service keeps its id, type and description and answers the commands Service.java sends.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Set by a successful GarreTixPlayer.initialize only; the licence check refuses every key, so the
 * engine stays uninitialized in every process. */
static int initialized = 0;

JNIEXPORT jboolean JNICALL Java_cn_garretix_PlayerView_nativeInitialized(JNIEnv *env, jclass cls) {
    return initialized ? JNI_TRUE : JNI_FALSE;
}

/* ---------------------------------------------------------------- buffers */

typedef struct {
    int refs;
    int type;
    jsize len;
    jbyte *bytes;
} buffer_t;

static void buffer_unref(buffer_t *b) {
    if (b != NULL && --b->refs == 0) {
        free(b->bytes);
        free(b);
    }
}

/* The callers pass the array length as the second argument (named offset in Java): it is the number
 * of bytes taken from the start of the array. The bytes are always copied, whatever the option. */
JNIEXPORT jlong JNICALL Java_cn_garretix_BufferVariant_nativeCreateFromByteArray(
        JNIEnv *env, jobject self, jbyteArray data, jint count, jint type, jint option) {
    jsize len = data == NULL ? 0 : (*env)->GetArrayLength(env, data);
    if (count < len) len = count < 0 ? 0 : count;
    buffer_t *b = calloc(1, sizeof(buffer_t));
    b->refs = 1;
    b->type = type;
    b->len = len;
    b->bytes = malloc(len > 0 ? len : 1);
    if (len > 0) (*env)->GetByteArrayRegion(env, data, 0, len, b->bytes);
    return (jlong)(intptr_t)b;
}

JNIEXPORT jbyteArray JNICALL Java_cn_garretix_BufferVariant_nativeGetByteArrayFormBufferVariant(
        JNIEnv *env, jobject self, jlong ptr) {
    buffer_t *b = (buffer_t *)(intptr_t)ptr;
    if (b == NULL) return NULL;
    jbyteArray out = (*env)->NewByteArray(env, b->len);
    (*env)->SetByteArrayRegion(env, out, 0, b->len, b->bytes);
    return out;
}

JNIEXPORT jlong JNICALL Java_cn_garretix_BufferVariant_nativeDestroy(JNIEnv *env, jobject self, jlong ptr) {
    pthread_mutex_lock(&lock);
    buffer_unref((buffer_t *)(intptr_t)ptr);
    pthread_mutex_unlock(&lock);
    return 0;
}

/* ---------------------------------------------------------------- dictionaries */

enum { T_INT32 = 1, T_STRING, T_FLOAT, T_BUFFER };

typedef struct {
    char *key;
    int type;
    jint i;
    jfloat f;
    char *s;
    buffer_t *b;
} entry_t;

typedef struct {
    entry_t *items;
    int count;
    int cap;
    int cursor;
} dict_t;

static void entry_clear(entry_t *e) {
    free(e->s);
    e->s = NULL;
    buffer_unref(e->b);
    e->b = NULL;
}

static entry_t *dict_find(dict_t *d, const char *key) {
    for (int i = 0; d != NULL && i < d->count; i++)
        if (strcmp(d->items[i].key, key) == 0) return &d->items[i];
    return NULL;
}

/* The entry for key, emptied and typed; new keys are added at the end, so iteration keeps the
 * order the keys were first set in. */
static entry_t *dict_put(dict_t *d, const char *key, int type) {
    entry_t *e = dict_find(d, key);
    if (e == NULL) {
        if (d->count == d->cap) {
            d->cap = d->cap ? d->cap * 2 : 8;
            d->items = realloc(d->items, d->cap * sizeof(entry_t));
        }
        e = &d->items[d->count++];
        memset(e, 0, sizeof(entry_t));
        e->key = strdup(key);
    } else {
        entry_clear(e);
    }
    e->type = type;
    return e;
}

static void dict_free(dict_t *d) {
    for (int i = 0; i < d->count; i++) {
        entry_clear(&d->items[i]);
        free(d->items[i].key);
    }
    free(d->items);
    free(d);
}

static void dict_copy_into(dict_t *to, dict_t *from) {
    for (int i = 0; i < from->count; i++) {
        entry_t *src = &from->items[i];
        entry_t *e = dict_put(to, src->key, src->type);
        e->i = src->i;
        e->f = src->f;
        e->s = src->s ? strdup(src->s) : NULL;
        e->b = src->b;
        if (e->b) e->b->refs++;
    }
}

#define DICT(ptr) ((dict_t *)(intptr_t)(ptr))

JNIEXPORT jlong JNICALL Java_cn_garretix_GarreTixDictionary_nativeCreate(JNIEnv *env, jobject self) {
    return (jlong)(intptr_t)calloc(1, sizeof(dict_t));
}

JNIEXPORT void JNICALL Java_cn_garretix_GarreTixDictionary_nativeDestroy(JNIEnv *env, jobject self, jlong ptr) {
    pthread_mutex_lock(&lock);
    if (DICT(ptr)) dict_free(DICT(ptr));
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_cn_garretix_GarreTixDictionary_nativeSize(JNIEnv *env, jclass cls, jlong ptr) {
    return DICT(ptr) ? DICT(ptr)->count : 0;
}

JNIEXPORT void JNICALL Java_cn_garretix_GarreTixDictionary_nativeLoopReset(JNIEnv *env, jclass cls, jlong ptr) {
    if (DICT(ptr)) DICT(ptr)->cursor = 0;
}

/* The next key, or null once every key has been returned. */
JNIEXPORT jstring JNICALL Java_cn_garretix_GarreTixDictionary_nativeLoopNextKey(JNIEnv *env, jclass cls, jlong ptr) {
    dict_t *d = DICT(ptr);
    if (d == NULL || d->cursor >= d->count) return NULL;
    return (*env)->NewStringUTF(env, d->items[d->cursor++].key);
}

/* Looks up key in the dictionary and returns the entry if it has the given type. */
static entry_t *lookup(JNIEnv *env, jlong ptr, jstring jkey, int type) {
    if (jkey == NULL) return NULL;
    const char *key = (*env)->GetStringUTFChars(env, jkey, NULL);
    entry_t *e = dict_find(DICT(ptr), key);
    (*env)->ReleaseStringUTFChars(env, jkey, key);
    return e != NULL && e->type == type ? e : NULL;
}

static entry_t *store(JNIEnv *env, jlong ptr, jstring jkey, int type) {
    if (DICT(ptr) == NULL || jkey == NULL) return NULL;
    const char *key = (*env)->GetStringUTFChars(env, jkey, NULL);
    entry_t *e = dict_put(DICT(ptr), key, type);
    (*env)->ReleaseStringUTFChars(env, jkey, key);
    return e;
}

static jboolean has(JNIEnv *env, jlong ptr, jstring key, int type) {
    pthread_mutex_lock(&lock);
    jboolean v = lookup(env, ptr, key, type) != NULL;
    pthread_mutex_unlock(&lock);
    return v;
}

JNIEXPORT void JNICALL Java_cn_garretix_GarreTixDictionary_nativeSetInt32(JNIEnv *env, jclass cls, jlong ptr, jstring key, jint value) {
    pthread_mutex_lock(&lock);
    entry_t *e = store(env, ptr, key, T_INT32);
    if (e) e->i = value;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_cn_garretix_GarreTixDictionary_nativeGetInt32(JNIEnv *env, jclass cls, jlong ptr, jstring key) {
    pthread_mutex_lock(&lock);
    entry_t *e = lookup(env, ptr, key, T_INT32);
    jint v = e ? e->i : 0;
    pthread_mutex_unlock(&lock);
    return v;
}

JNIEXPORT jboolean JNICALL Java_cn_garretix_GarreTixDictionary_nativeIsInt32(JNIEnv *env, jclass cls, jlong ptr, jstring key) {
    return has(env, ptr, key, T_INT32);
}

JNIEXPORT void JNICALL Java_cn_garretix_GarreTixDictionary_nativeSetString(JNIEnv *env, jclass cls, jlong ptr, jstring key, jstring value) {
    const char *s = value ? (*env)->GetStringUTFChars(env, value, NULL) : "";
    pthread_mutex_lock(&lock);
    entry_t *e = store(env, ptr, key, T_STRING);
    if (e) e->s = strdup(s);
    pthread_mutex_unlock(&lock);
    if (value) (*env)->ReleaseStringUTFChars(env, value, s);
}

JNIEXPORT jstring JNICALL Java_cn_garretix_GarreTixDictionary_nativeGetString(JNIEnv *env, jclass cls, jlong ptr, jstring key) {
    pthread_mutex_lock(&lock);
    entry_t *e = lookup(env, ptr, key, T_STRING);
    jstring v = e ? (*env)->NewStringUTF(env, e->s) : NULL;
    pthread_mutex_unlock(&lock);
    return v;
}

JNIEXPORT jboolean JNICALL Java_cn_garretix_GarreTixDictionary_nativeIsString(JNIEnv *env, jclass cls, jlong ptr, jstring key) {
    return has(env, ptr, key, T_STRING);
}

JNIEXPORT void JNICALL Java_cn_garretix_GarreTixDictionary_nativeSetFloat(JNIEnv *env, jclass cls, jlong ptr, jstring key, jfloat value) {
    pthread_mutex_lock(&lock);
    entry_t *e = store(env, ptr, key, T_FLOAT);
    if (e) e->f = value;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jfloat JNICALL Java_cn_garretix_GarreTixDictionary_nativeGetFloat(JNIEnv *env, jclass cls, jlong ptr, jstring key) {
    pthread_mutex_lock(&lock);
    entry_t *e = lookup(env, ptr, key, T_FLOAT);
    jfloat v = e ? e->f : 0.0f;
    pthread_mutex_unlock(&lock);
    return v;
}

JNIEXPORT jboolean JNICALL Java_cn_garretix_GarreTixDictionary_nativeIsFloat(JNIEnv *env, jclass cls, jlong ptr, jstring key) {
    return has(env, ptr, key, T_FLOAT);
}

static jfieldID buffer_ptr_field(JNIEnv *env, jclass *cls) {
    *cls = (*env)->FindClass(env, "cn/garretix/BufferVariant");
    return (*env)->GetFieldID(env, *cls, "mNativePtr", "J");
}

/* The dictionary takes its own reference, so the caller may release its BufferVariant. */
JNIEXPORT void JNICALL Java_cn_garretix_GarreTixDictionary_nativeSetBufferVariant(JNIEnv *env, jclass cls, jlong ptr, jstring key, jobject value) {
    jclass bcls;
    jfieldID f = buffer_ptr_field(env, &bcls);
    buffer_t *b = value ? (buffer_t *)(intptr_t)(*env)->GetLongField(env, value, f) : NULL;
    pthread_mutex_lock(&lock);
    entry_t *e = store(env, ptr, key, T_BUFFER);
    if (e) {
        e->b = b;
        if (b) b->refs++;
    }
    pthread_mutex_unlock(&lock);
}

/* A new BufferVariant handle sharing the stored bytes; null when the key holds no buffer. */
JNIEXPORT jobject JNICALL Java_cn_garretix_GarreTixDictionary_nativeGetBufferVariant(JNIEnv *env, jclass cls, jlong ptr, jstring key) {
    jclass bcls;
    jfieldID f = buffer_ptr_field(env, &bcls);
    pthread_mutex_lock(&lock);
    entry_t *e = lookup(env, ptr, key, T_BUFFER);
    buffer_t *b = e ? e->b : NULL;
    if (b) b->refs++;
    pthread_mutex_unlock(&lock);
    if (b == NULL) return NULL;
    jobject out = (*env)->NewObject(env, bcls, (*env)->GetMethodID(env, bcls, "<init>", "()V"));
    (*env)->SetLongField(env, out, f, (jlong)(intptr_t)b);
    return out;
}

JNIEXPORT jboolean JNICALL Java_cn_garretix_GarreTixDictionary_nativeIsBufferVariant(JNIEnv *env, jclass cls, jlong ptr, jstring key) {
    return has(env, ptr, key, T_BUFFER);
}

/* ---------------------------------------------------------------- routing */

typedef struct {
    int uid;
    char *name;
} name_t;

typedef struct {
    jweak view;
    jobject center;
    name_t *names;
    int count;
    int cap;
} route_t;

static route_t *routes = NULL;
static int route_count = 0;
static int next_uid = 1;

/* The routing table of a view, made on first use. Call with the lock held. */
static route_t *route_for(JNIEnv *env, jobject view) {
    for (int i = 0; i < route_count; i++)
        if (routes[i].view != NULL && (*env)->IsSameObject(env, routes[i].view, view)) return &routes[i];
    routes = realloc(routes, (route_count + 1) * sizeof(route_t));
    route_t *r = &routes[route_count++];
    memset(r, 0, sizeof(route_t));
    r->view = (*env)->NewWeakGlobalRef(env, view);
    return r;
}

JNIEXPORT void JNICALL Java_cn_garretix_RouteCenter_nativeSetCallback(JNIEnv *env, jobject center, jobject view) {
    pthread_mutex_lock(&lock);
    route_t *r = route_for(env, view);
    if (r->center) (*env)->DeleteGlobalRef(env, r->center);
    r->center = (*env)->NewGlobalRef(env, center);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_cn_garretix_RouteCenter_nativeRemoveCallback(JNIEnv *env, jobject center, jobject view) {
    pthread_mutex_lock(&lock);
    route_t *r = route_for(env, view);
    if (r->center) (*env)->DeleteGlobalRef(env, r->center);
    r->center = NULL;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_cn_garretix_RouteCenter_nativeObtainUid(JNIEnv *env, jobject center, jobject view, jstring jname) {
    const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
    pthread_mutex_lock(&lock);
    route_t *r = route_for(env, view);
    if (r->count == r->cap) {
        r->cap = r->cap ? r->cap * 2 : 8;
        r->names = realloc(r->names, r->cap * sizeof(name_t));
    }
    int uid = next_uid++;
    r->names[r->count].uid = uid;
    r->names[r->count].name = strdup(name);
    r->count++;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, jname, name);
    return uid;
}

/* The uid most recently obtained under name on this view, or 0 when none is registered. */
JNIEXPORT jint JNICALL Java_cn_garretix_RouteCenter_nativeQueryUidFromName(JNIEnv *env, jobject center, jobject view, jstring jname) {
    if (jname == NULL) return 0;
    const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
    int uid = 0;
    pthread_mutex_lock(&lock);
    route_t *r = route_for(env, view);
    for (int i = r->count - 1; i >= 0 && uid == 0; i--)
        if (strcmp(r->names[i].name, name) == 0) uid = r->names[i].uid;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, jname, name);
    return uid;
}

/* The name registered under uid, or "" when the uid is unknown or released. */
JNIEXPORT jstring JNICALL Java_cn_garretix_RouteCenter_nativeQueryNameFromUid(JNIEnv *env, jobject center, jobject view, jint uid) {
    char *name = NULL;
    pthread_mutex_lock(&lock);
    route_t *r = route_for(env, view);
    for (int i = 0; i < r->count; i++)
        if (r->names[i].uid == uid) name = strdup(r->names[i].name);
    pthread_mutex_unlock(&lock);
    jstring out = (*env)->NewStringUTF(env, name ? name : "");
    free(name);
    return out;
}

JNIEXPORT void JNICALL Java_cn_garretix_RouteCenter_nativeReleaseUid(JNIEnv *env, jobject center, jobject view, jint uid) {
    pthread_mutex_lock(&lock);
    route_t *r = route_for(env, view);
    for (int i = 0; i < r->count; i++) {
        if (r->names[i].uid == uid) {
            free(r->names[i].name);
            r->names[i] = r->names[--r->count];
            break;
        }
    }
    pthread_mutex_unlock(&lock);
}

/* Gives the message a copy of its body (the sender may release its dictionary once sent) and hands
 * it to the view's RouteCenter, which delivers it to the destination client on the UI thread. An
 * uninitialized engine delivers nothing. */
JNIEXPORT void JNICALL Java_cn_garretix_RouteCenter_nativeDispatchMessage(JNIEnv *env, jobject self, jobject view, jobject msg) {
    if (!initialized) return;
    pthread_mutex_lock(&lock);
    route_t *r = route_for(env, view);
    jobject center = r->center ? (*env)->NewLocalRef(env, r->center) : NULL;
    pthread_mutex_unlock(&lock);
    if (center == NULL || msg == NULL) return;

    jclass mcls = (*env)->GetObjectClass(env, msg);
    jfieldID bodyField = (*env)->GetFieldID(env, mcls, "body", "Lcn/garretix/GarreTixDictionary;");
    jobject body = (*env)->GetObjectField(env, msg, bodyField);
    if (body != NULL) {
        jclass dcls = (*env)->FindClass(env, "cn/garretix/GarreTixDictionary");
        jfieldID ptrField = (*env)->GetFieldID(env, dcls, "mNativePtr", "J");
        jobject copy = (*env)->NewObject(env, dcls, (*env)->GetMethodID(env, dcls, "<init>", "()V"));
        pthread_mutex_lock(&lock);
        dict_t *from = DICT((*env)->GetLongField(env, body, ptrField));
        if (from) dict_copy_into(DICT((*env)->GetLongField(env, copy, ptrField)), from);
        pthread_mutex_unlock(&lock);
        (*env)->SetObjectField(env, msg, bodyField, copy);
    }
    jclass ccls = (*env)->GetObjectClass(env, center);
    jmethodID post = (*env)->GetMethodID(env, ccls, "postMessageOnbehalfRouteCenter",
                                         "(Lcn/garretix/RouteCenter$MessageNative;)V");
    (*env)->CallVoidMethod(env, center, post, msg);
}

/* ---------------------------------------------------------------- services */

/* Command ids and keys as Service.java sends and reads them. */
#define CID_GET_SERVICE_ID 1806281
#define CID_GET_SERVICE_TYPE 1806282
#define CID_SET_SERVICE_TYPE 1807041
#define CID_GET_SERVICE_DESC 1806283
#define CID_SET_SERVICE_DESC 1806284

typedef struct {
    int id;
    char *type;
    char *desc;
} service_t;

static int next_service_id = 1;

JNIEXPORT jlong JNICALL Java_cn_garretix_Service_nativeInit(JNIEnv *env, jobject self) {
    service_t *s = calloc(1, sizeof(service_t));
    pthread_mutex_lock(&lock);
    s->id = next_service_id++;
    pthread_mutex_unlock(&lock);
    s->type = strdup("");
    s->desc = strdup("");
    return (jlong)(intptr_t)s;
}

JNIEXPORT void JNICALL Java_cn_garretix_Service_nativeDispose(JNIEnv *env, jobject self, jlong ptr) {
    service_t *s = (service_t *)(intptr_t)ptr;
    if (s == NULL) return;
    free(s->type);
    free(s->desc);
    free(s);
}

static dict_t *dict_of(JNIEnv *env, jobject dict) {
    if (dict == NULL) return NULL;
    jclass dcls = (*env)->GetObjectClass(env, dict);
    return DICT((*env)->GetLongField(env, dict, (*env)->GetFieldID(env, dcls, "mNativePtr", "J")));
}

static void set_text(char **field, dict_t *cmd, const char *key) {
    entry_t *e = dict_find(cmd, key);
    if (e == NULL || e->type != T_STRING) return;
    free(*field);
    *field = strdup(e->s);
}

static void put_text(dict_t *data, const char *key, const char *value) {
    dict_put(data, key, T_STRING)->s = strdup(value);
}

/* Answers the service commands; false for an unknown command or a missing dictionary. */
JNIEXPORT jboolean JNICALL Java_cn_garretix_Service_nativeCommand(JNIEnv *env, jobject self, jint cid, jobject jcmd, jobject jdata) {
    jclass scls = (*env)->GetObjectClass(env, self);
    service_t *s = (service_t *)(intptr_t)(*env)->GetLongField(env, self, (*env)->GetFieldID(env, scls, "nativePtr", "J"));
    dict_t *cmd = dict_of(env, jcmd);
    dict_t *data = dict_of(env, jdata);
    if (s == NULL || cmd == NULL || data == NULL) return JNI_FALSE;
    jboolean ok = JNI_TRUE;
    pthread_mutex_lock(&lock);
    switch (cid) {
        case CID_GET_SERVICE_ID: dict_put(data, "id", T_INT32)->i = s->id; break;
        case CID_GET_SERVICE_TYPE: put_text(data, "type", s->type); break;
        case CID_SET_SERVICE_TYPE: set_text(&s->type, cmd, "type"); break;
        case CID_GET_SERVICE_DESC: put_text(data, "desc", s->desc); break;
        case CID_SET_SERVICE_DESC: set_text(&s->desc, cmd, "desc"); break;
        default: ok = JNI_FALSE;
    }
    pthread_mutex_unlock(&lock);
    return ok;
}
