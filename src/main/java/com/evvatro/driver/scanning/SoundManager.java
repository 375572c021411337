/*
 * Plays short sounds through one static SoundPool on the music stream, with up to four streams at
 * once, and triggers vibration. initSounds has to run before any other sound call, because it
 * creates the pool, both maps and the audio manager. addSound or loadSounds then register sample
 * ids under integer indexes, which playSound and stopSound use to find them. All state is static,
 * so the object from getInstance holds nothing of its own.
 */
package com.evvatro.driver.scanning;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.evvatro.driver.R;

import java.util.HashMap;

public class SoundManager {
    private static SoundPool mSoundPool;
    /**
     * mSoundPoolMap maps an index to its loaded sample id. mStreamIdMap maps an index to the
     * stream id of its most recent play, which stopSound uses.
     */
    private static HashMap<Integer, Integer> mSoundPoolMap;
    private static HashMap<Integer, Integer> mStreamIdMap;
    private static AudioManager  mAudioManager;
    private static Context mContext;

    private static SoundManager _instance = null;

    public static synchronized SoundManager getInstance() {
        if (_instance == null)
          _instance = new SoundManager();
        return _instance;
    }

    public static void initSounds(Context theContext) {
        mContext = theContext;
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<Integer, Integer>();
        mStreamIdMap = new HashMap<Integer, Integer>();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public static void addSound(int Index,int SoundID) {
        // SoundPool loads samples asynchronously, so playing a sample before its load finishes may
        // produce no sound.
        mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
    }


    public static void loadSounds(){
        mSoundPoolMap.put(1, mSoundPool.load(mContext, R.raw.beep, 1));
        mSoundPoolMap.put(2, mSoundPool.load(mContext, R.raw.buzz, 1));
        mSoundPoolMap.put(3, mSoundPool.load(mContext, R.raw.scanalarm, 1));
    }

    public static void playSound(int index,float speed) {
        float streamVolumeCurrent = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = (float) mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Volume is the current music volume divided by the maximum, for example 7 of 15 gives
        // about 0.47 on both channels.
        float volume = streamVolumeCurrent / streamVolumeMax;
        try {
            // If an index was never registered, get returns null and unboxing it throws. The catch
            // swallows that and any other failure, so the call simply plays nothing.
            mStreamIdMap.put(index, mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, 0, speed));
        }catch (Exception e)
        {
        }
    }

    public static void stopSound(int index)
    {
        // An index that has not been played is ignored.
        Integer streamId = mStreamIdMap.get(index);
        if (streamId != null)
            mSoundPool.stop(streamId);
    }

    /**
     * After cleanup the pool is null, so initSounds must run again before any further sound call.
     */
    public static void cleanup() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }

        if (mSoundPoolMap != null)
            mSoundPoolMap.clear();

        if (mAudioManager != null)
            mAudioManager.unloadSoundEffects();

        _instance = null;
    }

    /**
     * Vibration does not use the sound pool; it needs only the context passed in.
     */
    public static void playVibator(Context theContext, long milliseconds) {
        Vibrator vibrator=(Vibrator) theContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }
}
