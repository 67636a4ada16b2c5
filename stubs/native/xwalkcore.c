/*
 * Stand-in for the Crosswalk web engine's native library (libxwalkcore.so).
 * XCloudSDKManager loads it by name when the class initialises; the engine itself is not
 * rebuilt here (the Java stand-in in stubs/org/xwalk/core runs over android.webkit.WebView),
 * so this library only has to exist on the library path. It defines no native methods.
 */
