/*
 * Turns a quality level into the encoder, bit rate, sample rate and channel count that
 * AudioRecorder applies. LOW and HIGH copy the audio settings of the matching CamcorderProfile.
 * MID, which has no profile here, gets fixed defaults.
 */
package com.mibenex.rec_utils;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;

public class AudioRecordingProfile {
    final int encoder;
    final int bitRate;
    final int sampleRate;
    final int noChannels;

    public AudioRecordingProfile(Quality quality) {
        CamcorderProfile camcorderProfile = null;
        if (quality == Quality.LOW) {
            camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        }
        if (quality == Quality.HIGH) {
            camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        }
        if(camcorderProfile != null){
            encoder = camcorderProfile.audioCodec;
            bitRate = camcorderProfile.audioBitRate;
            sampleRate = camcorderProfile.audioSampleRate;
            noChannels = camcorderProfile.audioChannels;
        } else {
            // Defaults are the platform default encoder at 128000 bit/s, 44100 Hz, mono.
            encoder = MediaRecorder.AudioEncoder.DEFAULT;
            bitRate = 128000;
            sampleRate = 44100;
            noChannels = 1;
        }
    }


    @Override
    public String toString() {
        return String.format("Encoder(codec) %s. Bitrate %s. SampleRate %s. Channels %s",
                encoder, bitRate, sampleRate, noChannels);
    }

    public enum Quality {
        LOW, MID, HIGH
    }

    /**
     * Integer division of bits by 8; the 128000 bit/s default gives 16000 bytes per second.
     */
    public int bytesPerSecond() {
        return bitRate / 8;
    }
}
