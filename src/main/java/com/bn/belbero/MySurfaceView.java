package com.bn.belbero;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The loading screen's GL view: an OpenGL ES 2.0 surface that is cleared to one colour. Nothing
 * moves, so a frame is drawn only when the surface is created or changes size.
 */
public class MySurfaceView extends GLSurfaceView {

    public MySurfaceView(Context context) {
        super(context);
        // Must be set before setRenderer, which fixes the EGL context.
        setEGLContextClientVersion(2);
        setRenderer(new ClearRenderer());
        // Must come after setRenderer, because the render thread exists only from then on.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    private static class ClearRenderer implements Renderer {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Red 1.0, green 0.75, blue 0.85, opaque, which is roughly (255, 191, 217) in 8-bit
            // values.
            GLES20.glClearColor(1.0f, 0.75f, 0.85f, 1.0f);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // Matches the new size, so the clear covers the whole surface.
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
    }
}
