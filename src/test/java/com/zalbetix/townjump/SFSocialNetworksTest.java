/*
 * Robolectric tests of SFSocialNetworks's static calls, each acting on the activity that StartGame
 * launched. They cover Play Games sign-in gating for the leaderboard, scores and achievements, and
 * which app or web page each link opens, going by what the package manager lists as installed or
 * able to handle the intent. They also cover the mail and share intents, and show that a download
 * reaches the engine only when it succeeds. The helpers at the end build the package manager's
 * state: handles adds an activity with an intent filter, and install adds a package with a version
 * code. nextStarted takes the next started activity, or null when there is none.
 */
package com.zalbetix.townjump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;

import com.google.android.gms.games.Games;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith( RobolectricTestRunner.class )
public class SFSocialNetworksTest
{
    /**
     * Page and mobile URLs handed to the calls; the asserts check which of the two is opened.
     */
    private static final String FB_PAGE = "https://fb.example/townjump", FB_MOBILE = "https://m.fb.example/townjump";
    private static final String TWITTER_APP = "twitter://user?screen_name=townjump", TWITTER_WEB = "https://twitter.example/townjump";

    @Test
    public void signedInPlayerReachesLeaderboardScoresAndAchievements()
    {
        // Launched without a billing store; only the Games client matters here.
        TownJumpActivity activity = StartGame.launch().get();
        String strLeaderboard = activity.getString( R.string.townjump_leaderboard );
        Games.Client client = activity.getApiClient();
        // Signed out, showLeaderboard returns 1, and scores and achievements are not recorded.
        assertEquals( 1, SFSocialNetworks.showLeaderboard() );
        SFSocialNetworks.submitScore( 5 );
        SFSocialNetworks.unlockAchievement( "first_jump" );
        assertTrue( client.mScores.isEmpty() && client.mAchievements.isEmpty() );

        // Sign-in attaches the client's popups to the activity's content view.
        SFSocialNetworks.beginUserInitiatedSignIn();
        assertSame( activity.findViewById( android.R.id.content ), client.mPopupView );
        // Signed in, it returns 0 and starts the leaderboard screen for a result, with request
        // code 1010 and the leaderboard id from resources.
        assertEquals( 0, SFSocialNetworks.showLeaderboard() );
        ShadowActivity.IntentForResult leaderboard = shadowOf( activity ).getNextStartedActivityForResult();
        assertEquals( 1010, leaderboard.requestCode );
        assertEquals( strLeaderboard, leaderboard.intent.getStringExtra( "leaderboardId" ) );
        SFSocialNetworks.submitScore( 42 );
        SFSocialNetworks.unlockAchievement( "first_jump" );
        assertEquals( Long.valueOf( 42 ), client.mScores.get( strLeaderboard ) );
        assertTrue( client.mAchievements.contains( "first_jump" ) );

        // With the weak reference empty there is no current activity, and showLeaderboard returns
        // -1.
        TownJumpActivity.mCurrentTJActivity = new WeakReference<TownJumpActivity>( null );
        assertEquals( -1, SFSocialNetworks.showLeaderboard() );
    }

    @Test
    public void leaderboardReconnectAndAutoConnectSignIn()
    {
        TownJumpActivity activity = StartGame.launch().get();
        // An OK result on request 1010 leaves the player signed out; result code 10001 signs in.
        shadowOf( activity ).callOnActivityResult( 1010, Activity.RESULT_OK, null );
        assertFalse( activity.isSignedIn() );
        shadowOf( activity ).callOnActivityResult( 1010, 10001, null );
        assertTrue( activity.isSignedIn() );

        // A fresh launch starts signed out, and autoConnectToGooglePlay signs in with no activity
        // result.
        activity = StartGame.launch().get();
        SFSocialNetworks.autoConnectToGooglePlay();
        assertTrue( activity.isSignedIn() );
    }

    @Test
    public void storePageAndLinksOpenWhereAHandlerIs() throws Exception
    {
        StartGame.launch();
        // With checkActivities on, starting an intent that no installed activity handles fails, so
        // each open depends on the filters that handles adds.
        shadowOf( RuntimeEnvironment.getApplication() ).checkActivities( true );
        handles( "com.example.browser", Intent.ACTION_VIEW, "http" );
        // With only a browser for http, the store page opens as a web link; once the store app
        // handles market, the market link is used instead.
        SFSocialNetworks.openAppStorePage();
        assertEquals( "http://play.google.com/store/apps/details?id=com.zalbetix.townjump", nextStarted().getDataString() );

        handles( "com.android.vending", Intent.ACTION_VIEW, "market" );
        SFSocialNetworks.openAppStorePage();
        assertEquals( "market://details?id=com.zalbetix.townjump", nextStarted().getDataString() );

        // The URL is opened unchanged.
        SFSocialNetworks.openURL( "http://town.example/news" );
        assertEquals( "http://town.example/news", nextStarted().getDataString() );
    }

    @Test
    public void socialPagesChooseTheAppOrTheWeb() throws Exception
    {
        StartGame.launch();
        // Without the app package the mobile page opens. Version 3002849 opens the page URL, and
        // 3002850 a facewebmodal link wrapping the mobile URL.
        SFSocialNetworks.openZalbeTixFBPage( FB_PAGE, FB_MOBILE );
        assertEquals( FB_MOBILE, nextStarted().getDataString() );
        install( "com.facebook.katana", 3002849 );
        SFSocialNetworks.openZalbeTixFBPage( FB_PAGE, FB_MOBILE );
        assertEquals( FB_PAGE, nextStarted().getDataString() );
        install( "com.facebook.katana", 3002850 );
        SFSocialNetworks.openZalbeTixFBPage( FB_PAGE, FB_MOBILE );
        assertEquals( "fb://facewebmodal/f?href=" + FB_MOBILE, nextStarted().getDataString() );

        // The web URL opens until the Twitter app package is installed, then the app URL, with any
        // version code.
        SFSocialNetworks.openZalbeTixTwitterPage( TWITTER_APP, TWITTER_WEB );
        assertEquals( TWITTER_WEB, nextStarted().getDataString() );
        install( "com.twitter.android", 1 );
        SFSocialNetworks.openZalbeTixTwitterPage( TWITTER_APP, TWITTER_WEB );
        assertEquals( TWITTER_APP, nextStarted().getDataString() );

        SFSocialNetworks.openZalbeTixVKPage( "https://vk.example/townjump" );
        // Nothing handles https yet, so no activity starts.
        assertNull( nextStarted() );
        handles( "com.example.browser", Intent.ACTION_VIEW, "https" );
        handles( "com.vkontakte.android", Intent.ACTION_VIEW, "https" );
        // With a browser and the VK app both handling https, the intent is pinned to the VK app's
        // package.
        SFSocialNetworks.openZalbeTixVKPage( "https://vk.example/townjump" );
        assertEquals( "com.vkontakte.android", nextStarted().getPackage() );
    }

    @Test
    public void mailAndShareStartOnlyWhereAHandlerIs() throws Exception
    {
        StartGame.launch();
        SFSocialNetworks.sendEmail( "Level 3", "Too hard" );
        SFSocialNetworks.shareActivity( "Share with", "I jumped 42 floors" );
        // With no mail or share handler, neither call starts an activity.
        assertNull( nextStarted() );

        handles( "com.example.mail", Intent.ACTION_SENDTO, "mailto" );
        SFSocialNetworks.sendEmail( "Level 3", "Too hard" );
        Intent mail = nextStarted();
        // The subject is fixed. The first argument opens the body, and the second follows after
        // seven empty lines; then come the app package, Android version and screen size.
        assertEquals( "mailto:feedback@studio.example", mail.getDataString() );
        assertEquals( "Town Jump Note", mail.getStringExtra( Intent.EXTRA_SUBJECT ) );
        assertTrue( mail.getStringExtra( Intent.EXTRA_TEXT ).startsWith( "Level 3\n\n\n\n\n\n\n\nToo hard\nApp: com.zalbetix.townjump\n" ) );
        assertTrue( mail.getStringExtra( Intent.EXTRA_TEXT ).contains( " Android Ver: " + Build.VERSION.RELEASE + " VANILLA_ICE_CREAM\nScreen size: " ) );

        IntentFilter text = new IntentFilter( Intent.ACTION_SEND, "text/plain" );
        text.addCategory( Intent.CATEGORY_DEFAULT );
        // The mail app is also given a text/plain ACTION_SEND filter, so sharing finds a handler.
        shadowOf( RuntimeEnvironment.getApplication().getPackageManager() ).addIntentFilterForActivity( new ComponentName( "com.example.mail", "Main" ), text );
        SFSocialNetworks.shareActivity( "Share with", "I jumped 42 floors" );
        Intent chooser = nextStarted();
        Intent shared = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
        // The send intent is wrapped in a chooser titled with the first argument; the shared
        // subject is fixed.
        assertEquals( "Share with", chooser.getCharSequenceExtra( Intent.EXTRA_TITLE ) );
        assertEquals( "Town Jump!", shared.getStringExtra( Intent.EXTRA_SUBJECT ) );
        assertEquals( "I jumped 42 floors", shared.getStringExtra( Intent.EXTRA_TEXT ) );
    }

    @Test
    public void downloadHandsTheBodyToTheEngineAndAFailureNothing() throws Exception
    {
        StartGame.launch();
        // Port 0 takes a free port. Only /level has a handler, and any other path gets the
        // server's 404.
        HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
        server.createContext( "/level", exchange ->
        {
            byte[] body = "level data".getBytes();
            exchange.sendResponseHeaders( 200, body.length );
            exchange.getResponseBody().write( body );
            exchange.close();
        } );
        server.start();
        try
        {
            String strServer = "http://127.0.0.1:" + server.getAddress().getPort();
            EngineCalls.takeCalls();
            SFSocialNetworks.downloadUrlToMemory( strServer + "/level", "msg1" );
            SFSocialNetworks.downloadUrlToMemory( strServer + "/missing", "msg2" );
            // Only the first call reaches the engine, as DownloadComplete with the body's length,
            // 10 for "level data". The failed path and the third call add nothing.
            SFSocialNetworks.downloadUrlToMemory( strServer + "/level", "" );
            // Downloads run one after another, so this one runs once they are done.
            CountDownLatch done = new CountDownLatch( 1 );
            AsyncTask.SERIAL_EXECUTOR.execute( done::countDown );
            assertTrue( done.await( 10, TimeUnit.SECONDS ) );
            // AsyncTask delivers results on the main looper, so it is run before the log is read.
            shadowOf( Looper.getMainLooper() ).idle();
            assertEquals( "DownloadComplete(10,msg1)\n", EngineCalls.takeCalls() );
        }
        finally
        {
            // Stops at once, without waiting for open exchanges.
            server.stop( 0 );
        }
    }

    /** Installs an app of that package with an activity that takes the action on the scheme. */
    private static void handles( String strPackage, String strAction, String strScheme ) throws Exception
    {
        IntentFilter filter = new IntentFilter( strAction );
        // Implicit startActivity resolution matches only filters that carry the default category.
        filter.addCategory( Intent.CATEGORY_DEFAULT );
        filter.addDataScheme( strScheme );
        ComponentName app = new ComponentName( strPackage, "Main" );
        shadowOf( RuntimeEnvironment.getApplication().getPackageManager() ).addActivityIfNotPresent( app );
        shadowOf( RuntimeEnvironment.getApplication().getPackageManager() ).addIntentFilterForActivity( app, filter );
    }

    private static void install( String strPackage, int nVersionCode )
    {
        PackageInfo info = new PackageInfo();
        info.packageName = strPackage;
        info.versionCode = nVersionCode;
        // Only the package and its version code are registered; no activity or filter is added.
        shadowOf( RuntimeEnvironment.getApplication().getPackageManager() ).installPackage( info );
    }

    private static Intent nextStarted()
    {
        // Takes the oldest started activity not yet read; null when none is left.
        return shadowOf( RuntimeEnvironment.getApplication() ).getNextStartedActivity();
    }
}
