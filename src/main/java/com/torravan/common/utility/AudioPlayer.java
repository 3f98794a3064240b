package com.torravan.common.utility;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;

/**
 * Tones go through a MediaPlayer per instance; short sounds go through one shared SoundPool.
 */
public class AudioPlayer {

    private MediaPlayer player;
    private SoundPool soundPlayer;
    private int currSoundID;
    /**
     * Instance used only by singleStreamPlay, so all such sounds share one SoundPool.
     */
    private static AudioPlayer sharedInstance = new AudioPlayer();

    public void playTone(Context ctx, int tone) {
        player = MediaPlayer.create(ctx, tone);
        playOperation();
    }

    public void playTone(Context ctx, Uri tone) {
        // create is static, so this works even while player is null.
        player = player.create(ctx, tone);
        playOperation();
    }

    /*---------------------------------------------------
    | Function:		    singleStreamPlay
    | Description:		Play Single Streamed Sound "tone"
    |
    | Parameters:        Context:  Can pass any context just for instantiating new objects
    |                    int: resource id of the tone
    |
    | Returns:           void
     *--------------------------------------------------*/

    public static void singleStreamPlay(Context ctx, int toneRes) {
        sharedInstance.requestSSPlay(ctx, toneRes);
    }

    /*---------------------------------------------------
   | Function:		    requestSSPlay
   | Description:		The main function to play a request tone
   |
   | Parameters:        Context:  Just for an instance to load sounds
   |                    int: Requested tone id's resource'
   |
   | Returns:           void
    *--------------------------------------------------*/
    private void requestSSPlay(Context ctx, int toneRes) {
        if (soundPlayer == null) {
            // One stream at most, so only one of these sounds plays at a time.
            soundPlayer = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            soundPlayer.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId,
                                           int status) {
                    // Plays the most recently requested sound, which need not be the sample that
                    // just loaded.
                    soundPlayer.play(currSoundID, 1, 1, 1, 0, 1f);

                }
            });
        }
        // Loading is asynchronous; playback starts from the listener above, and each call loads
        // the resource again.
        currSoundID = soundPlayer.load(ctx, toneRes, 1);
    }

    /**
     * Stops only the MediaPlayer; SoundPool sounds are not affected.
     */
    public void forceStop() {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
    }

    private void playOperation() {
        Log.i("Playing Tone ===>>>");
        player.start();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(MediaPlayer mp) {
                mp.reset();
                mp.release();
                // A released player must not be reset again by forceStop()
                if (player == mp) {
                    player = null;
                }
                Log.i("Playing tone Comepleted ==>>> ");

            }
        });
        player.setLooping(false);
    }

}
