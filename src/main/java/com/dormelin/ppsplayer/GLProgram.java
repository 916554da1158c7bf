/*
 * Draws decoded YUV420P frames with OpenGL ES 2.0. buildProgram compiles the shaders and
 * buildTextures uploads the three planes of each frame. drawFrame binds the planes and draws a
 * quad whose corners bindGeometry moves by the zoom, pan and rotation set through zoom2, move2 and
 * setRotation. Every GL call needs the context current on the GL thread, and nothing is drawn
 * until both the program and a first frame exist. glDeleteProgram frees the program and textures
 * so they can be built again, and createBitmapFromGLSurface reads back what was drawn.
 */
package com.dormelin.ppsplayer;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * GL program of the soft-decode path: draws a YUV420P frame from three luminance textures, with
 * zoom, pan and rotation.
 */
public class GLProgram {
    /**
     * Passes each position through unchanged and hands its texture coordinate to the fragment
     * shader.
     */
    private static final String VERTEX = "attribute vec4 vPosition;attribute vec2 a_texCoord;"
            + "varying vec2 tc;void main(){gl_Position=vPosition;tc=a_texCoord;}";
    /**
     * Each plane is read from the red channel of a luminance texture. u and v are centred by
     * subtracting 0.5, then combined with y into RGB using fixed weights.
     */
    private static final String FRAGMENT_YUV = "precision mediump float;uniform sampler2D tex_y;"
            + "uniform sampler2D tex_u;uniform sampler2D tex_v;varying vec2 tc;void main(){"
            + "float y=texture2D(tex_y,tc).r;float u=texture2D(tex_u,tc).r-0.5;float v=texture2D(tex_v,tc).r-0.5;"
            + "gl_FragColor=vec4(y+1.402*v,y-0.344*u-0.714*v,y+1.772*u,1.0);}";
    /**
     * Listed in the same strip order as the corners in bindGeometry. The bottom-left corner takes
     * t = 1, so the first uploaded row, at t = 0, appears at the top.
     */
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    /**
     * 0 until built and again after glDeleteProgram; isProgramBuilt tests for a value above 0.
     */
    public int program;
    protected int positionHandle;
    protected int coordHandle;
    /**
     * Texture ids of the y, u and v planes. textures[0] == 0 means none exist yet.
     */
    private final int[] textures = new int[3];
    private int texWidth, texHeight;
    /**
     * scale is kept between 1 and 4. The offsets are in clip units, clamped to within scale - 1,
     * so at scale 2 the centre can move at most 1 unit.
     */
    protected float scale = 1f, offsetX, offsetY;
    protected int rotation;

    public boolean isProgramBuilt() {
        return program > 0;
    }

    public void buildProgram() {
        program = createProgram(VERTEX, FRAGMENT_YUV);
        positionHandle = GLES20.glGetAttribLocation(program, "vPosition");
        coordHandle = GLES20.glGetAttribLocation(program, "a_texCoord");
    }

    /** Uploads one frame; the textures are made again when the frame size changes. */
    public void buildTextures(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
        // On the first frame, or when the size changes, the old ids are deleted and three new ones
        // are generated.
        if (textures[0] == 0 || width != texWidth || height != texHeight) {
            if (textures[0] != 0) {
                GLES20.glDeleteTextures(3, textures, 0);
            }
            GLES20.glGenTextures(3, textures, 0);
            texWidth = width;
            texHeight = height;
        }
        upload(textures[0], y, width, height);
        // Chroma planes are half width and half height: 1280x720 gives 640x360, and odd sizes
        // round down, so 1281 gives 640.
        upload(textures[1], u, width / 2, height / 2);
        upload(textures[2], v, width / 2, height / 2);
    }

    private void upload(int texture, ByteBuffer data, int width, int height) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Rows are tightly packed. Without alignment 1, GL's default of 4 would misread planes
        // whose width is not a multiple of 4, such as 161.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
        setTexParams(GLES20.GL_TEXTURE_2D);
    }

    protected static void setTexParams(int target) {
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // ES 2.0 needs clamp-to-edge wrapping for non-power-of-two sizes like 1280x720, or the
        // texture is incomplete and samples black.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    public void drawFrame() {
        if (!isProgramBuilt() || textures[0] == 0) {
            return;
        }
        GLES20.glUseProgram(program);
        bindGeometry();
        String[] names = {"tex_y", "tex_u", "tex_v"};
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // Sampler i is pointed at texture unit i, the unit its plane was just bound to.
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, names[i]), i);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** Feeds the quad, scaled, panned and turned by the current view state. */
    protected void bindGeometry() {
        // Full-screen quad corners in triangle-strip order: bottom-left, bottom-right, top-left,
        // top-right.
        float[] pos = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
        double rad = Math.toRadians(rotation);
        float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
        for (int i = 0; i < pos.length; i += 2) {
            // Each corner is scaled, then rotated about the origin, then moved. At scale 2 and 90
            // degrees, corner (1,1) becomes (2,2), then (-2,2), then has the offset added.
            float x = pos[i] * scale, y = pos[i + 1] * scale;
            pos[i] = x * cos - y * sin + offsetX;
            pos[i + 1] = x * sin + y * cos + offsetY;
        }
        // The stride of 8 bytes is two floats per vertex.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, floatBuffer(pos));
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(coordHandle, 2, GLES20.GL_FLOAT, false, 8, floatBuffer(TEX_COORDS));
        GLES20.glEnableVertexAttribArray(coordHandle);
    }

    protected static FloatBuffer floatBuffer(float[] values) {
        // GL reads vertex data from native memory, hence a direct buffer in native byte order.
        FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(values).position(0);
        return fb;
    }

    protected static int createProgram(String vertex, String fragment) {
        int p = GLES20.glCreateProgram();
        int vs = loadShader(GLES20.GL_VERTEX_SHADER, vertex);
        int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragment);
        GLES20.glAttachShader(p, vs);
        GLES20.glAttachShader(p, fs);
        GLES20.glLinkProgram(p);
        // Once linked, deleting the shaders only flags them; they are freed together with the
        // program.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        return p;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /** Reads the drawn area back into a bitmap, turned the right way up. */
    public Bitmap createBitmapFromGLSurface(int x, int y, int w, int h, GL10 gl) {
        int[] src = new int[w * h];
        int[] dst = new int[w * h];
        IntBuffer buffer = IntBuffer.wrap(src);
        buffer.position(0);
        gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                int px = src[i * w + j];
                // Swaps the lowest and third bytes, which hold red and blue, and keeps alpha and
                // green. This turns GL's RGBA bytes into the ARGB ints that Bitmap takes.
                int blue = (px >> 16) & 0xff, red = (px << 16) & 0x00ff0000;
                // GL's first row is the bottom of the image, so row i is written to row h - i - 1.
                dst[(h - i - 1) * w + j] = (px & 0xff00ff00) | red | blue;
            }
        }
        return Bitmap.createBitmap(dst, w, h, Bitmap.Config.ARGB_8888);
    }

    public void glDeleteProgram() {
        if (program > 0) {
            GLES20.glDeleteProgram(program);
        }
        if (textures[0] != 0) {
            GLES20.glDeleteTextures(3, textures, 0);
            // Zeroed, so the next buildTextures generates fresh ids and drawFrame draws nothing
            // until then.
            textures[0] = textures[1] = textures[2] = 0;
        }
        program = 0;
    }

    /** Zooms by a factor of 1..4 around the centre; returns 0. */
    public int zoom2(float factor, float vw, float vh) {
        // Clamped to 1..4, so 0.5 becomes 1 and 6 becomes 4. clampOffset then pulls the pan back
        // inside the smaller range after zooming out.
        scale = Math.max(1f, Math.min(4f, factor));
        clampOffset();
        return 0;
    }

    /** Pans by a distance in view pixels of a vw x vh view; returns 0. */
    public int move2(float dx, float dy, float vw, float vh) {
        if (vw > 0 && vh > 0) {
            // Dragging the full view width moves the quad 2 clip units; with vw 1000, dx 250 adds
            // 0.5. Y is subtracted because screen y grows downward while GL y grows upward.
            offsetX += 2f * dx / vw;
            offsetY -= 2f * dy / vh;
        }
        clampOffset();
        return 0;
    }

    private void clampOffset() {
        // At scale 1 the limit is 0, so no pan is possible.
        float max = scale - 1f;
        offsetX = Math.max(-max, Math.min(max, offsetX));
        offsetY = Math.max(-max, Math.min(max, offsetY));
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
