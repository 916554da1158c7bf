/*
 * Wraps an Android MediaCodec video decoder that decodes HEVC or H.264 access units and renders
 * them straight to a Surface, fed and drained one buffer at a time by an outside caller. The
 * caller sets width and height and calls createCodec2, then alternates queueinputbuffer and
 * drainoutputbuffer, or uses feedforfirstrender, which does one of each. Those calls do nothing
 * unless the public isPlaying flag is true, and no method here sets it to true. end() queues an
 * end-of-stream buffer, after which draining returns 2 once the end is seen. Queued timestamps go
 * into a small bounded queue so a matching output timestamp can also mark the end, and flush and
 * stop2 reset that queue, the end flags and the timeout count.
 */
package com.dormelin.ppsplayer;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class PPSStreamDecoderCore implements Runnable {

    private static final String TAG = "mrsdk-Decoder-java";

    /**
     * Set by createCodec2 and cleared by release; the feed and drain methods use it without a null
     * check, guarded only by isPlaying.
     */
    public MediaCodec mCodec;
    private Surface msurface;

    MediaCodec.BufferInfo minfo;
    /**
     * Legacy buffer arrays, indexed by the indexes that the dequeue calls return; the output array
     * is fetched again on INFO_OUTPUT_BUFFERS_CHANGED.
     */
    ByteBuffer[] minputBuffers;
    ByteBuffer[] moutBuffers;
    /**
     * Wait per dequeue call in microseconds, set to 10000 (10 ms) by createCodec2.
     */
    long mtimeoutUs;
    private boolean mpause;
    /**
     * Decoded size read from the codec's output format on INFO_OUTPUT_FORMAT_CHANGED, which can
     * differ from the configured mwidth and mheight.
     */
    private int mdecwidth;
    private int mdecheight;
    private MediaFormat mediaformat;

    private String mCodecType;
    private int mwidth;
    private int mheight;
    /**
     * Accepted values of createCodec2's codecType argument; any other value is rejected there.
     */
    private static final int HEVC_FORMAT = 0;
    private static final int H264_FORMAT = 1;

    public boolean isPlaying;

    /**
     * 0 while input or output may still flow and 1 once the end-of-stream buffer has been queued
     * or seen on output; stop2 sets both to 1, so later feed and drain calls return -1.
     */
    public int isInputEndSteam = 0;
    public int isOutputEndSteam = 0;

    /**
     * Set to 1 when feedforfirstrender renders a frame and back to 0 by flush.
     */
    public int isFirstRender = 0;

    //for MediaCodec Output Texture, obtaining the pts of input
    private final static int MAX_PTS_CHECK_COUNT = 7;
    /**
     * True after queueinputbufferEnd has queued the end-of-stream buffer; only then does
     * drainoutputbuffer treat a known output timestamp as the end.
     */
    public boolean isEndSent;
    /**
     * Holds the timestamps of the last seven queued input buffers, filled by recordPTS and
     * searched by checkEnd.
     */
    private ArrayBlockingQueue<Long> inputPTS = new ArrayBlockingQueue<Long>(MAX_PTS_CHECK_COUNT);
    /**
     * Counts INFO_TRY_AGAIN_LATER results from drainoutputbuffer; at two or more,
     * queueinputbufferEnd refuses to queue the end flag. Only flush and stop2 reset it.
     */
    private int outputErrorCount = 0;

    /**
     * Every codec on the device, listed once in the constructor and scanned by findCodecForFormat
     * on each createCodec2 call.
     */
    private final MediaCodecInfo[] mCodecInfos;


    //for debug
    public static boolean testRecordFile = false;

    public void setwidth(int width) {
        mwidth = width;
    }

    public void setheight(int height) {
        mheight = height;
    }

    /**
     * The surface is kept for configure, and the codec list is queried here, once per instance.
     */
    public PPSStreamDecoderCore(Surface surface) {
        msurface = surface;
        mCodecInfos = new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
    }

    /**
     * Stops and releases the codec and nulls the field, so a second call does nothing. If stop
     * throws, the exception is logged and release and the null assignment are skipped.
     */
    private void release() {

        try {
            if (null != mCodec) {
                mCodec.stop();
                mCodec.release();
                mCodec = null;
            }
        } catch (IllegalStateException e1) {
            fenrofenLog.getInstance().print(3, TAG, "release " + e1.toString());
        } catch (Exception e2) {
            fenrofenLog.getInstance().print(3, TAG, "release " + e2.toString());
        }
    }

    public synchronized void waitstop() {
    }

    @Override
    public synchronized void run() {
    }

    /**
     * Returns without creating anything if width, height or surface is unset, or if codecType is
     * neither 0 (HEVC) nor 1 (H.264). It first tries each named decoder that accepts the exact
     * format, then falls back to the platform default decoder for the MIME type. Both end flags
     * are reset so a new codec can be fed from the start.
     */
    public void createCodec2(int codecType) {
        try {
            if (mwidth <= 0 || mheight <= 0 || msurface == null) {
                return;
            }
            if (HEVC_FORMAT == codecType) {
                mCodecType = MediaFormat.MIMETYPE_VIDEO_HEVC;
            } else if (H264_FORMAT == codecType) {
                mCodecType = MediaFormat.MIMETYPE_VIDEO_AVC;
            } else {
                fenrofenLog.getInstance().print(1, TAG, "invalid format:" + codecType);
                return;
            }
            // Only the MIME type, width and height go into the format; no codec-specific data is
            // set.
            mediaformat = MediaFormat.createVideoFormat(mCodecType, mwidth, mheight);

            mCodec = createCodecByCodecNameAndStart(mediaformat);
            if (mCodec == null) {
                try {
                    mCodec = MediaCodec.createDecoderByType(mCodecType);
                    mCodec.configure(mediaformat, msurface, null, 0);
                    mCodec.start();
                } catch (IOException e3) {
                    fenrofenLog.getInstance().print(3, TAG, "createDecoderByType & start:" + e3.toString());
                }

            }

            minputBuffers = mCodec.getInputBuffers();
            moutBuffers = mCodec.getOutputBuffers();
            minfo = new MediaCodec.BufferInfo();
            mtimeoutUs = 10000;

            //config
            isInputEndSteam = 0;
            isOutputEndSteam = 0;

        } catch (IllegalArgumentException e) {

            e.printStackTrace();
        }
    }

    /**
     * Tries the candidates in the order findCodecForFormat lists them and returns the first one
     * that configures and starts. A candidate that fails is released before the next is tried.
     * Returns null when none matches or all fail.
     */
    private MediaCodec createCodecByCodecNameAndStart(MediaFormat format) {
        List<String> codecNameListForFormat = findCodecForFormat(false, format);
        fenrofenLog.getInstance().print(2, TAG, "mediaformat:" + format);
        fenrofenLog.getInstance().print(2, TAG, "codecNameListForFormat:" + codecNameListForFormat);
        if (codecNameListForFormat.isEmpty()) {
            return null;
        }

        for (String codecName : codecNameListForFormat) {
            MediaCodec tempCodec = null;
            try {
                tempCodec = MediaCodec.createByCodecName(codecName);
                tempCodec.configure(format, msurface, null, 0);
                tempCodec.start();
                return tempCodec;
            } catch (Exception e) {
                e.printStackTrace();
                fenrofenLog.getInstance().print(3, TAG, "createByCodecName & start:" + e);
                if (tempCodec != null) {
                    tempCodec.release();
                }
            }
        }
        return null;
    }

    /**
     * Collects the names of codecs whose encoder flag equals isEncoder and whose capabilities for
     * the format's MIME accept the whole format, size included. getCapabilitiesForType throws
     * IllegalArgumentException for a codec without that MIME; the exception is caught so the scan
     * goes on.
     */
    private List<String> findCodecForFormat(boolean isEncoder, MediaFormat format) {

        String mime = format.getString(MediaFormat.KEY_MIME);
        ArrayList<String> result = new ArrayList<>();

        for (MediaCodecInfo info : mCodecInfos) {
            if (info.isEncoder() != isEncoder) {
                continue;
            }

            try {
                MediaCodecInfo.CodecCapabilities codecCaps = info.getCapabilitiesForType(mime);
                if (codecCaps != null && codecCaps.isFormatSupported(format)) {
                    result.add(info.getName());
                }
            } catch (IllegalArgumentException e) {
                // type is not supported
            }
        }
        return result;
    }


    /**
     * Copies size bytes from bb's backing array into a free codec input buffer and queues them
     * with pts. Returns 0 when queued, -2 when no input buffer freed up within the timeout so the
     * caller can retry, and -1 when not playing, after end of input, or on any exception.
     */
    public synchronized int queueinputbuffer(ByteBuffer bb, int size, long pts) {
        try {
            if (!isPlaying) {
                return -1;
            }
            int inIndex;
            if (0 == isInputEndSteam) {
                inIndex = mCodec.dequeueInputBuffer(mtimeoutUs);
                if (inIndex >= 0) {
                    ByteBuffer buffer = minputBuffers[inIndex];
                    buffer.clear();

                    // Copying starts at the array offset, not at bb's position, so the data must
                    // begin at the start of the buffer. A size larger than the codec buffer
                    // throws, and the call returns -1.
                    buffer.put(bb.array(), bb.arrayOffset(), size);

                    mCodec.queueInputBuffer(inIndex, 0, size, pts, 0);
                    // Recorded after queueing so that checkEnd can match this timestamp when its
                    // frame comes out.
                    recordPTS(pts);

                    toFile(bb.array(), bb.arrayOffset(), size, pts);
                    return 0;
                } else { //inIndex < 0
                    return -2;
                }
            }
            return -1;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return -1;
        }
    }

    /**
     * Works as a sliding window: when all seven slots are full the offer fails, the oldest entry
     * is removed and the new one added. For example, after pts 1 to 7 are recorded, recording 8
     * leaves 2 to 8.
     */
    private void recordPTS(long pts) {
        if (!inputPTS.offer(pts)) {
            inputPTS.poll();
            inputPTS.offer(pts);
        }

    }

    /**
     * True only once the end flag has been sent and the output timestamp equals one of the last
     * seven input timestamps.
     */
    private boolean checkEnd(long outputPTS) {
        return isEndSent && inputPTS.contains(outputPTS);
    }

    /**
     * Counted across calls since the last flush or stop2.
     */
    private boolean isExistOutputError() {
        //超过两次就跳出循环
        if (outputErrorCount >= 2) {
            Log.e(TAG, "isExistOutputError: true");
            return true;
        }

        return false;
    }

    /**
     * Only INFO_TRY_AGAIN_LATER counts; format changes, buffer changes and real buffers leave the
     * count alone.
     */
    private void checkOutputError(int outputBufferIndex) {
        if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
            outputErrorCount++;
        }
    }

    /**
     * Dequeues at most one output buffer per call, waiting up to mtimeoutUs, and renders it to the
     * surface. Returns 0 when a frame was rendered and 2 when end of stream is detected, which
     * also clears isPlaying and sets isOutputEndSteam. Returns -1 otherwise, including timeouts,
     * format or buffer changes, and exceptions.
     */
    public synchronized int drainoutputbuffer() {
        try {
            int outindex;
            if (!isPlaying) {
                return -1;
            }

            if (0 == isOutputEndSteam) {
                outindex = mCodec.dequeueOutputBuffer(minfo, mtimeoutUs);

                checkOutputError(outindex);

                if (outindex >= 0) {
                    ByteBuffer outbuffer = moutBuffers[outindex];
                    // Passing true renders the frame to the surface and hands the buffer back to
                    // the codec; outbuffer is never read.
                    mCodec.releaseOutputBuffer(outindex, true);
                    if (isEndSent) {
                        if ((minfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            Log.e(TAG, "deocode end --- end of stream");
                            isOutputEndSteam = 1;
                            isPlaying = false;
                            return 2;
                        }
                        // Once the end flag has been sent, a frame whose timestamp matches a
                        // recent input counts as the last frame, so draining can end even without
                        // a flagged buffer.
                        if (checkEnd(minfo.presentationTimeUs)) {
                            Log.e(TAG, "deocode end --- end of stream");
                            isOutputEndSteam = 1;
                            isPlaying = false;
                            return 2;
                        }
                    }
                    return 0;
                }

                if (outindex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    Log.i(TAG, "dequeueOutputBuffer timed out!");
                }
                if (outindex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    mediaformat = null;
                    mediaformat = mCodec.getOutputFormat();
                    Log.i(TAG, "width:" + mediaformat.getInteger(MediaFormat.KEY_WIDTH));
                    mdecwidth = mediaformat.getInteger(MediaFormat.KEY_WIDTH);
                    Log.i(TAG, "height:" + mediaformat.getInteger(MediaFormat.KEY_HEIGHT));
                    mdecheight = mediaformat.getInteger(MediaFormat.KEY_HEIGHT);
                    Log.i(TAG, "mediaformat:" + mediaformat);
                }
                if (outindex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    moutBuffers = mCodec.getOutputBuffers();
                }
                if ((minfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.d(TAG, "deocode end --- end of stream");
                    isOutputEndSteam = 1;
                    isPlaying = false;
                    return 2;
                }
            }
            return -1;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return -1;
        }
    }

    /**
     * @return -1:not playing or failure -2:queueinput fail 0:input queued 1:frame rendered
     */
    public synchronized int feedforfirstrender(ByteBuffer byteBuffer, int stampSize, long pts) {
        // Queues one input buffer the same way queueinputbuffer does, then makes one attempt to
        // dequeue and render an output frame. index becomes 0 after input is queued and 1 if a
        // frame was rendered, which also sets isFirstRender. Seeing end of stream here only sets
        // the flags and does not change the return value.
        int index = -1;
        try {
            if (!isPlaying) {
                return -1;
            }
            int inIndex;
            if (0 == isInputEndSteam) {
                inIndex = mCodec.dequeueInputBuffer(mtimeoutUs);
                if (inIndex >= 0) {
                    ByteBuffer buffer = minputBuffers[inIndex];
                    buffer.clear();
                    buffer.put(byteBuffer.array(), byteBuffer.arrayOffset(), stampSize);

                    mCodec.queueInputBuffer(inIndex, 0, stampSize, pts, 0);
                    recordPTS(pts);
                    index = 0;

                    toFile(byteBuffer.array(), byteBuffer.arrayOffset(), stampSize, pts);
                } else {
                    Log.d(TAG, "feedforfirstrender queueInputBuffer  error " + inIndex);
                    return -2;
                }
            }
            // Runs even when input was skipped because input had already ended, so frames can
            // still be drained through this call.
            if (0 == isOutputEndSteam) {
                int outindex = mCodec.dequeueOutputBuffer(minfo, mtimeoutUs);
                if (outindex >= 0) {
                    ByteBuffer outbuffer = moutBuffers[outindex];
                    mCodec.releaseOutputBuffer(outindex, true);
                    isFirstRender = 1;
                    index = 1;

                } else {
                    if (outindex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        Log.i(TAG, "dequeueOutputBuffer timed out!");
                    }
                    if (outindex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        mediaformat = null;
                        mediaformat = mCodec.getOutputFormat();
                        mdecwidth = mediaformat.getInteger(MediaFormat.KEY_WIDTH);
                        Log.i(TAG, "width:" + mediaformat.getInteger(MediaFormat.KEY_WIDTH));
                        mdecheight = mediaformat.getInteger(MediaFormat.KEY_HEIGHT);
                        Log.i(TAG, "mediaformat:" + mediaformat);
                    }
                    if (outindex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        moutBuffers = mCodec.getOutputBuffers();
                    }

                    if ((minfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.d(TAG, "deocode end --- end of stream");
                        isOutputEndSteam = 1;
                        isPlaying = false;
                    }
                }
            }
            return index;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return index;
    }


    //----------------------- for debug --------------------------------------
    private void toFile(byte[] b, int off, int len, long ts) {

        // Does nothing unless the static debug flag is set; when it is, each queued access unit is
        // appended, raw, to a fixed file.
        if (!testRecordFile) return;
        Log.e(TAG, "toFile: len=" + len + "____pts=" + ts);

        File file = new File("/sdcard/Android/data/com.cloudedge.smarteye/2.h264");
        try (FileOutputStream fos = new FileOutputStream(file, true)) {
            fos.write(b, off, len);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /*
     * end stream
     * */
    public int end() {

        // Clears isInputEndSteam first, so the end-of-stream buffer is sent even after an earlier
        // end. Returns queueinputbufferEnd's result, or -1 when not playing.
        if (isPlaying) {
            isInputEndSteam = 0;
            return queueinputbufferEnd();
        } else {
            return -1;
        }
    }

    /**
     * Queues an empty buffer with BUFFER_FLAG_END_OF_STREAM and pts 0, then sets isEndSent and
     * isInputEndSteam. Returns -2 without queueing when two or more output timeouts were counted
     * or an exception is thrown, and -1 when not playing or input has already ended. The catch
     * only logs the kind of a CodecException, with its error code from API 23.
     */
    public synchronized int queueinputbufferEnd() {

        try {

            int inIndex;

            if (!isPlaying) {
                return -1;
            }
            if (isExistOutputError()) {
                Log.e(TAG, "isExistOutputError: true. [force] 【input end-flag】 -> failed");
                return -2;
            }
            if (0 == isInputEndSteam) {
                inIndex = mCodec.dequeueInputBuffer(mtimeoutUs);
                // 没有可用的输入缓冲区时再尝试一次
                if (inIndex < 0) {
                    Log.e(TAG, "queueInputBuffer: EOF 111 index---" + inIndex);
                    inIndex = mCodec.dequeueInputBuffer(mtimeoutUs);
                }
                Log.e(TAG, "queueInputBuffer: EOF 222  index---" + inIndex);
                mCodec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                Log.e(TAG, "queueInputBuffer: EOF " + inIndex);

                isEndSent = true;
                isInputEndSteam = 1;

                return 0;
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (e instanceof MediaCodec.CodecException) {
                    final MediaCodec.CodecException ce = (MediaCodec.CodecException) e;
                    if (ce.isRecoverable()) {
                        // Handle recoverable error
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Log.e(TAG, "CodecException Recoverable: " + ce.getErrorCode());
                        }
                    } else if (ce.isTransient()) {
                        // Handle transient error
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Log.e(TAG, "CodecException Transient: " + ce.getErrorCode());
                        }
                    } else {
                        // Handle fatal error
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Log.e(TAG, "CodecException Fatal: " + ce.getErrorCode());
                        }
                    }
                }
            }
            return -2;
        }
    }

    /**
     * Discards all pending input and output in the codec and resets the end-of-input and timeout
     * bookkeeping so feeding can restart. Returns 1 when it ran and 0 when not playing;
     * isOutputEndSteam is left unchanged.
     */
    public int flush() {
        if (isPlaying) {
            try {
                mCodec.flush();
            } catch (Exception e) {
                Log.e(TAG, "flush: " + e.getMessage());
            }
            Log.i(TAG, "flush: video codec-buffer");

            isFirstRender = 0;

            outputErrorCount = 0;
            inputPTS.clear();
            isEndSent = false;
            isInputEndSteam = 0;
            return 1;
        }

        return 0;
    }

    /**
     * Clears isPlaying so later feed and drain calls return -1, releases the codec and marks both
     * directions ended. inputPTS and the timeout count are reset, but isEndSent is not.
     */
    public void stop2() {
        if (isPlaying) {
            isPlaying = false;
        }

        waitstop();
        release();

        isInputEndSteam = 1;
        isOutputEndSteam = 1;

        outputErrorCount = 0;
        inputPTS.clear();
    }

}
