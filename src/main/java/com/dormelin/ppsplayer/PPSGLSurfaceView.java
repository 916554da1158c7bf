/*
 * Hosts an OpenGL ES 2.0 view that draws video in one of two modes: a hard mode drawn by program
 * from a SurfaceTexture, whose Surface is made at construction, and a soft mode in which callers
 * push Y, U and V planes through update and prog uploads them on each frame. The outer view tracks
 * whether the surface exists and whether it is paused, and forwards rotation, scale type, zoom,
 * move and photo calls to its inner PPSRenderer. The renderer's synchronized methods share one
 * monitor with onDrawFrame, so plane swaps, mode switches and release never overlap a draw. A
 * photo request only sets a flag, which the next drawn frame consumes by writing a JPEG and
 * reporting to the listener. After detach the renderer is released and nulled, and most forwarding
 * methods then do nothing or return -1.
 */
package com.dormelin.ppsplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PPSGLSurfaceView extends GLSurfaceView {
    private static final String TAG = "PPSGLSurfaceView";
    /**
     * Set true only after super.surfaceCreated and false before super.surfaceDestroyed;
     * isSurfaceAvailable combines it with surfaceRun.
     */
    private boolean surfaceAvailable = false; //用户是否切出页面，切出时，surface会被销毁
    /**
     * Cleared before super.onPause and set after super.onResume, so it reads false for the whole
     * pause transition.
     */
    private boolean surfaceRun = true; //用户是否切出页面
    /**
     * Held for callers through setStreamTag and getStreamTag; no drawing code reads it.
     */
    private int streamTag = 0;
    /**
     * Overwritten by onSurfaceChanged on every size change; configImageType and snapshot size the
     * viewport and the read-back from these.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Both are created once by getSurfaceTexture; the Surface wraps the texture so a frame
     * producer can draw hard-mode frames into it.
     */
    public Surface surface;
    public SurfaceTexture texture;
    /**
     * Copy of the size kept by setVideoWidth and setVideoHeight; the renderer keeps its own copy,
     * which is the one used for drawing.
     */
    public int videoWidth;
    public int videoHeight;
    /**
     * Degrees; getRealShowWidthHeight swaps the video's width and height for 90 and 270.
     */
    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 90;
    public static final int ROTATION_180 = 180;
    public static final int ROTATION_270 = 270;
    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageRotation {
    }

    @ImageType
    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageType {
        /**
         * 0 stretches the frame over the whole view, 1 fills the view and crops the overflow
         * evenly, 2 fits the whole frame inside and leaves bars; any other value leaves the last
         * viewport unchanged.
         */
        int TYPE_FIT_XY = 0, TYPE_CENTER_CORP = 1, TYPE_FIT_CENTER = 2;
    }

    public PPSRenderer renderer;

    @Deprecated
    public PPSGLSurfaceView(Context context) {
        super(context);
        init(context);
    }

    @Deprecated
    public PPSGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Copies the given size into the renderer's program before the surface exists;
     * onSurfaceChanged later replaces it with the real surface size. In the layout editor init
     * builds no renderer, so this returns before touching it.
     */
    public PPSGLSurfaceView(Context context, int width, int height) {
        super(context);
        init(context);
        if (isInEditMode()) {
            return;
        }
        screenWidth = width;
        screenHeight = height;
        renderer.program.screenHeight = screenHeight;
        renderer.program.screenWidth = screenWidth;
        playing = false;
    }

    public void setStreamTag(int tag) {
        streamTag = tag;
    }

    public int getStreamTag() {
        return streamTag;
    }

    /**
     * Disabling rendering here makes the renderer keep the current soft-mode planes, so the last
     * frame stays on screen.
     */
    private void enableRender(boolean enable) {
        if (renderer != null) {
            renderer.enableRender(enable);
        }
    }

    /**
     * Resizes the soft-mode planes to width x height and returns them as {y, u, v}; with no
     * renderer, or after an allocation failure, all three entries are null, and an unchanged size
     * returns the existing planes.
     */
    private Object[] reinited(int width, int height) {
        Object[] objects = new Object[3];
        if (renderer != null) {
            renderer.updateSoftWidthHeight(width, height);
            objects[0] = renderer.y;
            objects[1] = renderer.u;
            objects[2] = renderer.v;
        }
        return objects;
    }

    /**
     * True only between surfaceCreated and surfaceDestroyed while the view is not paused;
     * takephoto checks it before queueing a snapshot.
     */
    public boolean isSurfaceAvailable() {
        return surfaceAvailable && surfaceRun;
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared before the superclass tears the surface down, so isSurfaceAvailable turns false
        // first.
        surfaceAvailable = false;
        super.surfaceDestroyed(holder);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        surfaceAvailable = true;
    }

    @Override
    public void onPause() {
        surfaceRun = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        surfaceRun = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // From here on renderer is null.
        stopRendering();
    }

    /**
     * In the layout editor nothing is built and renderer stays null. GLSurfaceView needs the
     * client version set before setRenderer, which is why the order below must hold.
     */
    protected void init(Context context) {
        if (isInEditMode()) {
            return;
        }
        setEGLContextClientVersion(2);
        renderer = new PPSRenderer();
        setRenderer(renderer);
        playing = false;
        // Creates the texture and its Surface now, so both are ready right after construction.
        getSurfaceTexture();
    }

    /**
     * Creates the texture only on the first call; later calls return that same instance, even
     * after the renderer is released.
     */
    public SurfaceTexture getSurfaceTexture() {
        if (texture == null) {
            texture = renderer.program.createSurfaceTexture();
            surface = new Surface(texture);
        }
        return texture;
    }

    public PPSRenderer getRender() {
        return renderer;
    }

    /**
     * Synchronized on the view, not the renderer; release takes the renderer's own lock, and a
     * second call finds renderer null and only prints memory.
     */
    private synchronized void stopRendering() {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        Memng.printMem();
    }

    void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
        if (renderer != null) {
            renderer.videoWidth = videoWidth;
        }
    }

    void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
        if (renderer != null) {
            renderer.videoHeight = videoHeight;
        }
    }

    boolean playing;

    /**
     * Only records the request; the JPEG is written on the GL thread after the next drawn frame,
     * and the result reaches listener from there. When the surface is unavailable, the failure is
     * reported at once on the calling thread.
     */
    public void takephoto(String filename, CameraPlayerListener listener) {
        if (isSurfaceAvailable()) {
            renderer.takephoto(filename, listener);
        } else {
            if (listener != null) {
                listener.PPFailureError("surface not available now!");
            }
            Log.w(TAG, "takephoto. surface not available now!_" + this.hashCode());
        }
    }

    public PPSRenderer getGLFrameRenderer() {
        return renderer;
    }

    public void clearblack() {
        if (renderer != null) {
            renderer.clearblack();
        }
    }

    public void setImageRotation(@ImageRotation int rotation) {
        if (renderer != null) {
            renderer.setImageRotation(rotation);
        }
    }

    public void setImageType(@ImageType int type) {
        if (renderer != null) {
            renderer.setImageType(type);
        }
    }

    /**
     * Returns -1 when the renderer is gone or the view has no width yet, as before layout;
     * otherwise the current view size goes to the zoom of the active decode mode.
     */
    public int zoom(float scale) {
        if (renderer != null) {
            if (getWidth() == 0) {
                return -1;
            }
            return renderer.zoom3(scale, getWidth(), getHeight());
        }
        return -1;

    }

    public int move(float dx, float dy) {
        if (renderer != null) {
            if (getWidth() == 0) {
                return -1;
            }
            return renderer.move3(dx, dy, getWidth(), getHeight());
        }
        return -1;
    }


    /**
     * Stops live rendering, which keeps the soft-mode planes for redraw, then writes decode_mode
     * as 0, the hard mode, directly instead of going through switchmode, so no program is deleted
     * here.
     */
    public void resetRender() {
        if (renderer == null) return;
        if (renderer != null) {
            renderer.enableRender(false);
            renderer.decode_mode = 0;
        }
    }

    /**
     * The three Renderer callbacks run on the GL thread; most other methods lock the renderer
     * itself, the same monitor onDrawFrame holds while drawing.
     */
    public class PPSRenderer implements Renderer {
        private static final String TAG = "PPSRenderer";
        private PPSProgram program = new PPSProgram();
        private GLProgram prog = new GLProgram();
        /**
         * Instance fields rather than constants: 0 is hard and 1 is soft, and decode_mode is
         * compared against them.
         */
        public int HARD_DECODE_MODE = 0, SOFT_DECODE_MODE = 1;
        public int decode_mode = HARD_DECODE_MODE;//default to MediaCodec
        /**
         * Mode in effect when rendering was last disabled with planes present; only a soft-mode
         * frame is redrawn from the saved planes.
         */
        private int lastDecodeMode = HARD_DECODE_MODE;
        /**
         * Set by takephoto and cleared by snapshot after each outcome, whether success or failure.
         */
        boolean isTakePicture = false;
        public String filepath = null;
        /**
         * Viewport origin and size computed by configImageType before each draw; dx or dy goes
         * negative when a crop pushes the frame past the view edge.
         */
        private int dx = 0, dy = 0, w = 0, h = 0;
        private int imageType = 0;
        private int imageRotation = 0;
        private CameraPlayerListener cameraPlayerListener;
        public ByteBuffer y, u, v;
        private boolean enableRender = false;
        private int changeVideo = 0;

        public int videoWidth;
        public int videoHeight;
        /**
         * Set on the GL thread by requestBlack and consumed by the next soft-mode frame.
         */
        private boolean requestBlackSurface = false;
        private boolean isReleased = false;
        /**
         * Video size as shown after rotation, filled by getRealShowWidthHeight.
         */
        private int realShowW;
        private int realShowH;

        /**
         * Wrap the arrays behind y, u and v at the moment rendering was disabled; wrap shares
         * those arrays rather than copying them.
         */
        public ByteBuffer lastDrawY, lastDrawU, lastDrawV;
        private int lastDrawW, lastDrawH;

        @Override
        public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        }

        @Override
        public void onSurfaceChanged(GL10 unused, int width, int height) {
            // The size goes both to program and to the outer view's fields, which configImageType
            // reads on each draw.
            GLES20.glViewport(0, 0, width, height);
            program.screenWidth = width;
            program.screenHeight = height;

            screenHeight = height;
            screenWidth = width;
        }

        @Override
        public synchronized void onDrawFrame(GL10 gl) {
            if (isInEditMode()) {
                return;
            }
            // The locals start from the live state; when rendering is disabled after soft
            // playback, they switch to the saved last frame so it stays on screen.
            int video_mode = decode_mode;
            int vWidth = videoWidth;
            int vHeight = videoHeight;
            ByteBuffer ldy = y, ldu = u, ldv = v;
            if (!enableRender && lastDecodeMode == SOFT_DECODE_MODE && lastDrawY != null) {// 这里先用软解的，把视频停止时的最后一桢画出来
                ldy = lastDrawY;
                ldu = lastDrawU;
                ldv = lastDrawV;
                vWidth = lastDrawW;
                vHeight = lastDrawH;
                video_mode = lastDecodeMode;
            }

            // A released renderer draws nothing.
            if (checkReleased()) return;

            if (video_mode == HARD_DECODE_MODE) {
                // A program id of 0 or less means no usable hard-mode program, so it is rebuilt
                // here on the GL thread before the draw.
                if (this.program != null && this.program.program <= 0) {
                    fenrofenLog.getInstance().print(1, TAG, "decode_hard... mediacodec-create-program");
                    this.program.glDeleteProgram();//切换解码模式的时候需要重新进行一次program的初始化
                    this.program.initTexture();
                }
                if (this.program != null) {
                    configImageType();
                    // Limits drawing to the rectangle from configImageType; any part of it outside
                    // the view is clipped.
                    gl.glViewport(dx, dy, w, h);
                    this.program.draw();
                    snapshot(gl);
                }
            } else if (video_mode == SOFT_DECODE_MODE) {
                // The soft program is built lazily, and only once a non-zero frame size is known.
                if (!prog.isProgramBuilt() && vWidth != 0 && vHeight != 0) {
                    prog.buildProgram();
                    fenrofenLog.getInstance().print(1, TAG, "decode_soft... buildProgram " + vWidth + " " + vHeight);
                }
                // A black request sets the clear colour, fills both the live planes and the saved
                // frame with black YUV, and draws nothing this time; later frames upload the black
                // planes.
                if (requestBlackSurface) {
                    requestBlackSurface = false;
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                    //填充当前最新的数据，和最后一桢的数据
                    fillBlackYuvData(y, u, v);
                    fillBlackYuvData(ldy, ldu, ldv);
                    return;
                }
                if (ldy != null) {
                    try {
                        // Rewinds each plane before upload, because update leaves each position at
                        // the end of the data it put.
                        ldy.position(0);
                        ldu.position(0);
                        ldv.position(0);

                        // Zero-length planes skip the frame; an IndexOutOfBoundsException during
                        // upload or drawing also drops just this frame.
                        if (ldy.array().length == 0 || ldu.array().length == 0 || ldv.array().length == 0) {
                            return;
                        }
                        prog.buildTextures(ldy, ldu, ldv, vWidth, vHeight);
                        configImageType();
                        gl.glViewport(dx, dy, w, h);
                        prog.drawFrame();
                        snapshot(gl);
                    } catch (IndexOutOfBoundsException e) {
                    }

                }
            }
        }

        /**
         * Luma 0 with both chroma planes at 0x80, the neutral midpoint, gives black. Does nothing
         * when ldy is null, and expects ldu and ldv to be non-null whenever ldy is.
         */
        private void fillBlackYuvData(ByteBuffer ldy, ByteBuffer ldu, ByteBuffer ldv) {
            if (ldy != null) {
                byte[] yArray = ldy.array();
                byte[] uArray = ldu.array();
                byte[] vArray = ldv.array();
                Arrays.fill(yArray, (byte) 0x000000);
                Arrays.fill(uArray, (byte) 0x000080);
                Arrays.fill(vArray, (byte) 0x000080);
            }
        }

        /**
         * With no known video size the viewport is the whole view. Example, type 1 on a 1080x1920
         * view with 1920x1080 video at rotation 0: h2 = 1080*1080/1920 = 607, not above 1920, so w
         * = 1920*1920/1080 = 3413, h = 1920, dx = (1080-3413)>>1 = -1167, dy = 0, and the sides
         * are cropped.
         */
        private void configImageType() {
            if (videoHeight == 0 || videoWidth == 0) {
                dx = 0;
                dy = 0;
                w = screenWidth;
                h = screenHeight;
                return;
            }
            getRealShowWidthHeight();
            if (imageType == 0) {
                dx = dy = 0;
                w = screenWidth;
                h = screenHeight;
            } else if (imageType == 1) {
                int h2 = screenWidth * realShowH / realShowW;
                if (h2 > screenHeight) {
                    w = screenWidth;
                    h = h2;
                    dx = 0;
                    dy = -(h - screenHeight) >> 1;
                } else {
                    w = screenHeight * realShowW / realShowH;
                    h = screenHeight;
                    dx = (screenWidth - w) >> 1;
                    dy = 0;
                }
            } else if (imageType == 2) {
                int h2 = screenWidth * realShowH / realShowW;
                if (h2 > screenHeight) {
                    w = screenHeight * realShowW / realShowH;
                    h = screenHeight;
                    dx = (screenWidth - w) >> 1;
                    dy = 0;
                } else {
                    w = screenWidth;
                    h = h2;
                    dx = 0;
                    dy = -(h - screenHeight) >> 1;
                }
            }
        }

        private void getRealShowWidthHeight() {
            // A quarter turn shows the frame's height across the view, so the two sides swap.
            if (imageRotation == ROTATION_90 || imageRotation == ROTATION_270) {
                realShowW = videoHeight;
                realShowH = videoWidth;
            } else {
                realShowW = videoWidth;
                realShowH = videoHeight;
            }
        }

        /**
         * queueEvent sets the flag on the GL thread between frames; it only takes effect in soft
         * mode.
         */
        public void requestBlack() {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    requestBlackSurface = true;
                }
            });
        }

        /**
         * Does nothing without a known video size. Chroma planes are a quarter of luma, as in
         * 4:2:0: for 640x480 that is 307200 luma bytes and 76800 per chroma plane. update copies
         * them only in soft mode.
         */
        public void clearblack() {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            if (videoHeight > 0 && videoWidth > 0) {
                int w = (videoWidth * videoHeight);
                byte[] cy = new byte[w];
                byte[] cu = new byte[w / 4];
                byte[] cv = new byte[w / 4];
                byte uv = (byte) 0x000080;
                for (int i = 0; i < cu.length; i++) {
                    cu[i] = uv;
                    cv[i] = uv;
                }
                synchronized (this) {
                    if (checkReleased()) return;
                    update(cy, cu, cv);
                }
            }
        }

        /**
         * Runs right after a draw on the GL thread, so the read-back holds the frame just
         * rendered. When compress returns false the failure is reported and isTakePicture is
         * cleared.
         */
        void snapshot(GL10 gl) {
            // Hard mode scales the read-back to the video size; the soft branch below writes it at
            // screen size.
            if (isTakePicture && decode_mode == HARD_DECODE_MODE) {
                FileOutputStream fos = null;
                try {
                    File file = new File(filepath);
                    fos = new FileOutputStream(file);
                    Bitmap b = program.createBitmapFromGLSurface(0, 0, screenWidth, screenHeight, gl);
                    int outW = videoWidth;
                    int outH = videoHeight;
                    if (videoWidth > 0 && videoHeight > 0) {
                        // An unknown size, or one above 3000 on either side, falls back to the
                        // screen size. Only the output size changes; videoWidth and videoHeight
                        // keep their values.
                        if (videoWidth > 3000 || videoHeight > 3000) {
                            outW = screenWidth;
                            outH = screenHeight;
                        }
                    } else {
                        outW = screenWidth;
                        outH = screenHeight;
                    }
                    // Example: a 1080x1920 view with 720x1280 video gives sx = sy = 0.6667, so the
                    // JPEG comes out at about 720x1280.
                    float sx = ((float) outW) / screenWidth;
                    float sy = ((float) outH) / screenHeight;
                    Matrix m = new Matrix();
                    m.postScale(sx, sy);// 长和宽放大缩小的比例
                    Bitmap bmp = Bitmap.createBitmap(b, 0, 0, screenWidth, screenHeight, m, true);
                    if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                        fos.flush();
                        fos.close();
                        reportSuccess(filepath);
                        isTakePicture = false;
                    } else {
                        reportFailure("snapshot failed");
                        isTakePicture = false;
                    }
                } catch (FileNotFoundException e) {
                    reportFailure(e.toString());
                    isTakePicture = false;
                } catch (IOException e) {
                    reportFailure(e.toString());
                    isTakePicture = false;
                } finally {
                    closeQuietly(fos);
                }
            } else if (isTakePicture && decode_mode == SOFT_DECODE_MODE) {
                FileOutputStream fos = null;
                try {
                    File file = new File(filepath);
                    fos = new FileOutputStream(file);
                    Bitmap b = prog.createBitmapFromGLSurface(0, 0, screenWidth, screenHeight, gl);
                    if (b.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                        fos.flush();
                        fos.close();
                        reportSuccess(filepath);
                        isTakePicture = false;
                    } else {
                        reportFailure("snapshot failed");
                        isTakePicture = false;
                    }
                } catch (FileNotFoundException e) {
                    reportFailure(e.toString());
                    isTakePicture = false;
                } catch (IOException e) {
                    reportFailure(e.toString());
                    isTakePicture = false;
                } finally {
                    closeQuietly(fos);
                }
            }
        }

        private void reportSuccess(String path) {
            if (cameraPlayerListener != null) {
                cameraPlayerListener.PPSuccessHandler(path);
            }
        }

        private void reportFailure(String error) {
            if (cameraPlayerListener != null) {
                cameraPlayerListener.PPFailureError(error);
            }
        }

        /**
         * Also runs after the explicit close on success; closing a FileOutputStream that is
         * already closed has no effect.
         */
        private void closeQuietly(FileOutputStream fos) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }

        /**
         * 在硬解码和软解码之间切换，并重建对应的program。
         *
         * @param mode 目标解码模式
         */
        public synchronized void switchmode(int mode) {
            fenrofenLog.getInstance().print(1, TAG, "call switchmode" + mode);
            if (mode != decode_mode) {
                // Entering hard mode deletes both programs and re-initialises program; entering
                // soft mode deletes both, and onDrawFrame rebuilds prog lazily once a size is
                // known. Asking for the current mode only logs.
                if (mode == HARD_DECODE_MODE) {
                    decode_mode = HARD_DECODE_MODE;
                    prog.glDeleteProgram();
                    program.glDeleteProgram();
                    program.initTexture();
                } else if (mode == SOFT_DECODE_MODE) {
                    decode_mode = SOFT_DECODE_MODE;
                    program.glDeleteProgram();
                    prog.glDeleteProgram();
                }
            }
        }

        /**
         * Overwrites any pending request, so only the latest file name and listener are served.
         */
        void takephoto(final String filename, CameraPlayerListener listener) {
            synchronized (this) {
                filepath = filename;
                isTakePicture = true;
                this.cameraPlayerListener = listener;
            }

        }

        private boolean checkReleased() {
            if (isReleased) {
                Log.w(TAG, "checkReleased: has released");
                return true;
            }
            return false;
        }

        /**
         * A second call returns at checkReleased. It reaches the planes through the outer renderer
         * field, so it must run before stopRendering nulls that field.
         */
        synchronized void release() {
            if (checkReleased()) return;
            isReleased = true;
            Memng.remove(renderer.y);
            renderer.y = null;
            Memng.remove(renderer.u);
            renderer.u = null;
            Memng.remove(renderer.v);
            renderer.v = null;
            if (prog != null) {
                prog.glDeleteProgram();
                prog = null;
            }
            if (program != null) {
                program.glDeleteProgram();
                program.release();
                program = null;
            }
        }


        /**
         * The return value comes straight from the program of the active decode mode.
         */
        public synchronized int zoom3(float scale, float vw, float vh) {
            if (decode_mode == HARD_DECODE_MODE)
                return program.zoom3(scale, vw, vh);
            else
                return prog.zoom2(scale, vw, vh);
        }

        public synchronized int move3(float dx, float dy, float vw, float vh) {
            if (decode_mode == HARD_DECODE_MODE)
                return program.move3(dx, dy, vw, vh);
            else
                return prog.move2(dx, dy, vw, vh);
        }


        /**
         * On a change from true to false with planes present, it keeps views of the planes plus
         * their size and mode, so onDrawFrame can redraw the last frame; any other change only
         * stores the flag.
         */
        public synchronized void enableRender(boolean enable) {
            fenrofenLog.getInstance().print(1, TAG, PPSGLSurfaceView.this + "__" + this + " enableRender: " + enable);
            if (this.enableRender && !enable) {
                if (y != null) {
                    lastDrawY = ByteBuffer.wrap(y.array());
                    lastDrawU = ByteBuffer.wrap(u.array());
                    lastDrawV = ByteBuffer.wrap(v.array());
                    lastDrawW = videoWidth;
                    lastDrawH = videoHeight;
                    lastDecodeMode = decode_mode;
                } else {
                    lastDrawY = null;
                    lastDrawU = null;
                    lastDrawV = null;
                }
            }
            this.enableRender = enable;
        }

        /**
         * Each plane is removed and nulled on its own, so a set left half-allocated by an
         * out-of-memory failure is also cleared.
         */
        private void releaseYuvBuffers() {
            if (y != null) {
                Memng.remove(y);
                y = null;
            }
            if (u != null) {
                Memng.remove(u);
                u = null;
            }
            if (v != null) {
                Memng.remove(v);
                v = null;
            }
        }

        /**
         * Switches to soft mode even for a size that is not positive, and the buffers are then
         * left as they are. A new size reallocates direct buffers and fills them with black:
         * 1280x720 gives 921600 Y bytes and 230400 each for U and V. Running out of memory leaves
         * no planes and a 0x0 size, so soft frames are skipped.
         */
        public synchronized void updateSoftWidthHeight(int width, int height) {
            if (checkReleased()) return;
            decode_mode = SOFT_DECODE_MODE;
            if (width > 0 && height > 0) {
                try {
                    // 缓冲区足够大时复用
                    if ((width == videoWidth && height == videoHeight) && y != null && y.capacity() >= width * height) {
                        return;
                    }
                    videoWidth = width;
                    videoHeight = height;
                    int w = (width * height);
                    // The old planes go before the new ones are allocated, so both sets are never
                    // held at once.
                    releaseYuvBuffers();

                    y = ByteBuffer.allocateDirect(w);
                    Memng.insert("gl_y", y, w);
                    u = ByteBuffer.allocateDirect(w / 4);
                    Memng.insert("gl_u", u, w / 4);
                    v = ByteBuffer.allocateDirect(w / 4);
                    Memng.insert("gl_v", v, w / 4);
                    byte[] cy = new byte[w];
                    byte[] cu = new byte[w / 4];
                    byte[] cv = new byte[w / 4];
                    byte uv = (byte) 0x000080;
                    for (int i = 0; i < cu.length; i++) {
                        cu[i] = uv;
                        cv[i] = uv;
                    }
                    for (int i = 0; i < cy.length; i++) {
                        cy[i] = (byte) 0x000000;
                    }
                    update(cy, cu, cv);
                } catch (OutOfMemoryError error) {
                    Log.w(TAG, "updateSoftWidthHeight: out of memory " + width + "x" + height);
                    releaseYuvBuffers();
                    videoWidth = 0;
                    videoHeight = 0;
                }

            }
        }

        /**
         * Data is dropped unless the mode is soft and the planes exist. Each array must fit its
         * buffer, or put throws BufferOverflowException, and each position is left at the end of
         * the data.
         */
        public void update(byte[] yuv, byte[] cu, byte[] cv) {
            if (decode_mode == SOFT_DECODE_MODE) {
                synchronized (this) {
                    if (checkReleased() || y == null) return;
                    y.clear();
                    u.clear();
                    v.clear();
                    y.put(yuv, 0, yuv.length);
                    u.put(cu, 0, cu.length);
                    v.put(cv, 0, cv.length);
                }
            }
        }


        /**
         * The rotation reaches whichever programs still exist, and imageRotation keeps it for the
         * viewport maths.
         */
        public synchronized void setImageRotation(@ImageRotation int rotation) {
            if (prog != null)
                prog.setRotation(rotation);
            imageRotation = rotation;
            if (program != null)
                program.setRotation(rotation);
        }

        public synchronized void setImageType(@ImageType int type) {
            // Read by configImageType on the next draw.
            imageType = type;
        }
    }

}
