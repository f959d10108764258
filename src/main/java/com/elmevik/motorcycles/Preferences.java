/*
 * Holds the wallpaper's settings as public static fields with their defaults, and hosts a
 * preference activity whose headers come from an XML resource. A static map ties each nested
 * fragment's class name to its XML resource. onCreate registers those names with the base class,
 * and each fragment then looks up its own XML by its runtime class name. Three of the fragments
 * also pass About's upgrade flags to unlock-related calls.
 */
package com.elmevik.motorcycles;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.elmevik.lwplib.preferences.BasePreferenceFragment;
import com.elmevik.lwplib.preferences.BasePreferences;
import com.elmevik.lwplib.preferences.Prefs;

import java.util.HashMap;
import java.util.List;

public class Preferences extends BasePreferences
{
	/**
	 * Only delegates to Prefs.init with the given context; the static fields below keep their
	 * initial values until other code assigns them.
	 */
	public static void init(Context context)
	{
		Prefs.init(context);
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Preferences
	///////////////////////////////////////////////////////////////////////////
	//screen
	public static boolean mPrefMoveSensitive = true;	
	public static int mPrefHorizonNo = 3;
	public static int mPrefAirportNo = 0;
	public static int mPrefBGNo = 0;
	public static int mPrefBGCycle = 0;
	public static boolean mPrefBGDynamic = false;
		
	//flags
	public static boolean[] mPrefBg = new boolean[5];
	/**
	 * This array and mPrefBg each hold five flags, all false at start, since Java zero-fills new
	 * boolean arrays.
	 */
	public static boolean[] mPrefBike = new boolean[5];
	
	//other
	public static float mPrefGroundHeightPortrait = 0f;
	public static float mPrefGroundHeightHorizontal = 0f;	
	
	public static float mPrefSpeed = 1.0f;
	public static float mPrefSize = 1.0f;
	
	public static boolean mPrefHeli = true;
	public static float mPrefHeliSpeed = 1.0f;
	public static float mPrefHeliSize = 1.0f;
	
	public static boolean mPrefZoomIn = true;
	public static boolean mPrefZoomInShake = true;
	public static float mPrefZoomInFreq = 0.8f;
	
	public static boolean mPrefBlur = true;
	public static boolean mPrefFlare = true;
	
	public static boolean mPrefPaceCar = true;
	public static float mPrefPaceCarFreq = 0.25f;
	
	//debug
	public static boolean mPrefDebug = false;
			
	/////////////////////////////////////////////////////////////
	// Preferences "glue"
	/////////////////////////////////////////////////////////////
	
	
    public static HashMap<String, Integer> preferencesClasses = new HashMap<String, Integer>();
    /**
     * Keys are binary class names, so the bikes fragment is stored under
     * com.elmevik.motorcycles.Preferences$PreferencesBikes; a fragment with no entry here gets
     * null from its lookup.
     */
    static
	{
		preferencesClasses.put(PreferencesBikes.class.getName(), R.xml.preferences_bikes);
		preferencesClasses.put(PreferencesPaceCar.class.getName(), R.xml.preferences_pace_car);
		preferencesClasses.put(PreferencesHeli.class.getName(), R.xml.preferences_heli);
		preferencesClasses.put(PreferencesBG.class.getName(), R.xml.preferences_bg);
		preferencesClasses.put(PreferencesGeneral.class.getName(), R.xml.preferences_general);
	}
    
    
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
    	// Every mapped fragment name is registered before super.onCreate runs, so the names are in
    	// place before the base class's own setup; a new fragment needs a map entry to be
    	// registered.
    	for (String str : preferencesClasses.keySet()) 
    	{ 
    		addToValidFragmentNames(str); 
    	}
		
		super.onCreate(savedInstanceState);	
	}
        
    @Override
	public void onBuildHeaders(List<PreferenceActivity.Header> target)
    {
        loadHeadersFromResource(R.xml.preferences_headers, target);
    }

	  
    public static class PreferencesBikes extends BasePreferenceFragment
    {
    	@Override
        public void onCreate(Bundle savedInstanceState)
    	{
    		super.onCreate(savedInstanceState);
    		//categories
    		addUnlockHeader(About.mIsUpgrade);
    		
    		// getClass().getName() gives this fragment's binary name, which selects
    		// R.xml.preferences_bikes; a subclass would have a different name and find no entry.
    		addPreferencesFromResource(preferencesClasses.get(getClass().getName()));
   		
    		//lock / unlock
    		unlockSkuKey(About.mIsUpgrade, R.string.PREF_DUCATI_1199);
    		// The Suzuki entry depends on either the upgrade flag or the share flag, while the
    		// other three bikes depend on mIsUpgrade alone.
    		unlockSkuKey(
    				About.mIsUpgrade || About.mIsUpgradeViaShare, 
    				R.string.PREF_SUZUKI_GSX1300R);
    		unlockSkuKey(About.mIsUpgrade, R.string.PREF_KAWASAKI_ZZR1400);
    		unlockSkuKey(About.mIsUpgrade, R.string.PREF_HONDA_CBR600RR);
    	}    	       
    }
    
    public static class PreferencesPaceCar extends BasePreferenceFragment
    {
    	@Override
        public void onCreate(Bundle savedInstanceState)
    	{
    		super.onCreate(savedInstanceState);
    		//categories
    		addUnlockHeader(About.mIsUpgrade);
    		
    		addPreferencesFromResource(preferencesClasses.get(getClass().getName()));
   		
    		//lock / unlock
    		unlockSkuKey(About.mIsUpgrade, R.string.PREF_CATEGORY_PACE_CAR);
    	}    	       
    }
    
    public static class PreferencesHeli extends BasePreferenceFragment
    {
    	@Override
        public void onCreate(Bundle savedInstanceState){
    		super.onCreate(savedInstanceState);
    		// Like PreferencesGeneral, this fragment makes no header, lock or unlock calls and
    		// only loads the XML found in the map.
    		addPreferencesFromResource(
    				preferencesClasses.get(getClass().getName()));
    	}    	       
    }
    
    public static class PreferencesBG extends BasePreferenceFragment
    {
    	@Override
        public void onCreate(Bundle savedInstanceState)
    	{
    		super.onCreate(savedInstanceState);
    		
    		addUnlockHeader(About.mIsUpgrade);
    		addPreferencesFromResource(preferencesClasses.get(getClass().getName()));
    		unlockSkuKey(About.mIsUpgrade, R.string.PREF_CATEGORY_SKY);
    		// The hint key goes to lockSkuKey with no condition, unlike the sky category above,
    		// whose call depends on mIsUpgrade.
    		lockSkuKey(R.string.PREF_BG_HINT);
    	}    	       
    }
    
    public static class PreferencesGeneral extends BasePreferenceFragment
    {
    	@Override
        public void onCreate(Bundle savedInstanceState){
    		super.onCreate(savedInstanceState);
    		// Uses the same name-keyed lookup as the other fragments, here selecting
    		// R.xml.preferences_general.
    		addPreferencesFromResource(
    				preferencesClasses.get(getClass().getName()));
    	}    	       
    }
}
