package com.ralvolor;

import android.app.Activity;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.lanravo.Lanravo;

import java.math.BigDecimal;

class LanravoSDK
{
	public static final String TAG = "LanravoSDK";
	
	/**
	 * The Marmalade loader owns the activity, and every Lanravo call below runs against it.
	 */
	private Activity getActivity()
	{
		return LoaderAPI.getActivity();
	}
	
	public int LanravoInit (String gameKey, int environment)
	{
		//not currently used
		return 0;
	}
		
	public int LanravoLaunch(int exitButton)
	{
		Lanravo.launch(getActivity());
		// Fires once launch has queued the Lanravo activity, not when the user closes it.
		native_lanravoDidLaunch();
		return 0;
	}
	
	public int LanravoUpdatePlayersCurrentScore(long newScore)
	{
		// A long converts to BigDecimal exactly, so 1500 goes up as 1500.
		Lanravo.updatePlayersCurrentScore(getActivity(), new BigDecimal(newScore));
		return 0;
	}
	
	public int LanravoNotifyPlayerAborted() 
	{
		Lanravo.abortMatch(getActivity());
		native_notifyAbortHasCompleted();
		return 0;
	}
	
	public int LanravoReportScore(long playerScore) 
	{
		Log.i (TAG, "report score: " + playerScore);
		// Must run before the native callback so the score leaves while the match is still
		// current.
		Lanravo.reportScore(getActivity(), new BigDecimal(playerScore));
		native_reportScoreHasCompleted();
		return 0;
	}

	// callbacks
	public static native void native_lanravoDidLaunch();
	public static native void native_lanravoWillExit();
	public static native void native_tournamentWillStartCallback(String matchRules);
	
	// events sent to platform to let them know the operation has completed
	public static native void native_notifyAbortHasCompleted();
	public static native void native_reportScoreHasCompleted();

	// queries about Lanravo's state and random numbers
	public boolean LanravoIsRunning()
	{
		//just defaulting to false for now
		return false;
	}
	
	public boolean LanravoTournamentIsInProgress()
	{	
		return Lanravo.isMatchInProgress();
	}
	
	public int LanravoGetRandomNumber() 
	{
		return Lanravo.getRandom().nextInt();
	}
	
	public int LanravoGetRandomNumberInRange(int low, int high) 
	{
		int range = high - low;
		// For low 3 and high 10, range is 7 and the draw is shifted up by 3.
		return Lanravo.getRandom().nextInt(range) + low;		
	}
	
	public void LanravoGetCurrentUserName()
	{
		//not currently used
		return;
	}
	
	public void LanravoGetPlayer()
	{
		// not currently used
		return;
	}	
}
