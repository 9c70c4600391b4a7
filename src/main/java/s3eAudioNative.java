/*
 * Plays short sounds and music tracks from the app's packaged assets through Android MediaPlayer,
 * with one live player per registered id. Adding a file only stores an asset path under a new id.
 * Playing opens that asset, builds a fresh player, records the loop count and volume in per-id
 * arrays, and prepares it asynchronously so playback starts from the prepared callback. The
 * completion callback finds the id by player identity, then either replays the track or releases
 * and unregisters it. Stop, pause and remove release the player and drop it from the map, and
 * music also keeps a per-id resume position.
 */
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import com.ideaworks3d.marmalade.LoaderAPI;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Sound and music keep parallel state: a map from id to asset path, a map from id to live player,
 * and per-id arrays covering only ids below SOUND_MAX or MUSIC_MAX. Ids past those limits still
 * get a player but no loop, volume or playing-flag tracking.
 */
class s3eAudioNative
{
	private static final boolean gIsDebug = false;

	private static final int SOUND_MAX = 128;
	private static final int MUSIC_MAX = 16;

	private Map<Integer, String> gSoundFileName = null;
	private Map<Integer, MediaPlayer> gSoundPlayer = null;
	/**
	 * Last id handed out by addSoundFile; each call increments it, so ids are never reused even
	 * after removal.
	 */
	private int gSoundPlayerKey;
	/**
	 * Remaining replays per id; -1 means endless playback through setLooping instead of the
	 * completion callback.
	 */
	private int[] gSoundLoop;
	/**
	 * Per-id volume as a 0..1 fraction of the 0..255 scale used by callers.
	 */
	private float[] gSoundVolume;
	private boolean[] gIsSoundPlaying;
	private boolean gIsSoundMuted;
	/**
	 * Master volume on the 0..255 scale; play requests are ignored while it is 0.
	 */
	private int gSoundVolumeAll;

	private Map<Integer, String> gMusicFileName = null;
	private Map<Integer, MediaPlayer> gMusicPlayer = null;
	private int gMusicPlayerKey;
	private int[] gMusicLoop;
	private float[] gMusicVolume;
	private boolean[] gIsMusicPlaying;
	private boolean gIsMusicMuted;
	private int gMusicVolumeAll;
	/**
	 * Playback position saved by pauseMusic and sought to when the track is next prepared; stop
	 * resets it to 0.
	 */
	private int[] gMusicPosition;

	s3eAudioNative()
	{
		// sound
		gSoundFileName = new HashMap<Integer, String>();
		gSoundPlayer = new HashMap<Integer, MediaPlayer>();
		// Starts at -1 so the first added file gets id 0.
		gSoundPlayerKey = -1;
		gSoundLoop = new int[SOUND_MAX];
		gSoundVolume = new float[SOUND_MAX];
		gIsSoundPlaying = new boolean[SOUND_MAX];
		gIsSoundMuted = false;
		gSoundVolumeAll = 255;

		for (int i = 0; i <SOUND_MAX ; i++)
		{
			gSoundLoop[i] = 0;
			gSoundVolume[i] = 1.0F;
			gIsSoundPlaying[i] = false;
		}

		// music
		gMusicFileName = new HashMap<Integer, String>();
		gMusicPlayer = new HashMap<Integer, MediaPlayer>();
		gMusicPlayerKey = -1;
		gMusicLoop = new int[MUSIC_MAX];
		gMusicVolume = new float[MUSIC_MAX];
		gIsMusicPlaying = new boolean[MUSIC_MAX];
		gIsMusicMuted = false;
		gMusicVolumeAll = 255;
		gMusicPosition = new int[MUSIC_MAX];

		for (int i = 0; i <MUSIC_MAX ; i++)
		{
			gMusicLoop[i] = 0;
			gMusicVolume[i] = 1.0F;
			gIsMusicPlaying[i] = false;
			gMusicPosition[i] = 0;
		}
	}

	/**
	 * Receives the error title and message from every catch block; the body is empty, so these
	 * errors produce no output.
	 */
	private void setAlertDialog(String title, String message)
	{
	}

	// sound
	// --------------------------------------------------------------------------------
	private int getSoundPlayerKey(MediaPlayer player)
	{
		// Reverse lookup by reference identity over the live players; returns -1 once the player
		// has been removed by stop, pause or remove.
		int key = -1;
		Iterator<Integer> iterator = gSoundPlayer.keySet().iterator();
		while(iterator.hasNext())
		{
			Integer key_now = iterator.next();
			MediaPlayer value = gSoundPlayer.get(key_now);
			if (value != null)
			{
				if (value == player)
				{
					key = key_now.intValue();
					break;
				}
			}
		}
		return key;
	}

	public void s3eAudioNative_checkAudioSession()
	{
	}

	public boolean s3eAudioNative_isAudioSession()
	{
		return false;
	}

	public void s3eAudioNative_setSoundMutedAll(boolean mute)
	{
		gIsSoundMuted = mute;
	}

	public boolean s3eAudioNative_getSoundMutedAll()
	{
		return gIsSoundMuted;
	}

	public void s3eAudioNative_setSoundVolume(int sound, int volume)
	{
		// Clamps to 0..255 before scaling, e.g. 300 becomes 255, giving 1.0F, and -5 becomes 0.
		if (volume < 0)
		{
			volume = 0;
		}
		else if (volume > 255)
		{
			volume = 255;
		}

		if (sound >= 0 && sound < SOUND_MAX)
		{
			gSoundVolume[sound] = volume / 255.0F;
		}
		// The live player is updated even for ids outside the array range, whose volume is then
		// not remembered for the next play.
		MediaPlayer player = gSoundPlayer.get(sound);
		if (player != null)
		{
			player.setVolume(volume / 255.0F, volume / 255.0F);
		}
	}

	public void s3eAudioNative_setSoundVolumeAll(int volume)
	{
		if (volume < 0)
		{
			volume = 0;
		}
		else if (volume > 255)
		{
			volume = 255;
		}
		// Every live player's per-id volume is overwritten with the master value rather than
		// scaled by it.
		gSoundVolumeAll = volume;

		Iterator<Integer> iterator = gSoundPlayer.keySet().iterator();
		while(iterator.hasNext())
		{
			Integer key = iterator.next();
			// Only setVolume is called on each player, so the map is not modified during
			// iteration.
			s3eAudioNative_setSoundVolume(key, volume);
		}
	}

	public int s3eAudioNative_getSoundVolume(int sound)
	{
		int volume = -1;
		if (sound >=0 && sound < SOUND_MAX)
		{
			// Ids outside the array give -1; an id never set gives 255 from the default 1.0F.
			volume = (int)(gSoundVolume[sound] * 255.0F);
		}
		return volume;
	}

	public int s3eAudioNative_getSoundVolumeAll()
	{
		return gSoundVolumeAll;
	}

	/**
	 * Joins the two strings with no separator, e.g. "sfx/" and "hit.ogg" become "sfx/hit.ogg";
	 * adding the same path twice gives two ids.
	 */
	public int s3eAudioNative_addSoundFile(String sound, String file)
	{
		int key = -1;
		try
		{
			gSoundPlayerKey++;
			StringBuilder fullpath = new StringBuilder();
			if (sound != null)
			{
				fullpath.append(sound);
			}
			if (file != null)
			{
				fullpath.append(file);
			}
			gSoundFileName.put(gSoundPlayerKey, fullpath.toString());
			key = gSoundPlayerKey;
		}
		catch (Throwable e)
		{
			setAlertDialog("addSoundFile error", e.getLocalizedMessage());
		}
		return key;
	}

	public int s3eAudioNative_addSoundURL(String url)
	{
		return -1;
	}

	public int s3eAudioNative_addSoundData(int data, int length)
	{
		return -1;
	}

	/**
	 * Forgets the path too, so later play calls for this id do nothing until a file is added
	 * again.
	 */
	public void s3eAudioNative_removeSound(int sound)
	{
		MediaPlayer player = gSoundPlayer.get(sound);
		if (player != null)
		{
			player.release();
		}
		gSoundFileName.remove(sound);
		gSoundPlayer.remove(sound);
	}

	public void s3eAudioNative_removeSoundAll()
	{
		// Players are released inside the loop but removed only by the clear afterwards, so the
		// iterator is not disturbed.
		Iterator<Integer> iterator = gSoundPlayer.keySet().iterator();
		while(iterator.hasNext())
		{
			Integer key = iterator.next();
			MediaPlayer player = gSoundPlayer.get(key);
			if (player != null)
			{
				player.release();
			}
		}
		gSoundFileName.clear();
		gSoundPlayer.clear();
	}

	public void s3eAudioNative_playSound(int sound)
	{
		s3eAudioNative_playSoundLooped(sound, 0);
	}

	/**
	 * A loop of 0 plays once, n greater than 0 plays n+1 times through the completion callback,
	 * and -1 loops endlessly.
	 */
	public void s3eAudioNative_playSoundLooped(int sound, int loop)
	{
		try {
			// While muted or at master volume 0, no player is created, and unmuting later does not
			// start the request.
			if (!gIsSoundMuted && gSoundVolumeAll > 0)
			{
				String name = gSoundFileName.get(sound);
				if (name != null)
				{
					// An id already playing is released and rebuilt, so playing it again restarts
					// from the beginning.
					MediaPlayer player = gSoundPlayer.get(sound);
					if (player != null)
					{
						player.release();
						gSoundPlayer.remove(sound);
					}

					AssetManager as = LoaderAPI.getActivity().getAssets();
					// Exceptions from openFd or setDataSource end in the catch below, leaving no
					// player registered for this id.
					AssetFileDescriptor afd = as.openFd(name);
					player = new MediaPlayer();
					player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					// The player keeps its own reference to the data, so the descriptor is closed
					// as soon as setDataSource returns.
					afd.close();

					// Start waits for prepareAsync to finish, so the first sound is heard only
					// after this callback runs.
					player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
						{
							public void onPrepared(MediaPlayer mediaPlayer)
							{
								mediaPlayer.start();
							}
						});

					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
						{
							public void onCompletion(MediaPlayer mediaPlayer)
							{
								// The listener is not bound to an id, so it looks the id up; a
								// player already stopped gives -1 and nothing happens.
								int key = getSoundPlayerKey(mediaPlayer);
								if (key >= 0 && key < SOUND_MAX)
								{
									// With loop 2: the first completion leaves 1 and replays, the
									// second leaves 0 and replays, and the third releases the
									// player, giving three plays in all.
									if (gSoundLoop[key] > 0)
									{
										gSoundLoop[key]--;
										mediaPlayer.seekTo(0);
										mediaPlayer.start();
									}
									else if (gSoundLoop[key] == 0)
									{
										gIsSoundPlaying[key] = false;
										mediaPlayer.release();
										gSoundPlayer.remove(key);
									}
								}
							}
						});

					// Loop count and volume are stored before prepare starts, so both callbacks
					// see them.
					if (sound >= 0 && sound < SOUND_MAX)
					{
						gSoundLoop[sound] = loop;
						player.setVolume(gSoundVolume[sound], gSoundVolume[sound]);
						gIsSoundPlaying[sound] = true;
					}

					if (loop == -1)
					{
						player.setLooping(true);
					}
					// Registered before prepareAsync so the identity lookups in the callbacks can
					// find this player.
					gSoundPlayer.put(sound, player);
					player.prepareAsync();
				}
			}
		}
		catch (Throwable e)
		{
			setAlertDialog("playSound error", e.getLocalizedMessage());
		}
	}

	public void s3eAudioNative_stopSound(int sound)
	{
		// The playing flag is left set, but isSoundPlaying also requires a live player, so it
		// reports false afterwards.
		MediaPlayer player = gSoundPlayer.get(sound);
		if (player != null)
		{
			player.release();
		}
		gSoundPlayer.remove(sound);
	}

	public void s3eAudioNative_stopSoundAll()
	{
		Iterator<Integer> iterator = gSoundPlayer.keySet().iterator();
		while(iterator.hasNext())
		{
			Integer key = iterator.next();
			MediaPlayer player = gSoundPlayer.get(key);
			if (player != null)
			{
				player.release();
			}
		}
		gSoundPlayer.clear();
	}

	/**
	 * True from the play call onward, even before async preparation has finished.
	 */
	public boolean s3eAudioNative_isSoundPlaying(int sound)
	{
		boolean isPlaying = false;
		MediaPlayer player = gSoundPlayer.get(sound);
		if (player != null && sound >= 0 && sound < SOUND_MAX)
		{
			isPlaying = gIsSoundPlaying[sound];
		}
		return isPlaying;
	}

	// music
	// --------------------------------------------------------------------------------
	private int getMusicPlayerKey(MediaPlayer player)
	{
		int key = -1;
		Iterator<Integer> iterator = gMusicPlayer.keySet().iterator();
		while(iterator.hasNext())
		{
			Integer key_now = iterator.next();
			MediaPlayer value = gMusicPlayer.get(key_now);
			if (value != null)
			{
				if (value == player)
				{
					key = key_now.intValue();
					break;
				}
			}
		}
		return key;
	}

	public void s3eAudioNative_setMusicMutedAll(boolean mute)
	{
		gIsMusicMuted = mute;
	}

	public boolean s3eAudioNative_getMusicMutedAll()
	{
		return gIsMusicMuted;
	}

	public void s3eAudioNative_setMusicVolume(int music, int volume)
	{
		if (volume < 0)
		{
			volume = 0;
		}
		else if (volume > 255)
		{
			volume = 255;
		}

		if (music >= 0 && music < MUSIC_MAX)
		{
			// Same clamping and scaling as the sound volume, e.g. 51 stores 0.2F.
			gMusicVolume[music] = volume / 255.0F;
		}
		MediaPlayer player = gMusicPlayer.get(music);
		if (player != null)
		{
			player.setVolume(volume / 255.0F, volume / 255.0F);
		}
	}

	public void s3eAudioNative_setMusicVolumeAll(int volume)
	{
		if (volume < 0)
		{
			volume = 0;
		}
		else if (volume > 255)
		{
			volume = 255;
		}
		// As for sounds, each live track's per-id volume is replaced by this value.
		gMusicVolumeAll = volume;

		Iterator<Integer> iterator = gMusicPlayer.keySet().iterator();
		while(iterator.hasNext())
		{
			Integer key = iterator.next();
			s3eAudioNative_setMusicVolume(key, volume);
		}
	}

	public int s3eAudioNative_getMusicVolume(int music)
	{
		int volume = -1;
		if (music >=0 && music < MUSIC_MAX)
		{
			volume = (int)(gMusicVolume[music] * 255.0F);
		}
		return volume;
	}

	public int s3eAudioNative_getMusicVolumeAll()
	{
		return gMusicVolumeAll;
	}

	/**
	 * Music ids come from their own counter, so a sound and a music track can share the same
	 * number.
	 */
	public int s3eAudioNative_addMusicFile(String sound, String file)
	{
		int key = -1;
		try
		{
			gMusicPlayerKey++;
			StringBuilder fullpath = new StringBuilder();
			if (sound != null)
			{
				fullpath.append(sound);
			}
			if (file != null)
			{
				fullpath.append(file);
			}
			gMusicFileName.put(gMusicPlayerKey, fullpath.toString());
			key = gMusicPlayerKey;
		}
		catch (Throwable e)
		{
			setAlertDialog("addMusicFile error", e.getLocalizedMessage());
		}
		return key;
	}

	public int s3eAudioNative_addMusicURL(String url)
	{
		return -1;
	}

	public int s3eAudioNative_addMusicData(int data, int length)
	{
		return -1;
	}

	public void s3eAudioNative_removeMusic(int music)
	{
		MediaPlayer player = gMusicPlayer.get(music);
		if (player != null)
		{
			player.release();
		}
		// The saved position and loop count for this id stay in the arrays and apply to the next
		// file added under it.
		gMusicFileName.remove(music);
		gMusicPlayer.remove(music);
	}

	public void s3eAudioNative_removeMusicAll()
	{
		Iterator<Integer> iterator = gMusicPlayer.keySet().iterator();
		while(iterator.hasNext())
		{
			Integer key = iterator.next();
			MediaPlayer player = gMusicPlayer.get(key);
			if (player != null)
			{
				player.release();
			}
		}
		gMusicFileName.clear();
		gMusicPlayer.clear();
	}

	public void s3eAudioNative_playMusic(int music)
	{
		s3eAudioNative_playMusicLooped(music, 0);
	}

	public void s3eAudioNative_playMusicLooped(int music, int loop)
	{
		try {
			// Same gating and rebuild as sound playback; music differs only in seeking to the
			// saved position on prepare.
			if (!gIsMusicMuted && gMusicVolumeAll > 0)
			{
				String name = gMusicFileName.get(music);
				if (name != null)
				{
					MediaPlayer player = gMusicPlayer.get(music);
					if (player != null)
					{
						player.release();
						gMusicPlayer.remove(music);
					}

					AssetManager as = LoaderAPI.getActivity().getAssets();
					AssetFileDescriptor afd = as.openFd(name);
					player = new MediaPlayer();
					player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();

					player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
						{
							public void onPrepared(MediaPlayer mediaPlayer)
							{
								// resume from the position saved by pauseMusic
								int key = getMusicPlayerKey(mediaPlayer);
								// Position stays 0 unless pauseMusic stored one, so playMusic
								// after a pause also resumes mid-track instead of restarting.
								if (key >= 0 && key < MUSIC_MAX)
								{
									mediaPlayer.seekTo(gMusicPosition[key]);
								}
								mediaPlayer.start();
							}
						});

					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
						{
							public void onCompletion(MediaPlayer mediaPlayer)
							{
								int key = getMusicPlayerKey(mediaPlayer);
								if (key >= 0 && key < MUSIC_MAX)
								{
									// Replays seek to 0, not to the saved pause position.
									if (gMusicLoop[key] > 0)
									{
										gMusicLoop[key]--;
										mediaPlayer.seekTo(0);
										mediaPlayer.start();
									}
									else if (gMusicLoop[key] == 0)
									{
										gIsMusicPlaying[key] = false;
										mediaPlayer.release();
										gMusicPlayer.remove(key);
									}
								}
							}
						});

					if (music >= 0 && music < MUSIC_MAX)
					{
						gMusicLoop[music] = loop;
						player.setVolume(gMusicVolume[music], gMusicVolume[music]);
						gIsMusicPlaying[music] = true;
					}

					if (loop == -1)
					{
						player.setLooping(true);
					}
					gMusicPlayer.put(music, player);
					player.prepareAsync();
				}
			}
		}
		catch (Throwable e)
		{
			setAlertDialog("playMusic error", e.getLocalizedMessage());
		}
	}

	/**
	 * Rebuilds the player with the remaining loop count; the prepared callback then seeks to the
	 * position that pauseMusic saved.
	 */
	public void s3eAudioNative_resumeMusic(int music)
	{
		if (music >= 0 && music < MUSIC_MAX)
		{
			s3eAudioNative_playMusicLooped(music, gMusicLoop[music]);
		}
	}

	/**
	 * Pausing releases the player rather than pausing it, keeping only the position, so
	 * isMusicPlaying reports false until resume.
	 */
	public void s3eAudioNative_pauseMusic(int music)
	{
		MediaPlayer player = gMusicPlayer.get(music);
		if (player != null)
		{
			if (music >= 0 && music < MUSIC_MAX)
			{
				gMusicPosition[music] = player.getCurrentPosition();
			}
			player.release();
		}
		gMusicPlayer.remove(music);
	}

	/**
	 * The position resets only when a live player exists, so stopping an already paused track
	 * keeps its saved position.
	 */
	public void s3eAudioNative_stopMusic(int music)
	{
		MediaPlayer player = gMusicPlayer.get(music);
		if (player != null)
		{
			if (music >= 0 && music < MUSIC_MAX)
			{
				gMusicPosition[music] = 0;
			}
			player.release();
		}
		gMusicPlayer.remove(music);
	}

	public void s3eAudioNative_stopMusicAll()
	{
		Iterator<Integer> iterator = gMusicPlayer.keySet().iterator();
		while(iterator.hasNext())
		{
			Integer key = iterator.next();
			MediaPlayer player = gMusicPlayer.get(key);
			if (player != null)
			{
				// Positions are reset only for ids inside the array range; other ids are just
				// released.
				if (key >= 0 && key < MUSIC_MAX)
				{
					gMusicPosition[key] = 0;
				}
				player.release();
			}
		}
		gMusicPlayer.clear();
	}

	public boolean s3eAudioNative_isMusicPlaying(int music)
	{
		boolean isPlaying = false;
		MediaPlayer player = gMusicPlayer.get(music);
		// Requires both a live player and the flag, so paused or stopped tracks report false.
		if (player != null && music >= 0 && music < MUSIC_MAX)
		{
			isPlaying = gIsMusicPlaying[music];
		}
		return isPlaying;
	}
}
