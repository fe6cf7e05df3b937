/*
 * Stand-in for ARCore's native library libarcore_sdk_c.so (com.google.ar:core, device code that cannot load
 * in the JVM): empty, so the code's System.loadLibrary("arcore_sdk_c") succeeds. Nothing calls into it.
 */
