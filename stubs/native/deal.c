/*
 * Stand-in for libdeal, a native library Indy loads at start (not rebuilt here). No Java code
 * calls into it, so it is empty; it exists so System.loadLibrary finds it.
 */
