/*
 * A TextView that types out text one character at a time with a trailing underscore as a cursor,
 * optionally playing a looped typing sound. animateText() clears the view, waits INIT_DELAY and
 * then calls stepAnimation every ANIMATION_DELAY ms until the whole text shows. At that point the
 * sound stops and the done listener runs. All timing goes through one per-view Handler, so
 * removeAnimation() cancels any pending step together with the sound.
 */
package com.mibenex.maselutils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TypeWriterView extends AppCompatTextView {

    private static final long BLINK_DELAY = 150;
    private static final long BLINK_CURSOR_COUNT = 10;

    private static final long INIT_DELAY = 250;

    public TypeWriterView(Context context) {
        super(context);
    }

    public TypeWriterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One per view, so clearing its callbacks leaves the animations of other views running.
     */
    private final Handler animationHandler = new Handler();

    /**
     * Target text of the current animation; getText() returns this value, not the partly typed
     * text on screen.
     */
    private CharSequence textToAnimate = "";

    private int animationProgression = 0;
    private static final int CHAR_PROGRESSION = 1;
    private static final long ANIMATION_DELAY = 40;

    public void animateText(CharSequence text) {
        // Null or empty text is ignored and leaves any running animation in place. Otherwise the
        // earlier animation is cancelled before the new one is scheduled, so only one runs at a
        // time.
        if (text == null || text.length() == 0) return;
        animationProgression = 0;
        this.textToAnimate = text;
        setText("");

        removeAnimation();
        // For a 10-character text, the first character appears at 250 ms and the last at 250 + 9 ×
        // 40 = 610 ms.
        animationHandler.postDelayed(() -> {
            if (withMusic) playMusic();
            stepAnimation();
        }, INIT_DELAY);
    }

    private void removeAnimation() {
        stopMusic();
        animationHandler.removeCallbacksAndMessages(null);
    }



    /**
     * Cancels any animation and sound and blanks the view. textToAnimate keeps its last value,
     * which getText() still returns.
     */
    public void init() {
        removeAnimation();
        setText("");
    }

    private void stepAnimation() {
        animationHandler.removeCallbacksAndMessages(null);

        // Advances by CHAR_PROGRESSION, capped at the text length. For "Hi", the first step shows
        // "H_" and the second shows "Hi" and finishes.
        animationProgression = Math.min(animationProgression += CHAR_PROGRESSION, textToAnimate.length());
        boolean animationDone = animationProgression == textToAnimate.length();
        CharSequence textPart = textToAnimate.subSequence(0, animationProgression);

        if (!animationDone) textPart = textPart + "_";
        setText(textPart);


        if (animationDone) {
            stopMusic();
            // The listener runs on each completed animation but is not called when an animation is
            // cancelled.
            if(animationDoneListener != null) animationDoneListener.run();
        } else {
            animationHandler.postDelayed(this::stepAnimation, ANIMATION_DELAY);
        }
    }


    private int blinkIndex = 0;

    private void blinkCursor() {
        blinkIndex = 0;
        animationHandler.postDelayed(this::stepBlink, BLINK_DELAY);
    }

    private void stepBlink() {
        animationHandler.removeCallbacksAndMessages(null);

        String blinkChar = blinkIndex % 2 == 0 ? "\u2007" : "_";
        setText(textToAnimate + blinkChar);

        blinkIndex++;
        if (blinkIndex <= BLINK_CURSOR_COUNT)
            animationHandler.postDelayed(TypeWriterView.this::stepBlink, BLINK_DELAY);
        else setText(textToAnimate + "\u2007");
    }


    @Override
    public CharSequence getText() {
        return textToAnimate;
    }


    private MediaPlayer mediaPlayer;

    private Runnable animationDoneListener = null;
    public void setAnimationDoneListener(Runnable listener){
        this.animationDoneListener = listener;
    }

    private void playMusic() {
        MibenexUtils.justTry(() -> {
            // Creates a new looping player at 20% volume, with its own audio session id, for each
            // animation run.
            mediaPlayer = MediaPlayer.create(getContext(), R.raw.typing, new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build(), MibenexUtils.audioManager(getContext()).generateAudioSessionId());

            mediaPlayer.setLooping(true);
            mediaPlayer.setVolume(0.2f, 0.2f);
            mediaPlayer.start();
        });
    }

    private void stopMusic() {
        // Runs on completion and on every cancel, so the player started by playMusic is stopped
        // and released together with the animation.
        MibenexUtils.justTry(() -> {
            mediaPlayer.stop();
            mediaPlayer.release();
        });
    }

    private boolean withMusic = true;

    /**
     * The flag is read when the delayed start fires, so setting it within INIT_DELAY after
     * animateText still affects that run.
     */
    public void setWithMusic(boolean withMusic){
        this.withMusic = withMusic;
    }

}
