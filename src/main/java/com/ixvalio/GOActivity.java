/*
 * Hosts the app's single Android activity, extending the Marmalade loader activity, and fans out
 * its lifecycle events to other code. Lifecycle callbacks first call the superclass, then forward
 * to Chartboost where they do, then notify each registered GOActivityListener in registration
 * order. Activity results are sent separately: a map keyed by request code picks one callback per
 * code. The static singleton field is assigned in onCreate so other code can reach the live
 * activity.
 */
package com.ixvalio;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

public class GOActivity extends LoaderActivity {

	/**
	 * Stays null until onCreate runs, so readers must not use it before the activity is created.
	 */
	public static GOActivity singleton = null;

	private final String TAG = "GOActivity";

	public interface GOActivityResult {
		void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	/**
	 * Holds at most one callback per request code, because registering the same code again
	 * replaces the previous callback.
	 */
	Map<Integer, GOActivityResult> goActivityResults = new HashMap<Integer, GOActivityResult>();

	public void registerGOActivity(int requestCode, GOActivityResult aResult) {
		goActivityResults.put(requestCode, aResult);
	}

    public void unregisterGOActivity(int requestCode) {
        goActivityResults.remove(requestCode);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The superclass handles the result first. A code with no registered callback is then
		// ignored. A callback stays in the map after it runs until unregisterGOActivity removes
		// it.
		GOActivityResult result = goActivityResults.get(requestCode);
		if (result != null) {
			result.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Created in the constructor so listeners can be registered before onCreate runs; only
	 * listeners present when onCreate runs receive its call.
	 */
	LinkedList mListeners;

	protected GOActivity()
	{
		Log.d(TAG, "GOActivity:GOActivity");
        mListeners = new LinkedList();
    }

	// Register listener
	public void RegisterListener(GOActivityListener aListener)
	{
		// The contains check keeps each listener in the list once, so a repeated registration
		// cannot make it receive every lifecycle call twice.
		if( mListeners.contains( aListener ) ) Log.d(TAG, "GOActivity:RegisterListener Listener already in list" );
		else mListeners.add( aListener );
	}

	// Unregister listener
	public void UnregisterListener( GOActivityListener aListener  )
	{
		if( mListeners.contains(aListener) )
		{
			mListeners.remove(aListener);
		}
		else Log.d(TAG, "GOActivity:UnregisterListener Listener not in list" );
	}

    // onCreate - Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceStateIn)
    {
        super.onCreate( savedInstanceStateIn );
        Log.d(TAG, "GOActivity:onCreate" );
        // Set before the listeners run, so their onCreate handlers can already reach this instance
        // through the singleton.
        singleton = this;
        ListIterator i = mListeners.listIterator();
        while(i.hasNext())
        {
            GOActivityListener aListener = (GOActivityListener)i.next();
            aListener.onCreate();
        }
    }

    // onDestroy - The final call you receive before your activity is destroyed.
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.d(TAG, "GOActivity:onDestroy");
        // Chartboost is told about each lifecycle step before the listeners, so they run after it
        // has processed the same event.
        Chartboost.onDestroy(this);
        ListIterator i = mListeners.listIterator();
        while(i.hasNext())
        {
            GOActivityListener aListener = (GOActivityListener)i.next();
            aListener.onDestroy();
        }
    }

    // onStart - Called when the activity becomes visible.
    @Override
    protected void onStart()
    {
        super.onStart();
        Log.d(TAG, "GOActivity:onStart");
        Chartboost.onStart(this);
        ListIterator i = mListeners.listIterator();
        while(i.hasNext())
        {
            GOActivityListener aListener = (GOActivityListener)i.next();
            aListener.onStart();
        }
    }

    // onStop - Called when the activity is no longer visible.
    @Override
    protected void onStop()
    {
        super.onStop();
        Log.d(TAG, "GOActivity:onStop");
        Chartboost.onStop(this);
        ListIterator i = mListeners.listIterator();
        while(i.hasNext())
        {
            GOActivityListener aListener = (GOActivityListener)i.next();
            aListener.onStop();
        }
    }

    // onPause - Called when the activity is paused.
    @Override
    protected void onPause()
    {
        super.onPause();
        Log.d(TAG, "GOActivity:onPause");
        Chartboost.onPause(this);
        ListIterator i = mListeners.listIterator();
        while(i.hasNext())
        {
            GOActivityListener aListener = (GOActivityListener)i.next();
            aListener.onPause();
        }
    }

    // onResume - Called when the activity is resumed.
    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d(TAG, "GOActivity:onResume");
        Chartboost.onResume(this);
        ListIterator i = mListeners.listIterator();
        while(i.hasNext())
        {
            GOActivityListener aListener = (GOActivityListener)i.next();
            aListener.onResume();
        }
    }

    // onBackPressed - Called when back is pressed; Chartboost gets the first chance to handle it.
	@Override
	public void onBackPressed()
    {
        // A true result means Chartboost consumed the back press. In that case the default back
        // handling and every listener's onBackPressed are skipped.
        boolean chartboostBackPressed = Chartboost.onBackPressed();
        if( !chartboostBackPressed )
        {
            super.onBackPressed();
            Log.d(TAG, "GOActivity:onBackPressed" );
            ListIterator i = mListeners.listIterator();
            while(i.hasNext())
            {
                GOActivityListener aListener = (GOActivityListener)i.next();
                aListener.onBackPressed();
            }
        }
	}
}
