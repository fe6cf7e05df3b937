/*
 * Stand-in for ARCore's native library libarcore_sdk_jni.so (com.google.ar:core, device code that cannot load
 * in the JVM): empty, so the code's System.loadLibrary("arcore_sdk_jni") succeeds. Nothing calls into it.
 */
