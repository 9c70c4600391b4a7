package com.ralvolor;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.lanravo.Lanravo;

import java.util.Map;

import org.json.JSONObject;

public class LanravoGameActivity extends Activity 
{
	public static final String TAG = "LanravoGameActivity";
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);

        Log.i (TAG, "game activity created");
        // Requires a current match; with none set this call fails before the native side is told
        // anything.
        Map<String, String> ruleMap = Lanravo.getMatchRules();
        
        // Keys and values are already strings, so the JSON is flat, e.g. {"time":"60"}.
        JSONObject matchRulesJSON = new JSONObject(ruleMap);
        String matchRules = matchRulesJSON.toString();
        Log.i (TAG, "match rules: " + matchRules);
        
        // call back into native code to let it know the tournament is about to start
        LanravoSDK.native_tournamentWillStartCallback(matchRules);
        
        // Closes straight away so the game's own activity comes back to the front.
        finish();
    }
}
