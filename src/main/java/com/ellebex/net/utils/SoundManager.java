/*
 * Loads four short sound clips once into static MediaPlayers and plays them only when the ringer
 * is in normal mode, so silent and vibrate modes mute them. initSoundManager must run before any
 * play method, because every play method reads the AudioManager it stores.
 */
package com.ellebex.net.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.ellebex.net.R;

/**
 * This class is used to initiate and manage application sound
 */

public final class SoundManager 
{
	static MediaPlayer callPutButtonSound;
	static MediaPlayer winSound;
	static MediaPlayer lossSound;
	static MediaPlayer clickSound;
	static AudioManager am;
	public static boolean isInitiated = false;
	
	public static void initSoundManager( Context context)
	{
		// Guarded by isInitiated, which releaseResources leaves set. After a release this does
		// nothing, and the play methods find null players and stay silent.
		if(!isInitiated)
		{
			// MediaPlayer.create returns null when a clip cannot be prepared, which is why each
			// play method checks its player for null.
			callPutButtonSound = MediaPlayer.create(context, R.raw.call_put_sound);
			clickSound = MediaPlayer.create(context, R.raw.click_sound);
			lossSound = MediaPlayer.create(context, R.raw.loss_sound);
			winSound = MediaPlayer.create(context, R.raw.win_sound);
			am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			isInitiated = true;
		}
	}
	
	public static void playCallPutSound()
	{
		// Plays only in normal ringer mode.
		if( am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && callPutButtonSound != null)
		{
			callPutButtonSound.start();
		}
		
	}
	public static void playClickSound()
	{
		if( am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && clickSound != null)
		{
			clickSound.start();
		}
	}
	
	public static void playLostSound()
	{
		if( am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && lossSound != null)
		{
			lossSound.start();
		}
		
	}
	
	public static void playWonSound()
	{
		if( am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && winSound != null)
		{
			winSound.start();
		}
		
	}
	
	
	/**
	 * Releases each player and sets it to null; the AudioManager reference is kept.
	 */
	public static void releaseResources()
	{
		if(callPutButtonSound != null)
		{
			callPutButtonSound.release();
		}
		callPutButtonSound = null;
		
		if(clickSound != null)
		{
			clickSound.release();
		}
		clickSound = null;
		
		if(lossSound != null)
		{
			lossSound.release();
		}
		lossSound = null;
		
		if(winSound != null)
		{
			winSound.release();
		}
		winSound = null;
		
	}
	

}
