/*
 * Wraps an AudioTrack so callers fill the shared buffer and then push a number of bytes with
 * update, while play and stop toggle bstop and route output to the speakerphone unless a wired
 * headset is detected. bstop starts true, so play must come before update writes anything. release
 * frees the track and hands the buffer to Memng.remove only once stop has set bstop back to true.
 */
package com.dormelin.ppsplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import com.dormelin.DeviceSdkContext;

import java.nio.ByteBuffer;

public class AudioTrackPlayer extends AudioTrack {
    public ByteBuffer buffer;
    public boolean bstop;

    public AudioTrackPlayer(int streamType, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes, int mode) throws IllegalArgumentException {
        super(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes, mode);
        // A 1024-byte buffer passed to Memng.insert with its size and label; update reads from its
        // backing array, so audioLength must not exceed 1024.
        this.buffer = ByteBuffer.allocateDirect(1024);
        Memng.insert("Aduiotrack_buffer",buffer,1024);
        this.bstop = true;
    }

    public void update(int audioLength) {
        // Writes nothing while stopped or if the track failed to initialise.
        if(!this.bstop && this.getState() == STATE_INITIALIZED) {
            try {
                if(Build.VERSION.SDK_INT >= 21) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        // On API 23 and above the write does not block, so it may accept fewer
                        // than audioLength bytes when the track is full.
                        write(buffer.array(), buffer.arrayOffset(), audioLength,WRITE_NON_BLOCKING);
                    }else {
                        write(buffer.array(), buffer.arrayOffset(), audioLength);
                    }

                }else {
                    write(buffer.array(), buffer.arrayOffset(), audioLength);
                }
            }catch (Exception e) {
                // Write failures are only printed, and the play state stays as it was.
                e.printStackTrace();
            }

        }
    }

    @Override
    public void stop() {
        // Only a running, initialised track is stopped, and the speakerphone is switched off
        // before the underlying stop.
        if(!this.bstop && this.getState() == STATE_INITIALIZED) {
                AudioManager audioManager = (AudioManager) DeviceSdkContext.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
                audioManager.setSpeakerphoneOn(false);
                super.stop();
                this.bstop = true;
            }
    }

    @Override
    public void play() {
        if (this.bstop && this.getState() == STATE_INITIALIZED) {
            AudioManager audioManager = (AudioManager) DeviceSdkContext.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
            // The speakerphone is on exactly when no wired headset is reported; a detected headset
            // gives setSpeakerphoneOn(false).
            audioManager.setSpeakerphoneOn(!isHeadsetPluged());
            try {
                super.play();
            }catch (IllegalStateException ise){

            }
            // bstop becomes false even when super.play threw IllegalStateException, so later
            // update calls will attempt writes.
            this.bstop = false;
        }
    }

    @Override
    public void release() {
        // While playing, release does nothing, so stop must be called first.
        if (bstop) {
                Memng.remove(buffer);
                buffer = null;
                super.release();
        }
    }

    public static boolean isHeadsetPluged() {
        boolean ret = false;
        AudioManager localAudioManager;
        try {
            localAudioManager = (AudioManager) DeviceSdkContext.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
            // isWiredHeadsetOn is called by reflection and its result parsed from its string form;
            // any exception leaves ret false.
            ret = Boolean.parseBoolean(localAudioManager.getClass().getMethod("isWiredHeadsetOn").invoke(localAudioManager).toString());
        } catch (Exception ex) {
        }
        return ret;
    }

}
