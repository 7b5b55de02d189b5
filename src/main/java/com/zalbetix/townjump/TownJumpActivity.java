/*
 * Hosts the game. onCreate measures the display, stores startup parameters for native code through
 * TownJumpJNILib.SetInitParams, installs TownJumpView as the content and starts billing through
 * SFBilling. Lifecycle callbacks queue matching native calls onto the view with queueEvent. The
 * static weak reference mCurrentTJActivity is refreshed in onCreate, onStart and onResume, so
 * SFSocialNetworks can reach the live instance. Google Play Games sign-in comes from
 * BaseGameActivity's helper, and activity results go to SFBilling before the base class sees them.
 */
package com.zalbetix.townjump;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

import io.fabric.sdk.android.Fabric;

public class TownJumpActivity extends BaseGameActivity 
{
    private static final String TAG = "Town Jump";

    private TownJumpView mView;
    private AssetManager mAssetMgr;
    private static boolean mTJDebugLog = false;
    /**
     * Weak so the static field does not keep a destroyed activity alive; callers must handle get()
     * returning null.
     */
    public static WeakReference<TownJumpActivity> mCurrentTJActivity;
    public String m_strDefSystemLanguage;
    /**
     * Request code for the leaderboard screen; onActivityResult matches it to trigger a reconnect.
     */
    private static final int RC_TJ_LEADERBOARD = 1010;
    
    @Override
    protected void onCreate( Bundle savedInstanceState ) 
    {
        // The theme is applied before super.onCreate so it is in place before any window content
        // exists.
        setTheme( R.style.mainTheme );
        TownJumpActivity.logDebug ( "OnCreate" );
        super.onCreate( savedInstanceState );
        Fabric.with( this, new CrashlyticsNdk(), new Crashlytics() );

        mCurrentTJActivity = new WeakReference<TownJumpActivity>( this );

        // No automatic sign-in is tried until the user connects to Google Play
        getGameHelper().setMaxAutoSignInAttempts( 0 );

        mAssetMgr = getResources().getAssets();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics( metrics );

        boolean blIsRetinaDisplay = false;
        // Only the longer side decides the flag: 2048x1536 gives true, while 1920x1080 gives
        // false.
        if ( metrics.widthPixels > metrics.heightPixels )
        {
            blIsRetinaDisplay = metrics.widthPixels >= 1536;
        }
        else
        {
            blIsRetinaDisplay = metrics.heightPixels >= 1536;
        }
 
        // Orientation code passed to native code: 1 for landscape, 2 for portrait, 0 for anything
        // else.
        int m_nOrientation = 0;
        int orientation = getResources().getConfiguration().orientation;
        if ( orientation == Configuration.ORIENTATION_LANDSCAPE )
        {
            m_nOrientation = 1;
        }
        else if ( orientation == Configuration.ORIENTATION_PORTRAIT )
        {
            m_nOrientation = 2;
        }
        
        m_strDefSystemLanguage = Locale.getDefault().getLanguage();

        // Only stores the values. Native code gets them later, when TownJumpJNILib.InitGame runs.
        // Without shared storage there is no external files directory, and the internal one stands in.
        File externalDir = getExternalFilesDir( null );
        TownJumpJNILib.SetInitParams( mAssetMgr, metrics.widthPixels, metrics.heightPixels, m_nOrientation, blIsRetinaDisplay, getFilesDir().getAbsolutePath(), ( externalDir != null ? externalDir : getFilesDir() ).getAbsolutePath(), m_strDefSystemLanguage );

        mView = new TownJumpView( getApplication(), false, 0, 0 );
        setContentView( mView );
        
        SFBilling.onInit();
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        // Only updates the stored size and orientation; native code sees them at a later InitGame,
        // not through this call.
        super.onConfigurationChanged( newConfig );
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics( metrics );

        int m_nOrientation = 0;
        if ( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE )
        {
            m_nOrientation = 1;
        }
        else if ( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT )
        {
            m_nOrientation = 2;
        }

        TownJumpJNILib.SetScreenParams( metrics.widthPixels, metrics.heightPixels, m_nOrientation );
    }

    /**
     * No super call, so the back key never finishes the activity.
     */
    @Override
    public void onBackPressed() 
    {
        TownJumpActivity.logDebug ( "onBackPressed" );
    }

    @Override
    protected void onPause() 
    {
        TownJumpActivity.logDebug ( "OnPause" );
        // The native pause is queued before the view itself pauses.
        mView.queueEvent( new Runnable() 
        {
            @Override
            public void run() 
            {
                TownJumpJNILib.OnPause();
            }
        } );

        mView.onPause();

        super.onPause();
    }

    @Override
    protected void onStart() 
    {
        TownJumpActivity.logDebug ( "OnStart" );
        super.onStart();
        mCurrentTJActivity = new WeakReference<TownJumpActivity>( this );
    }

    @Override
    protected void onResume() 
    {
        TownJumpActivity.logDebug ( "OnResume" );
        // The reverse of onPause: the view resumes first, then the native resume is queued onto
        // it.
        mView.onResume();
        mView.queueEvent( new Runnable() 
        {
            @Override
            public void run() 
            {
                TownJumpJNILib.OnResume();
            }
        } );
        super.onResume();

        mCurrentTJActivity = new WeakReference<TownJumpActivity>( this );
    }

    @Override
    protected void onDestroy() 
    {
        TownJumpActivity.logDebug ( "OnDestroy" );
        mView.queueEvent( new Runnable() 
        {
            @Override
            public void run() 
            {
                // Queued like the other native calls, so super.onDestroy and SFBilling.onDestroy
                // do not wait for it.
                TownJumpJNILib.ShutDownGE20();
            }
        } );
        super.onDestroy();
        SFBilling.onDestroy();
    }

    @Override
    public void onLowMemory() 
    {
        TownJumpActivity.logWarn ( "OnLowMemory" );
        
        mView.queueEvent( new Runnable() 
        {
            @Override
            public void run() 
            {
                TownJumpJNILib.OnLowMemory();
            }
        } );
        super.onLowMemory();
    }
    
    @Override
    public void onSignInFailed() 
    {
    }

    @Override
    public void onSignInSucceeded() 
    {
        // Google Play Games popups attach to the content root so they appear over the game view.
        View rootView = getWindow().getDecorView().findViewById( android.R.id.content );
        Games.setViewForPopups( getApiClient(), rootView );
    }

    @Override
    protected void onActivityResult( int requestCode, int responseCode, Intent intent ) 
    {
        TownJumpActivity.logDebug ( "onActivityResult(" + requestCode + "," + responseCode + "," + intent );
        // 10001: the games client asks for a reconnect
        if ( requestCode == RC_TJ_LEADERBOARD && responseCode == 10001 )
        {
            mHelper.reconnectClient();
        }
        
        // Billing sees every result first; only the results it does not handle reach
        // BaseGameActivity.
        if ( !SFBilling.handleActivityResult( requestCode, responseCode, intent ) )
        {
            super.onActivityResult( requestCode, responseCode, intent );
        }
        else
        {
            TownJumpActivity.logDebug( "onActivityResult handled" );
        }
    }

    public void beginUserSignIn() 
    {
        beginUserInitiatedSignIn();
    }

    /**
     * Raises the auto sign-in limit from the 0 set in onCreate to 1 before connecting, so this
     * call allows one attempt.
     */
    public void autoConnectToGooglePlay()
    {
        getGameHelper().setMaxAutoSignInAttempts( 1 );
        getGameHelper().connect();
    }

    /**
     * Returns 0 when the leaderboard screen is started and 1 when the player is not signed in,
     * leaving the next step to the caller.
     */
    public int showLeaderboard()
    {
        int nRequest = 0;
        if ( isSignedIn() )
        {
            startActivityForResult( Games.Leaderboards.getLeaderboardIntent( getApiClient(), getString( R.string.townjump_leaderboard ) ), RC_TJ_LEADERBOARD );
        }
        else
        {
            nRequest = 1;
        }
        return nRequest;
    }

    /**
     * Scores and achievements are dropped, not queued, while the player is signed out.
     */
    public void submitScore( int nScore ) 
    {
        if ( isSignedIn() )
        {
            Games.Leaderboards.submitScore( getApiClient(), getString( R.string.townjump_leaderboard ), nScore ) ;
        }
    }

    public void unlockAchievement( String strAchievementId ) 
    {
        if ( isSignedIn() )
        {
            Games.Achievements.unlock( getApiClient(), strAchievementId );
        }
    }

    /**
     * Prints only while mTJDebugLog is true; it starts as false.
     */
    public static void logDebug( String strDebugInfo )
    {
        if ( mTJDebugLog )
        {
            Log.d( TAG, strDebugInfo );
        }
    }
    
    public static void logError( String strErrorInfo )
    {
        Log.e( TAG, "*******TOWN JUMP ERROR: " + strErrorInfo );
    }
    
    public static void logWarn( String strWarnInfo )
    {
        Log.w( TAG, strWarnInfo );
    }
}
