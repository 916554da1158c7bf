/*
 * Draws hardware-decoded frames from an external texture, reusing GLProgram's geometry, zoom and
 * pan. createSurfaceTexture gives the decoder its SurfaceTexture before GL exists. initTexture, on
 * the GL thread, builds the program and attaches that SurfaceTexture to a new texture. draw
 * latches the newest frame and draws it. glDeleteProgram detaches and frees the GL side but keeps
 * the SurfaceTexture, so initTexture can attach it again; only release frees it.
 */
package com.dormelin.ppsplayer;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * GL program of the hard-decode path: MediaCodec renders into a SurfaceTexture, drawn here from
 * an external texture.
 */
public class PPSProgram extends GLProgram {
    /**
     * Applies the SurfaceTexture's transform matrix to each texture coordinate; draw refreshes
     * that matrix every frame.
     */
    private static final String VERTEX = "attribute vec4 vPosition;attribute vec2 a_texCoord;"
            + "uniform mat4 uTex;varying vec2 tc;void main(){gl_Position=vPosition;"
            + "tc=(uTex*vec4(a_texCoord,0.0,1.0)).xy;}";
    private static final String FRAGMENT_OES = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;uniform samplerExternalOES tex;varying vec2 tc;"
            + "void main(){gl_FragColor=texture2D(tex,tc);}";

    public int screenWidth;
    public int screenHeight;
    private SurfaceTexture surfaceTexture;
    private final int[] oesTexture = new int[1];
    private final float[] texMatrix = new float[16];

    /** Made before the GL thread runs, so the decoder can take its surface early. */
    public SurfaceTexture createSurfaceTexture() {
        if (surfaceTexture == null) {
            surfaceTexture = new SurfaceTexture(0);
        }
        return surfaceTexture;
    }

    /** Builds the program on the GL thread and binds the surface texture to a new texture. */
    public void initTexture() {
        program = createProgram(VERTEX, FRAGMENT_OES);
        positionHandle = GLES20.glGetAttribLocation(program, "vPosition");
        coordHandle = GLES20.glGetAttribLocation(program, "a_texCoord");
        GLES20.glGenTextures(1, oesTexture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture[0]);
        setTexParams(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        SurfaceTexture st = createSurfaceTexture();
        try {
            // attachToGLContext throws if the SurfaceTexture is still attached, so it is detached
            // first; a detach that throws is ignored.
            st.detachFromGLContext();
        } catch (RuntimeException e) {
            // never attached yet
        }
        st.attachToGLContext(oesTexture[0]);
    }

    public void draw() {
        if (program <= 0 || surfaceTexture == null) {
            return;
        }
        // Latches the newest decoded frame into the texture. It must run on the thread whose
        // context owns oesTexture.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
        GLES20.glUseProgram(program);
        bindGeometry();
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTex"), 1, false, texMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture[0]);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "tex"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public void glDeleteProgram() {
        // The SurfaceTexture is detached before its texture is deleted, so initTexture can attach
        // it to a new texture later.
        super.glDeleteProgram();
        if (oesTexture[0] != 0) {
            if (surfaceTexture != null) {
                surfaceTexture.detachFromGLContext();
            }
            GLES20.glDeleteTextures(1, oesTexture, 0);
            oesTexture[0] = 0;
        }
    }

    public void release() {
        if (surfaceTexture != null) {
            // After this, createSurfaceTexture makes a new one, which the decoder must be given
            // again.
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    public int zoom3(float factor, float vw, float vh) {
        // The hard path shares the soft path's zoom state, so zoom3 and move3 behave exactly like
        // zoom2 and move2.
        return zoom2(factor, vw, vh);
    }

    public int move3(float dx, float dy, float vw, float vh) {
        return move2(dx, dy, vw, vh);
    }
}
