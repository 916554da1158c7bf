/*
 * Drives hardware video decoding onto a PPSGLSurfaceView. Callers probe decoder support, attach a
 * view and set width, height and format; startStream2 then builds a PPSStreamDecoderCore on the
 * view's surface. Frames are passed by writing into the shared direct buffer and calling feedframe
 * with the byte count and timestamp, and renderframe drains decoded output. end, flush, feedframe
 * and renderframe return -1 unless streamplayingFlag is set, which startStream2 does and
 * stopstream2 clears. The synchronized methods share the instance lock, so stream setup, teardown
 * and frame calls do not overlap.
 */
package com.dormelin.ppsplayer;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.nio.ByteBuffer;

public class PPSMediaCodec {
	
	private static final String TAG = "mrsdk-MediaCodec-j";

	private PPSGLSurfaceView glSurfaceView = null;

	PPSStreamDecoderCore streamdecoder = null;
	boolean streamplayingFlag = false;
	/**
	 * Holds the name of the last decoder that passed the support probe, shared by all instances.
	 */
	public  static String codecinfo = "ffmeg3.1.0";


	private static   boolean globalEnable = true;// 全局开关
	public static boolean isGlobalEnable() {
		return globalEnable;
	}
	public static void setGlobalEnable(boolean enable) {
		globalEnable = enable;
	}
	/**
	 * Copies the global switch at construction, and realEnableHard ANDs both switches. So
	 * setGlobalEnable(false) before construction leaves this instance disabled even after the
	 * global switch is turned back on, until setEnable(true) is called.
	 */
	private boolean enable = globalEnable; // 单独开关
	public boolean isEnable() {
		return enable;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	private boolean realEnableHard (){
		return isGlobalEnable() && isEnable();
	}


	private int mwidth;
	private int mheight;
	private int mformat;

	/**
	 * A 1 MiB direct buffer that the caller fills before feedframe, which passes it with the given
	 * length to the decoder.
	 */
	public ByteBuffer buffer = ByteBuffer.allocateDirect(1024 * 1024);

	private int IsSupportMimeTypeAndSizeDecoder(String mime,int width,int height)
	{
		// Returns 1 when supported and 0 otherwise; support is never reported below API 16 or when
		// either switch is off.
		if(Build.VERSION.SDK_INT<16)
			return 0;
		if(!realEnableHard()){
            Log.w(TAG, "force :IsSupportMimeTypeAndSizeDecoder false");
            return 0;
        }
        // Scans the decoders and stops at the first whose supported type matches mime, ignoring
        // case, and that accepts the size.
        for (int i = 0; i < MediaCodecList.getCodecCount() ;i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (info.isEncoder()) {
                continue;
            }
			String types[] = info.getSupportedTypes();
			if (types != null) {
				for (int k = 0; k < types.length; k++) {
					if (mime.equalsIgnoreCase(types[k])) {
						// On API 21 and above the codec's own size capabilities decide, and types
						// without video capabilities are skipped.
						if(Build.VERSION.SDK_INT>=21)
						{
							MediaCodecInfo.CodecCapabilities caps;
							caps = info.getCapabilitiesForType(types[k]);
							MediaCodecInfo.VideoCapabilities caps2 = caps.getVideoCapabilities();
							if (caps2 != null) {
								boolean ok = caps2.isSizeSupported(width,height);
								if(ok)
								{
									fenrofenLog.getInstance().print(1,TAG,"codecName:"+info.getName()+"\tisEncoder:"+info.isEncoder()+" "+width+"x"+height+":"+ok);
									codecinfo = info.getName();
									return 1;
								}
							}
						}
						else {
							// Below API 21 support is judged from the codec name and a 1920 limit
							// on each side, so 1920x1080 passes but 2560x1440 does not.
							if (TextUtils.equals(MediaFormat.MIMETYPE_VIDEO_AVC, mime)) {
								if (info.getName().contains("avc")||info.getName().contains("h264")) {
									if (!info.isEncoder() && width <= 1920 && height <= 1920) {
										codecinfo = info.getName();
										return 1;
									}
								}
							} else if (TextUtils.equals(mime, MediaFormat.MIMETYPE_VIDEO_HEVC)) {
								if (info.getName().contains("hevc")) {
									if (!info.isEncoder()) {
										if (width <= 1920 && height <= 1920) {
											codecinfo = info.getName();
											return 1;
										}
									}
								}
							}
						}
					}
				}
			}
        }
		return 0;
	}
	public int  IsSupportH264Size( int width,int height) {
		return IsSupportMimeTypeAndSizeDecoder(MediaFormat.MIMETYPE_VIDEO_AVC,width,height);
	}

	public int  IsSupportHevcSize( int width,int height) {
		return IsSupportMimeTypeAndSizeDecoder(MediaFormat.MIMETYPE_VIDEO_HEVC,width,height);
	}

	public void setwidth(int width) {
		this.mwidth = width;
		// glSurfaceView must already be set; the size goes to the view and is also kept for
		// startStream2.
		this.glSurfaceView.setVideoWidth(mwidth);
	}

	public void setheight(int height) {
		this.mheight = height;
		this.glSurfaceView.setVideoHeight(mheight);
	}

	public void setFormat(int format) {
		// Kept for the next startStream2, and the renderer is reset if a view is attached.
		this.mformat = format;
		if(glSurfaceView !=null){
			glSurfaceView.resetRender();
		}
	}


	public synchronized void startStream2(){
		try {
			fenrofenLog.getInstance().print(1,TAG, "startStream2");
			// Does nothing until a view and both positive dimensions are present.
			if(glSurfaceView!=null && mwidth > 0 && mheight > 0) {

				// An existing decoder is stopped first so that only one decoder holds the surface.
				if (null!=streamdecoder) {
					fenrofenLog.getInstance().print(1,TAG, "startStream2-stop2");
					streamdecoder.stop2();
					streamdecoder = null;
				}

                streamdecoder = new PPSStreamDecoderCore(glSurfaceView.surface);

				streamdecoder.setheight(mheight);
				streamdecoder.setwidth(mwidth);
				// Height and width are set before the codec is created with the stored format.
				streamdecoder.createCodec2(mformat);

				streamplayingFlag = true;
				streamdecoder.isPlaying = true;
				fenrofenLog.getInstance().print(1,TAG, "startStream2-PPSStreamDecoderCore" );
			}
		}
		catch (IllegalArgumentException e) {
			Log.e(TAG, e.toString());
		}
		catch (IllegalStateException e) {
			Log.e(TAG, e.toString());
		}
		catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	
	//Dynamically set Surface
	public synchronized int setGLsurfaceView(PPSGLSurfaceView gl) {
		this.glSurfaceView = gl;

		glSurfaceView.resetRender();

		fenrofenLog.getInstance().print(1, TAG, "setGLsurfaceView:"+glSurfaceView);

		// While a stream runs, the live decoder is redirected to the new surface. setOutputSurface
		// needs API 23, so older versions return -1, with the field already pointing to the new
		// view.
		if (streamplayingFlag) {
			fenrofenLog.getInstance().print(1, TAG, "【Dynamically】 setGLsurfaceView:"+ glSurfaceView);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				fenrofenLog.getInstance().print(1, TAG, "【Dynamically】 setGLsurfaceView 【not support!】:"+ glSurfaceView);
				return -1;
			}else{
				try {
					//Dynamically set Surface
					streamdecoder.mCodec.setOutputSurface(glSurfaceView.surface);
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					return -1;
				}
			}
		}
		
		return 0;
	}
	
	
	public synchronized void stopstream2(){
		try {
			fenrofenLog.getInstance().print(1,TAG, "stopstream2");
			if(streamplayingFlag){
				fenrofenLog.getInstance().print(1,TAG, "stopstream2-stop2");
				streamdecoder.stop2();
				streamplayingFlag = false;
				streamdecoder = null;
			}
		}
		catch (IllegalStateException e) {
			Log.e(TAG, e.toString());
		}
		catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	
	public synchronized int end() {

		if (streamplayingFlag) {
			return streamdecoder.end();
		}else{
			Log.e(TAG, "invalid call renderframe():" );
			return -1;
		}
	}

	public synchronized int flush() {

		if (streamplayingFlag) {
			return streamdecoder.flush();
		}else{
			Log.e(TAG, "invalid call renderframe():" );
			return -1;
		}
	}

	public synchronized int renderframe() {
		if (streamplayingFlag) {
			// Once the end signal is sent, output is drained every time; before that, -1 is
			// returned until the decoder reports its first render.
			if (streamdecoder.isEndSent)
			{
				return streamdecoder.drainoutputbuffer();
			}
			else {
				if (streamdecoder.isFirstRender == 0)
					return -1;
				return streamdecoder.drainoutputbuffer();
			}
		}else{
			Log.e(TAG, "invalid call renderframe():" );
			return -1;
		}


	}
	
	public synchronized int feedframe(int length,long stamp) {
		
		if (streamplayingFlag) {
			// Before the first render, input goes through feedforfirstrender; after it, input goes
			// straight to queueinputbuffer.
			if (streamdecoder.isFirstRender == 0)
				return  streamdecoder.feedforfirstrender(buffer,length,stamp);
			else
				return streamdecoder.queueinputbuffer(buffer, length, stamp);	
		}else{
              Log.e(TAG, "invalid call update():" + length);
			  return -1;
		}
	

	}
	
	public synchronized int zoom3(float ratio,float loffset,float toffset)
	{
		
		// Zoom is forwarded to the view's renderer, and -1 is returned when no view or renderer is
		// attached.
		if(glSurfaceView!=null && glSurfaceView.renderer!=null)
			return glSurfaceView.renderer.zoom3(ratio,loffset,toffset);
		else
			return -1;
		
	}
	
	public synchronized int move3(float loffset,float toffset,float loffset1,float toffset1) 
	{
		if(glSurfaceView!=null && glSurfaceView.renderer!=null)
			return glSurfaceView.renderer.move3(loffset,toffset,loffset1,toffset1);
		else
			return -1;
		
	}

	
	public void destroy() {
		// Only drops the view reference, and a running stream is not stopped.
		glSurfaceView = null;
	}
	

}
