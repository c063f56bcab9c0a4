// Test stand-in for the Android framework's EGLContextImpl without its native GL, which the JVM cannot load:
// EGL10's constants make one (see the test EGLContext beside javax/microedition/khronos/egl).
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long context) {
        mEGLContext = context;
    }

    @Override
    public GL getGL() {
        return null;
    }
}
