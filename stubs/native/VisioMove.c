/* Stand-in for the VisioMove SDK's native library (not served by any registry), written from this project's calls;
   it renders nothing. VgMySurfaceView loads "VisioMove"; the Java stand-in does the work, so the library only loads.
   No jni.h needed: 0x00010006 is JNI_VERSION_1_6. */
__attribute__((visibility("default"))) int JNI_OnLoad(void *vm, void *reserved) { return 0x00010006; }
