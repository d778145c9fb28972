/* The native projection of org.osmdroid.util.TileSystemWebLL: Tianditu's "_c" (lon/lat) tile grid,
 * a square world of 360 degrees on both axes with its origin at (-180, 90). */
#include <jni.h>

#define JNI_FN(name) JNIEXPORT jdouble JNICALL Java_org_osmdroid_util_TileSystemWebLL_##name

JNI_FN(FromLongitude)(JNIEnv *env, jobject self, jdouble longitude) { return (longitude + 180.0) / 360.0; }
JNI_FN(getFromLatitude)(JNIEnv *env, jobject self, jdouble latitude) { return (90.0 - latitude) / 360.0; }
JNI_FN(getLongitudeFrom)(JNIEnv *env, jobject self, jdouble x01) { return 360.0 * x01 - 180.0; }
JNI_FN(getLatitudeFrom)(JNIEnv *env, jobject self, jdouble y01) { return 90.0 - 360.0 * y01; }
/* The bounds ignore their arguments. */
JNI_FN(getLatitudeOne)(JNIEnv *env, jobject self, jdouble unused) { return -90.0; }
JNI_FN(getLatitudeTwo)(JNIEnv *env, jobject self, jdouble unused) { return 90.0; }
JNI_FN(getLongitudeOne)(JNIEnv *env, jobject self, jdouble unused) { return -180.0; }
JNI_FN(getLongitudeTwo)(JNIEnv *env, jobject self, jdouble unused) { return 180.0; }
