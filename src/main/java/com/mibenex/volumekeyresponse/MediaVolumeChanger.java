/*
 * Sets the media (STREAM_MUSIC) volume through MibenexUtils, either as a raw value or as a
 * percentage. Around the change it runs each registered before-listener just before and each
 * after-listener just after. Listeners run synchronously on the calling thread in registration
 * order and are not told the old or new volume.
 */
package com.mibenex.volumekeyresponse;

import android.content.Context;
import android.media.AudioManager;

import com.mibenex.maselutils.MibenexUtils;

import java.util.ArrayList;

public class MediaVolumeChanger
{
    private ArrayList<Runnable> afterVolumeChangeListeners = new ArrayList<>();
    private ArrayList<Runnable> beforeVolumeChangeListeners = new ArrayList<>();

    private AudioManager audioManager;

    public MediaVolumeChanger(Context context)
    {
        audioManager = MibenexUtils.audioManager(context);
    }


    void setVolume(int newVolume, boolean showVisualVolumeChange)
    {
        // Adding or removing a listener from inside a listener while this loop runs would make the
        // ArrayList iterator throw ConcurrentModificationException.
        for(Runnable r : beforeVolumeChangeListeners)
        {
            r.run();
        }
        MibenexUtils.setVolume(audioManager, AudioManager.STREAM_MUSIC, newVolume, showVisualVolumeChange);
        for(Runnable r : afterVolumeChangeListeners)
        {
            r.run();
        }
    }
    void setVolumePercentage(int percent, boolean showVisualChange)
    {
        for(Runnable r : beforeVolumeChangeListeners)
        {
            r.run();
        }
        MibenexUtils.setVolumePercentage(audioManager, AudioManager.STREAM_MUSIC, percent, showVisualChange);
        for(Runnable r : afterVolumeChangeListeners)
        {
            r.run();
        }
    }

    /**
     * Duplicates are kept, so a Runnable added twice runs twice; remove drops only one occurrence.
     */
    void addAfterVolumeChangeListener(Runnable r)
    {
        this.afterVolumeChangeListeners.add(r);
    }
    void removeAfterVolumeChangeListener(Runnable r)
    {
        this.afterVolumeChangeListeners.remove(r);
    }

    void addBeforeVolumeChangeListener(Runnable r)
    {
        this.beforeVolumeChangeListeners.add(r);
    }
    void removeBeforeVolumeChangeListener(Runnable r)
    {
        this.beforeVolumeChangeListeners.remove(r);
    }
}
