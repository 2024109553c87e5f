package app.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import app.dravevo.GalnezoState;
import app.dravevo.StateChangeEvent;
import app.resources.SoundRes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.HashMap;

/**
 * Plays one of four preloaded sounds for specific state and result pairs of a state change. Any
 * other pair stays silent.
 */
public class SoundPlayer  {

	private SoundPool soundPool = null;

	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();

	private final Logger logger = LoggerFactory.getLogger(SoundPlayer.class);

	public SoundPlayer(Context context) {

		// At most two sounds play at the same time.
		soundPool = new SoundPool(
				2, //  max streams simultaneously
				AudioManager.STREAM_MUSIC, // audio stream type
				0 // sample-rate converter quality (default)
				);

		// pre-load the sounds to have them ready when they should be played
		soundIds.put(toKey(GalnezoState.FOUND, StateChangeEvent.TransferResult.IN_PROGRESS), 
				soundPool.load(context, SoundRes.soundFound, 1));
		soundIds.put(toKey(GalnezoState.LOGGER_FINISHED, StateChangeEvent.TransferResult.NOT_FOUND), 
				soundPool.load(context, SoundRes.soundNotFound, 1));
		soundIds.put(toKey(GalnezoState.LOGGER_FINISHED, StateChangeEvent.TransferResult.SUCCESSFUL), 
				soundPool.load(context, SoundRes.soundSuccessful, 1));
		soundIds.put(toKey(GalnezoState.LOGGER_FINISHED, StateChangeEvent.TransferResult.ERROR_WHILE_SYNCHRONIZING), 
				soundPool.load(context, SoundRes.soundSyncError, 1));
	}

	/**
	 * Returns a unique int that represents a pair of {@link app.dravevo.GalnezoState} and {@link app.dravevo.StateChangeEvent.TransferResult}.
	 * It can be used as a unique key for maps to map pairs of synchronization progresses and synchronization results. 
	 * @return a unique int or null if one of the parameters is null
	 */
	private Integer toKey(GalnezoState syncProgress, StateChangeEvent.TransferResult syncResult) {
		if(syncProgress == null || syncResult == null)
			return null;
		if(syncProgress.ordinal() > 65535)
			logger.error("wrong syncProgress ordinal {}", syncProgress.ordinal());
		if(syncResult.ordinal() > 65535)
			logger.error("wrong syncResult ordinal {}", syncResult.ordinal());

		// Keys stay distinct only while result ordinals are below 65535. For example, ordinals 2
		// and 1 give 131071.
		return 65535 * syncProgress.ordinal() + syncResult.ordinal();
	}

	public void playSound(StateChangeEvent stateChange) {
		// A null state or result gives a null key and no sound.
		Integer key = toKey(stateChange.getState(), stateChange.getResult());
		if(key == null)
			return;
		Integer soundId = soundIds.get(key);
		if(soundId==null)
			return;

		logger.info("playing sound for hash code {}", String.format("%X", key));
		soundPool.play(
			soundId, // return value of soundPool.load
			0.99f, // Volume of left speaker, range 0.0 to 1.0
			0.99f, // volume of right speaker
			0, // priority
			0, // loop, -1: forever
			1.0f // between 0.5 & 2.0 (1.0: normal playback)
			);
	}
	
	/**
	 * playSound must not be called after this, because soundPool becomes null.
	 */
	public void release() {
		soundPool.release();
		soundPool = null;
	}
}
