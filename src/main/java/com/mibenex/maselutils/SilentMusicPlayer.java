/*
 * Plays one second of silent 16-bit mono audio in an endless loop through a static AudioTrack,
 * which play() creates lazily. stop() stops and releases the track, after which play() builds a
 * fresh one; destroy() turns every later play() into a no-op.
 */
package com.mibenex.maselutils;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

//REPEATINGLY PLAYS FULL SILENCE
public class SilentMusicPlayer {


    private AudioTrack audioTrack;

    private boolean isDestroyed = false;

    private void init() {

        // Buffer size: 8000 samples at 8000 Hz is one second, and at 2 bytes per 16-bit sample
        // that is 16000 bytes. Java zero-fills the array, which is silence in PCM.
        final int sampleRate = 8000; // Hz
        final int numSamples = 8000; // Number of samples to generate

        // 16 bit pcm sound array, all zero
        final byte[] generatedSound = new byte[2 * numSamples];


        // In MODE_STATIC the whole clip is written once before playback, which is what allows the
        // loop points set below.
        audioTrack = new AudioTrack(
                new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build(),
                new AudioFormat.Builder()
                        .setSampleRate(sampleRate)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .build(),
                generatedSound.length,
                AudioTrack.MODE_STATIC,
                AudioManager.AUDIO_SESSION_ID_GENERATE);
        audioTrack.write(generatedSound, 0, generatedSound.length);

        // A loop count of -1 repeats forever, and the end point covers the whole buffer: 8000
        // frames for this mono 16-bit clip.
        audioTrack.setLoopPoints(0, audioTrack.getBufferSizeInFrames(), -1);
    }

    public void play() {
        if(isDestroyed) return;
        // A released track reports an uninitialized state, so this rebuilds the track after
        // stop().
        if (audioTrack == null || audioTrack.getState() != AudioTrack.STATE_INITIALIZED) init();
        if (!isPlaying()) {
            MibenexUtils.log("SilentMusicPlayer: play");
            audioTrack.play();
        }

    }

    public void stop() {
        MibenexUtils.log("SilentMusicPlayer: stop");
        MibenexUtils.justTry(() -> audioTrack.stop());
        MibenexUtils.justTry(() -> audioTrack.release());
    }

    public void destroy(){
        stop();
        isDestroyed = true;
    }

    public boolean isPlaying() {
        return audioTrack.getState() == AudioTrack.STATE_INITIALIZED && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

}
