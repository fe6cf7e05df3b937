/*
 * arnavi-lib: the natives of cn.garretix.navi.ARNaviJNIHelper.
 *
 * Conventions, taken from the callers in ARNavigationSession:
 * - A geographic PointD holds x = latitude, y = longitude; Position holds lat and lng.
 * - Route points are metre offsets on the ground plane: x east, y north. A step's angle is the
 *   plane angle atan2(dy, dx) in radians, which the session turns into a compass bearing
 *   (450 - degrees, folded once), so 0 rad is east and pi/2 north.
 */
#include <jni.h>
#include <math.h>
#include <stddef.h>
#include <stdlib.h>

#define EARTH_RADIUS 6378137.0          /* WGS84 semi-major axis, metres */
#define KRASOVSKY_A 6378245.0           /* GCJ-02 ellipsoid */
#define KRASOVSKY_EE 0.00669342162296594323

#define DUPLICATE_DISTANCE 0.1          /* metres: closer points count as the same point */
#define COLLINEAR_DEGREES 5.0           /* a corner turning less than this is dropped */
#define STRAIGHT_DEGREES 20.0           /* a corner turning less than this gets no sign */

/* NaviTurnType ordinals used as DirectionSign.turn. */
enum {
    TURN_LEFT = 2, TURN_RIGHT = 3, TURN_LEFT_FRONT = 4, TURN_RIGHT_FRONT = 5,
    TURN_LEFT_BACK = 6, TURN_RIGHT_BACK = 7, TURN_LEFT_AND_AROUND = 8, TURN_UTURN_RIGHT = 19
};

typedef struct { double x, y; } vec;

/* ------------------------------------------------------------ WGS84 <-> GCJ-02 */

static int out_of_china(double lat, double lng) {
    return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
}

static double transform_lat(double x, double y) {
    double r = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(fabs(x));
    r += (20.0 * sin(6.0 * x * M_PI) + 20.0 * sin(2.0 * x * M_PI)) * 2.0 / 3.0;
    r += (20.0 * sin(y * M_PI) + 40.0 * sin(y / 3.0 * M_PI)) * 2.0 / 3.0;
    r += (160.0 * sin(y / 12.0 * M_PI) + 320.0 * sin(y * M_PI / 30.0)) * 2.0 / 3.0;
    return r;
}

static double transform_lng(double x, double y) {
    double r = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(fabs(x));
    r += (20.0 * sin(6.0 * x * M_PI) + 20.0 * sin(2.0 * x * M_PI)) * 2.0 / 3.0;
    r += (20.0 * sin(x * M_PI) + 40.0 * sin(x / 3.0 * M_PI)) * 2.0 / 3.0;
    r += (150.0 * sin(x / 12.0 * M_PI) + 300.0 * sin(x / 30.0 * M_PI)) * 2.0 / 3.0;
    return r;
}

static void wgs_to_gcj(double lat, double lng, double *glat, double *glng) {
    if (out_of_china(lat, lng)) {
        *glat = lat;
        *glng = lng;
        return;
    }
    double dlat = transform_lat(lng - 105.0, lat - 35.0);
    double dlng = transform_lng(lng - 105.0, lat - 35.0);
    double rad = lat / 180.0 * M_PI;
    double magic = 1 - KRASOVSKY_EE * sin(rad) * sin(rad);
    double sq = sqrt(magic);
    dlat = (dlat * 180.0) / ((KRASOVSKY_A * (1 - KRASOVSKY_EE)) / (magic * sq) * M_PI);
    dlng = (dlng * 180.0) / (KRASOVSKY_A / sq * cos(rad) * M_PI);
    *glat = lat + dlat;
    *glng = lng + dlng;
}

/* The inverse has no closed form: step the WGS84 guess by the remaining error until it is below
 * about a millimetre. */
static void gcj_to_wgs(double glat, double glng, double *lat, double *lng) {
    double wlat = glat, wlng = glng;
    for (int i = 0; i < 30; i++) {
        double clat, clng;
        wgs_to_gcj(wlat, wlng, &clat, &clng);
        double elat = clat - glat, elng = clng - glng;
        wlat -= elat;
        wlng -= elng;
        if (fabs(elat) < 1e-9 && fabs(elng) < 1e-9) break;
    }
    *lat = wlat;
    *lng = wlng;
}

/* Metres east (x) and north (y) of (lat, lng) from the centre (lat0, lng0), on the plane tangent
 * at the centre. */
static vec metres_from(double lat, double lng, double lat0, double lng0) {
    vec v;
    v.x = (lng - lng0) * M_PI / 180.0 * EARTH_RADIUS * cos(lat0 * M_PI / 180.0);
    v.y = (lat - lat0) * M_PI / 180.0 * EARTH_RADIUS;
    return v;
}

/* ------------------------------------------------------------ JNI helpers */

static int read_pointd(JNIEnv *env, jobject p, vec *out) {
    if (p == NULL) return 0;
    jclass cls = (*env)->GetObjectClass(env, p);
    out->x = (*env)->GetDoubleField(env, p, (*env)->GetFieldID(env, cls, "x", "D"));
    out->y = (*env)->GetDoubleField(env, p, (*env)->GetFieldID(env, cls, "y", "D"));
    return 1;
}

static jobject new_pointd(JNIEnv *env, double x, double y) {
    jclass cls = (*env)->FindClass(env, "cn/garretix/navi/PointD");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(DD)V"), x, y);
}

static jobject new_list(JNIEnv *env) {
    jclass cls = (*env)->FindClass(env, "java/util/ArrayList");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

static void list_add(JNIEnv *env, jobject list, jobject item) {
    jclass cls = (*env)->GetObjectClass(env, list);
    (*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, cls, "add", "(Ljava/lang/Object;)Z"), item);
    (*env)->DeleteLocalRef(env, item);
}

static jobject new_pointf(JNIEnv *env, double x, double y) {
    jclass cls = (*env)->FindClass(env, "android/graphics/PointF");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(FF)V"), (jfloat)x, (jfloat)y);
}

/* Reads a List<PointF> into a new array; *n gets its length. The caller frees the array. */
static vec *read_points(JNIEnv *env, jobject list, int *n) {
    *n = 0;
    if (list == NULL) return NULL;
    jclass lcls = (*env)->GetObjectClass(env, list);
    jmethodID size = (*env)->GetMethodID(env, lcls, "size", "()I");
    jmethodID get = (*env)->GetMethodID(env, lcls, "get", "(I)Ljava/lang/Object;");
    jclass pcls = (*env)->FindClass(env, "android/graphics/PointF");
    jfieldID fx = (*env)->GetFieldID(env, pcls, "x", "F");
    jfieldID fy = (*env)->GetFieldID(env, pcls, "y", "F");
    int count = (*env)->CallIntMethod(env, list, size);
    vec *pts = malloc((count > 0 ? count : 1) * sizeof(vec));
    for (int i = 0; i < count; i++) {
        jobject p = (*env)->CallObjectMethod(env, list, get, i);
        pts[i].x = (*env)->GetFloatField(env, p, fx);
        pts[i].y = (*env)->GetFloatField(env, p, fy);
        (*env)->DeleteLocalRef(env, p);
    }
    *n = count;
    return pts;
}

static double length(vec a, vec b) {
    return hypot(b.x - a.x, b.y - a.y);
}

/* The turn from direction a to direction b in degrees, in (-180, 180]; positive turns left. */
static double turn_degrees(vec a, vec b) {
    double t = (atan2(b.y, b.x) - atan2(a.y, a.x)) * 180.0 / M_PI;
    while (t > 180.0) t -= 360.0;
    while (t <= -180.0) t += 360.0;
    return t;
}

/* ------------------------------------------------------------ natives */

JNIEXPORT jobject JNICALL Java_cn_garretix_navi_ARNaviJNIHelper_wgs84ToGcj02(JNIEnv *env, jclass cls, jobject p) {
    vec v;
    if (!read_pointd(env, p, &v)) return NULL;
    double lat, lng;
    wgs_to_gcj(v.x, v.y, &lat, &lng);
    return new_pointd(env, lat, lng);
}

JNIEXPORT jobject JNICALL Java_cn_garretix_navi_ARNaviJNIHelper_gcj02ToWgs84(JNIEnv *env, jclass cls, jobject p) {
    vec v;
    if (!read_pointd(env, p, &v)) return NULL;
    double lat, lng;
    gcj_to_wgs(v.x, v.y, &lat, &lng);
    return new_pointd(env, lat, lng);
}

/* The offset of p from centre in centimetres (metres x 100, rounded): x east, y north. */
JNIEXPORT jobject JNICALL Java_cn_garretix_navi_ARNaviJNIHelper_covertWGS84ToMeterScale100(JNIEnv *env, jclass cls, jobject p, jobject centre) {
    if (p == NULL || centre == NULL) return NULL;
    jclass pos = (*env)->FindClass(env, "cn/garretix/navi/Position");
    jfieldID flat = (*env)->GetFieldID(env, pos, "lat", "D");
    jfieldID flng = (*env)->GetFieldID(env, pos, "lng", "D");
    vec m = metres_from((*env)->GetDoubleField(env, p, flat), (*env)->GetDoubleField(env, p, flng),
                        (*env)->GetDoubleField(env, centre, flat), (*env)->GetDoubleField(env, centre, flng));
    jclass point = (*env)->FindClass(env, "android/graphics/Point");
    return (*env)->NewObject(env, point, (*env)->GetMethodID(env, point, "<init>", "(II)V"),
                             (jint)lround(m.x * 100.0), (jint)lround(m.y * 100.0));
}

/* Drops points closer than DUPLICATE_DISTANCE to the point kept before them, then corners that
 * turn by less than COLLINEAR_DEGREES. The first and last points stay. */
JNIEXPORT jobject JNICALL Java_cn_garretix_navi_ARNaviJNIHelper_fliterRoutePoints(JNIEnv *env, jclass cls, jobject list) {
    int n;
    vec *pts = read_points(env, list, &n);
    jobject out = new_list(env);
    if (n == 0) {
        free(pts);
        return out;
    }
    int m = 1;
    for (int i = 1; i < n; i++)
        if (length(pts[m - 1], pts[i]) >= DUPLICATE_DISTANCE) pts[m++] = pts[i];
    vec last = pts[0];
    list_add(env, out, new_pointf(env, last.x, last.y));
    for (int i = 1; i < m - 1; i++) {
        vec in = {pts[i].x - last.x, pts[i].y - last.y};
        vec on = {pts[i + 1].x - pts[i].x, pts[i + 1].y - pts[i].y};
        if (fabs(turn_degrees(in, on)) < COLLINEAR_DEGREES) continue;
        last = pts[i];
        list_add(env, out, new_pointf(env, last.x, last.y));
    }
    if (m > 1) list_add(env, out, new_pointf(env, pts[m - 1].x, pts[m - 1].y));
    free(pts);
    return out;
}

/* Splits the route into animations, each covering `distance` metres along it (the last one the
 * rest). An animation is a list of steps, one per straight stretch it covers. */
JNIEXPORT jobject JNICALL Java_cn_garretix_navi_ARNaviJNIHelper_devideRoute(JNIEnv *env, jclass cls, jobject list, jfloat distance) {
    int n;
    vec *pts = read_points(env, list, &n);
    jobject anims = new_list(env);
    if (n < 2 || distance <= 0) {
        free(pts);
        return anims;
    }
    jclass acls = (*env)->FindClass(env, "cn/garretix/navi/Animation");
    jmethodID anew = (*env)->GetMethodID(env, acls, "<init>", "()V");
    jfieldID asteps = (*env)->GetFieldID(env, acls, "steps", "Ljava/util/ArrayList;");
    jclass scls = (*env)->FindClass(env, "cn/garretix/navi/Step");
    jmethodID snew = (*env)->GetMethodID(env, scls, "<init>", "(FFFFFF)V");
    const double eps = 1e-4;

    jobject steps = new_list(env);
    int stepCount = 0;
    double remaining = distance;
    for (int i = 1; i < n; i++) {
        vec a = pts[i - 1], b = pts[i];
        double len = length(a, b);
        if (len < eps) continue;
        double dx = (b.x - a.x) / len, dy = (b.y - a.y) / len, angle = atan2(dy, dx);
        double pos = 0;
        while (len - pos > eps) {
            double take = fmin(remaining, len - pos);
            vec s = {a.x + dx * pos, a.y + dy * pos};
            vec e = {a.x + dx * (pos + take), a.y + dy * (pos + take)};
            list_add(env, steps, (*env)->NewObject(env, scls, snew, (jfloat)s.x, (jfloat)s.y,
                                                  (jfloat)e.x, (jfloat)e.y, (jfloat)take, (jfloat)angle));
            stepCount++;
            pos += take;
            remaining -= take;
            if (remaining <= eps) {
                jobject anim = (*env)->NewObject(env, acls, anew);
                (*env)->SetObjectField(env, anim, asteps, steps);
                list_add(env, anims, anim);
                (*env)->DeleteLocalRef(env, steps);
                steps = new_list(env);
                stepCount = 0;
                remaining = distance;
            }
        }
    }
    if (stepCount > 0) {
        jobject anim = (*env)->NewObject(env, acls, anew);
        (*env)->SetObjectField(env, anim, asteps, steps);
        list_add(env, anims, anim);
    }
    free(pts);
    return anims;
}

/* A sign at each corner that turns by STRAIGHT_DEGREES or more: its position is the corner, its
 * angle the compass bearing of the way on (degrees, the session's fold of 450 - angle), its turn a
 * NaviTurnType ordinal. */
JNIEXPORT jobject JNICALL Java_cn_garretix_navi_ARNaviJNIHelper_getDirectionSign(JNIEnv *env, jclass cls, jobject list) {
    int n;
    vec *pts = read_points(env, list, &n);
    jobject signs = new_list(env);
    jclass dcls = (*env)->FindClass(env, "cn/garretix/navi/DirectionSign");
    jmethodID dnew = (*env)->GetMethodID(env, dcls, "<init>", "(FFFI)V");
    for (int i = 1; i + 1 < n; i++) {
        vec in = {pts[i].x - pts[i - 1].x, pts[i].y - pts[i - 1].y};
        vec on = {pts[i + 1].x - pts[i].x, pts[i + 1].y - pts[i].y};
        if (hypot(in.x, in.y) < DUPLICATE_DISTANCE || hypot(on.x, on.y) < DUPLICATE_DISTANCE) continue;
        double t = turn_degrees(in, on), a = fabs(t);
        if (a < STRAIGHT_DEGREES) continue;
        int turn;
        if (a < 60.0) turn = t > 0 ? TURN_LEFT_FRONT : TURN_RIGHT_FRONT;
        else if (a < 135.0) turn = t > 0 ? TURN_LEFT : TURN_RIGHT;
        else if (a < 170.0) turn = t > 0 ? TURN_LEFT_BACK : TURN_RIGHT_BACK;
        else turn = t > 0 ? TURN_LEFT_AND_AROUND : TURN_UTURN_RIGHT;
        double bearing = 450.0 - atan2(on.y, on.x) * 180.0 / M_PI;
        if (bearing > 360.0) bearing -= 360.0;
        list_add(env, signs, (*env)->NewObject(env, dcls, dnew, (jfloat)pts[i].x, (jfloat)pts[i].y,
                                               (jfloat)bearing, (jint)turn));
    }
    free(pts);
    return signs;
}

/* The shift, in metres (x east, y north), that moves the route drawn in the AR frame onto the
 * ground, given where the user has been seen: the route origin was placed assuming the AR frame
 * starts at arOrigin; seen from the user at userAr (AR frame), it really lies at
 * userAr + (routeOrigin - userGps). */
static jobject correction(JNIEnv *env, vec userAr, double userLat, double userLng, vec arOrigin, vec routeOrigin) {
    vec assumed = metres_from(routeOrigin.x, routeOrigin.y, arOrigin.x, arOrigin.y);
    vec fromUser = metres_from(routeOrigin.x, routeOrigin.y, userLat, userLng);
    return new_pointd(env, userAr.x + fromUser.x - assumed.x, userAr.y + fromUser.y - assumed.y);
}

/* As ARNavigationSession.notifyMapFound passes them: the user's place in the found map's frame
 * (metres), the user's place in the AR frame, the map's origin (WGS84), the session's start
 * position where the AR frame was assumed to begin (WGS84) and the route origin (WGS84). The user's
 * ground position is the map origin plus the map-frame offset. */
JNIEXPORT jobject JNICALL Java_cn_garretix_navi_ARNaviJNIHelper_rectifyDeviation(JNIEnv *env, jclass cls,
        jobject inMap, jobject inAr, jobject mapOrigin, jobject arOrigin, jobject routeOrigin) {
    vec m, ar, mo, ao, ro;
    if (!read_pointd(env, inMap, &m) || !read_pointd(env, inAr, &ar) || !read_pointd(env, mapOrigin, &mo)
        || !read_pointd(env, arOrigin, &ao) || !read_pointd(env, routeOrigin, &ro)) return NULL;
    /* back from metres to degrees around the map origin */
    double lat = mo.x + m.y / EARTH_RADIUS * 180.0 / M_PI;
    double lng = mo.y + m.x / (EARTH_RADIUS * cos(mo.x * M_PI / 180.0)) * 180.0 / M_PI;
    return correction(env, ar, lat, lng, ao, ro);
}

/* As ARNavigationSession.rectifyDeviationSimple passes them: the user's place in the AR frame
 * (metres), the user's ground position (WGS84), the session's start position (WGS84) and the route
 * origin (WGS84). */
JNIEXPORT jobject JNICALL Java_cn_garretix_navi_ARNaviJNIHelper_rectifyDeviationSimpleV2(JNIEnv *env, jclass cls,
        jobject inAr, jobject userGps, jobject arOrigin, jobject routeOrigin) {
    vec ar, u, ao, ro;
    if (!read_pointd(env, inAr, &ar) || !read_pointd(env, userGps, &u) || !read_pointd(env, arOrigin, &ao)
        || !read_pointd(env, routeOrigin, &ro)) return NULL;
    return correction(env, ar, u.x, u.y, ao, ro);
}
