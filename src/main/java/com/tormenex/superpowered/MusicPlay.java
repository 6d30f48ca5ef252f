/*
 * Bridges a Unity activity class to a native audio engine from the SuperpoweredPlay library.
 * Static entry points forward to private native methods on one shared instance and return a fixed
 * tag string naming the call. SetContext must run first: it creates that instance, stores the
 * context, starts native audio output and configures temp storage. A static callback relays
 * integer playback event ids to a Unity object.
 */
package com.tormenex.superpowered;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MusicPlay extends UnityPlayerActivity {
	/**
	 * Set by SetContext and used for the audio service, the cache directory and MediaPlayer
	 * creation.
	 */
	public Context context;
	/**
	 * Created lazily by SetContext with a plain constructor, not through the activity lifecycle;
	 * every other static entry point dereferences it, so SetContext has to be called before them.
	 */
	public static MusicPlay instance;

	public static String SetContext(Context cont) {
		if(instance == null) instance = new MusicPlay();
		instance.context = cont;
		
        String samplerateString = null, buffersizeString = null;
        // Output properties are only read from API 17; on older devices, or when a property comes
        // back null, the defaults 44100 Hz and 512 frames are used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            AudioManager audioManager = (AudioManager) instance.context.getSystemService(Context.AUDIO_SERVICE);
            samplerateString = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            buffersizeString = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        }
        if (samplerateString == null) samplerateString = "44100";
        if (buffersizeString == null) buffersizeString = "512";
        // Native audio output is started before the temp folder and download strategy are passed
        // in.
        instance.StartAudio(Integer.parseInt(samplerateString), Integer.parseInt(buffersizeString));
        
        instance.SetTempFolder(instance.context.getCacheDir().getAbsolutePath());
        
        instance.SetDownloadStrategy(0);
		return "SetContext";
	}
	
	public static String onSuperpoweredPlaySFX(String url){
        instance.OpenSFX(url);
        return "PlaySFX";
    }
    private native void OpenSFX(String path);
	
	
	/**
	 * Starts empty and is overwritten on each load so onSuperpoweredGetCurrentLength can measure
	 * the most recently requested track.
	 */
	private String lastMusicPath = "";
	public static String onSuperpoweredLoadMusic(String path, boolean isplayafterload, boolean isloop) {
		Log.v("Inwave", "Path = " + path);
		instance.lastMusicPath = path;
		// Any path containing the substring "http" goes to OpenHLS, so both http and https
		// addresses stream; everything else goes to Open.
		if (path.contains("http")) {
			instance.OpenHLS(path, isplayafterload, isloop);
		} else {
			instance.Open(path, isplayafterload, isloop);
		}
		return "PlayMusic";
	}

	/**
	 * Measures duration in milliseconds with a short-lived MediaPlayer that is released at once,
	 * independent of the native player's state.
	 */
	public static int onSuperpoweredGetLength(String path) {
	    MediaPlayer mp = MediaPlayer.create(instance.context, Uri.parse(path));
	    int duration = mp.getDuration();
	    mp.release();
	    return duration;  
	}
	
	public static int onSuperpoweredGetCurrentLength() {
	    MediaPlayer mp = MediaPlayer.create(instance.context, Uri.parse(instance.lastMusicPath));
	    int duration = mp.getDuration();
	    mp.release();
	    return duration;  
	}
	
	private native void Open(String path, boolean isplayafterload, boolean isloop);  
	private native void OpenHLS(String path, boolean isplayafterload, boolean isloop); 
	  
    private native void SetTempFolder(String path);
    private native void SetDownloadStrategy(int value);
	
    public static String onSuperpoweredDestroy(){
        instance.Cleanup();
        return "onDestroy";
    }
    private native void Cleanup();
	
    public static String onSuperpoweredPlay(){
        instance.Play();
        return "onPlay";
    }
    private native void Play();
	
	public static String onSuperpoweredPause(){
        instance.Pause();
        return "onPause";
    }
    private native void Pause();
	
	public static String onSuperpoweredPlayPause(){
        instance.PlayPause();
        return "onPlayPause";
    }
    private native void PlayPause();
	
	/**
	 * The float argument is widened to double for the native call.
	 */
	public static String onSuperpoweredSetSpeed(float value){
        instance.SetSpeed(value);
        return "onSetSpeed";
    }
    private native void SetSpeed(double value);
	
	public static String onSuperpoweredSetVolume(float value){
        instance.SetVolume(value);
        return "onSetVolume";
    }
    private native void SetVolume(float value);
	
	/**
	 * The position in milliseconds is widened from float to double; the two flags are passed
	 * through unchanged.
	 */
	public static String onSuperpoweredSetPosition(float ms, boolean isresetplay, boolean isdelayexcute){
        instance.SetPosition(ms, isresetplay, isdelayexcute);
        return "onSetPosition";
    }
    private native void SetPosition(double ms, boolean isresetplay, boolean isdelayexcute);

    private native void Seek(float position);
	
	public static float onSuperpoweredGetPosition() {
		return instance.GetPosition();
	}
    private native float GetPosition();

	
	public static int onSuperpoweredLoadMusicResult(){
        return instance.LoadMusicResult();
    }
    private native int LoadMusicResult();
	
	public static boolean onSuperpoweredIsPlaying(){
        return instance.IsPlaying();
    }
    private native boolean IsPlaying();

    /**
     * Ids 0, 1 and 2 only add a log line; every id, unknown ones included, is sent as a decimal
     * string to the onLoadMusicCallBack method of the Unity object SuperpoweredSDK, so 2 arrives
     * as "2".
     */
    public static void onSuperpoweredPlayCallBack(int eventid){
    	switch (eventid) {
			case 0:
				Log.v("Inwave", "onPlayCallBack => can play");
				break;
			case 1:
				Log.v("Inwave", "onPlayCallBack => load error");
				break;
			case 2:
				Log.v("Inwave", "onPlayCallBack => end play");
				break;
		} 
    	
    	UnityPlayer.UnitySendMessage("SuperpoweredSDK", "onLoadMusicCallBack", String.valueOf(eventid));
    }
    
    public static String onSuperpoweredBackground(){
        instance.onBackground();
        return "onSuperpoweredBackground";
    }
    private native void onBackground();
	
    public static String onSuperpoweredForeground(){
        instance.onForeground();
        return "onSuperpoweredForeground";
    }
    private native void onForeground();
     
    
	private native void StartAudio(int samplerate, int buffersize);

	/**
	 * Loading the library when the class initializes binds the native methods before SetContext
	 * can call StartAudio.
	 */
	static
    {
      System.loadLibrary("SuperpoweredPlay");
    }
}
