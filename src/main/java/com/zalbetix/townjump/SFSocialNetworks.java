/*
 * Static bridge from game code to platform services. Every method looks up the current
 * TownJumpActivity through its weak reference and does nothing when the activity is gone;
 * showLeaderboard returns -1 in that case. Sign-in, leaderboard, score and achievement calls
 * forward to the activity's Google Play Games methods. The page, URL, mail and share methods build
 * ACTION_VIEW, ACTION_SENDTO or ACTION_SEND intents and start them from that activity.
 * downloadUrlToMemory hands off to SFDownload, whose result reaches native code asynchronously
 * rather than returning to the caller.
 */
package com.zalbetix.townjump;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.util.List;

public class SFSocialNetworks 
{
    public static void beginUserInitiatedSignIn()
    {
        TownJumpActivity mCurrentTJActivity = TownJumpActivity.mCurrentTJActivity.get();
        if ( mCurrentTJActivity != null )
        {
            mCurrentTJActivity.beginUserSignIn();
        }
    }
    
    public static void autoConnectToGooglePlay()
    {
        TownJumpActivity mCurrentTJActivity = TownJumpActivity.mCurrentTJActivity.get();
        if ( mCurrentTJActivity != null )
        {
            mCurrentTJActivity.autoConnectToGooglePlay();
        }
    }

    /**
     * Returns the activity's code: 0 when the leaderboard screen was launched, 1 when the player
     * is not signed in, and -1 when no activity is available.
     */
    public static int showLeaderboard()
    {
        TownJumpActivity mCurrentTJActivity = TownJumpActivity.mCurrentTJActivity.get();
        if ( mCurrentTJActivity != null )
        {
            return mCurrentTJActivity.showLeaderboard();
        }
        return -1;
    }
    
    /**
     * The activity drops the score silently when the player is not signed in.
     */
    public static void submitScore( int nScore )
    {
        TownJumpActivity mCurrentTJActivity = TownJumpActivity.mCurrentTJActivity.get();
        if ( mCurrentTJActivity != null )
        {
            mCurrentTJActivity.submitScore( nScore );
        }
    }

    public static void unlockAchievement( String strAchievement )
    {
        TownJumpActivity mCurrentTJActivity = TownJumpActivity.mCurrentTJActivity.get();
        if ( mCurrentTJActivity != null )
        {
            mCurrentTJActivity.unlockAchievement( strAchievement );
        }
    }
    
    /**
     * Tries the store app's market scheme first; if no activity handles it, the same package id
     * goes to the store's web page instead.
     */
    public static void openAppStorePage()
    {
        TownJumpActivity mCurrentTJActivity = TownJumpActivity.mCurrentTJActivity.get();
        if ( mCurrentTJActivity != null )
        {
            Uri mAppPage = Uri.parse( "market://details?id=" + mCurrentTJActivity.getPackageName() );
            Intent mAppStore = new Intent( Intent.ACTION_VIEW, mAppPage );
            // NO_HISTORY keeps the store screen off the back stack once the user leaves it.
            mAppStore.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK );
            try
            {
                mCurrentTJActivity.startActivity( mAppStore );
            }
            catch ( ActivityNotFoundException ex )
            {
                Intent mAppBrowser = new Intent( Intent.ACTION_VIEW, Uri.parse( "http://play.google.com/store/apps/details?id=" + mCurrentTJActivity.getPackageName() ) );
                mCurrentTJActivity.startActivity( mAppBrowser );
            }
        }
    }
    
    /**
     * The URL goes straight to Uri.parse, and whichever app handles ACTION_VIEW for it opens the
     * page.
     */
    public static void openURL( String strURL )
    {
        TownJumpActivity mCurrentTJActivity = TownJumpActivity.mCurrentTJActivity.get();
        if ( mCurrentTJActivity != null )
        {
            Uri mPage = Uri.parse( strURL );
            Intent mAppBrowser = new Intent( Intent.ACTION_VIEW, mPage );
            mAppBrowser.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK );
            mCurrentTJActivity.startActivity( mAppBrowser );
        }
    }
    
    /**
     * Chooses among three targets. An installed social app with version code 3002850 or higher
     * opens strURLAndroid through its facewebmodal link. An older installed app gets strPageURL.
     * When the package is absent, strURLAndroid opens in whatever handles that URL.
     */
    public static void openZalbeTixFBPage( String strPageURL, String strURLAndroid )
    {
        TownJumpActivity mCurrentTJActivity = TownJumpActivity.mCurrentTJActivity.get();
        if ( mCurrentTJActivity != null )
        {
            Intent mFBPage;
            try
            {
                // getPackageInfo throws NameNotFoundException when the package is not installed,
                // and that is what selects the fallback branch.
                PackageInfo packageInfo = mCurrentTJActivity.getPackageManager().getPackageInfo( "com.facebook.katana", 0 );
                if ( packageInfo.versionCode >= 3002850 )
                {
                    mFBPage = new Intent( Intent.ACTION_VIEW, Uri.parse( "fb://facewebmodal/f?href=" + strURLAndroid ) );
                }
                else 
                {
                    mFBPage = new Intent( Intent.ACTION_VIEW, Uri.parse( strPageURL ) );
                }
            } 
            catch ( PackageManager.NameNotFoundException e ) 
            {
                mFBPage = new Intent( Intent.ACTION_VIEW, Uri.parse( strURLAndroid ) );
            }
            // NEW_TASK starts the page in its own task, and NO_HISTORY drops it from history once
            // the user leaves it.
            mFBPage.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK );
            mCurrentTJActivity.startActivity( mFBPage );
        }
    }

    public static void openZalbeTixVKPage( String strURL )
    {
        TownJumpActivity mCurrentTJActivity = TownJumpActivity.mCurrentTJActivity.get();
        if ( mCurrentTJActivity != null )
        {
            Intent mVKPage = new Intent( Intent.ACTION_VIEW, Uri.parse( strURL ) );
            // Lists every activity that can view the URL; when there are none, nothing is started,
            // so no ActivityNotFoundException can arise here.
            List<ResolveInfo> matches = mCurrentTJActivity.getPackageManager().queryIntentActivities( mVKPage, 0 );
            if ( !matches.isEmpty() )
            {
                for ( ResolveInfo info : matches )
                {
                    // When the dedicated app is among the handlers, the intent is pinned to its
                    // package; otherwise the system picks a handler, such as a browser.
                    if ( info.activityInfo != null && "com.vkontakte.android".equals( info.activityInfo.packageName ) )
                    {
                        mVKPage.setPackage( info.activityInfo.packageName);
                        break;
                    }
                }
                mVKPage.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK );
                mCurrentTJActivity.startActivity( mVKPage );
            }
        }
    }
     
    public static void openZalbeTixTwitterPage( String strPageURL_App, String strPageURL_Web )
    {
        TownJumpActivity mCurrentTJActivity = TownJumpActivity.mCurrentTJActivity.get();
        if ( mCurrentTJActivity != null )
        {
            Intent mTwitterApp;
            try
            {
                // Serves only as an installed-app test: the returned info is ignored, and a
                // missing package throws, which sends control to the web URL.
                mCurrentTJActivity.getPackageManager().getPackageInfo( "com.twitter.android", 0 );
                mTwitterApp = new Intent( Intent.ACTION_VIEW, Uri.parse( strPageURL_App ) );
            }
            catch ( Exception e )
            {
                // Any exception, not just a missing package, falls back to the web address.
                mTwitterApp = new Intent( Intent.ACTION_VIEW, Uri.parse( strPageURL_Web ) );
            }
            mTwitterApp.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK );
            mCurrentTJActivity.startActivity( mTwitterApp );
        }
    }

    /**
     * Builds a feedback mail whose body holds the caller's subject, a run of newlines, the
     * caller's body, then app, version, device and screen details; the mail's own subject is
     * fixed.
     */
    public static void sendEmail( String strSubject, String strBody )
    {
        TownJumpActivity mCurrentTJActivity = TownJumpActivity.mCurrentTJActivity.get();
        if ( mCurrentTJActivity != null )
        {
            String strAppName = "App: " + mCurrentTJActivity.getPackageName();
            String strVersion = "App Version: ";
            try
            {
                PackageInfo pInfo = mCurrentTJActivity.getPackageManager().getPackageInfo( mCurrentTJActivity.getPackageName(), 0 );
                strVersion += pInfo.versionName;
            }
            catch ( PackageManager.NameNotFoundException e )
            {
                // If the lookup fails, the version line stays as the bare label.
                e.printStackTrace();
            }

            DisplayMetrics metrics = new DisplayMetrics();
            mCurrentTJActivity.getWindowManager().getDefaultDisplay().getMetrics( metrics );
            // Pixel size of the default display in its current rotation, so width and height swap
            // between portrait and landscape.
            String strScreenInfo = "Screen size: " + metrics.widthPixels + "x" + metrics.heightPixels;

            // The fields come in no set order, so the version's name is the one whose value is SDK_INT.
            String strVersionName = "";
            for ( java.lang.reflect.Field field : android.os.Build.VERSION_CODES.class.getFields() )
            {
                try
                {
                    // Only int fields are compared; when none matches SDK_INT, for example on a
                    // release newer than the bundled constants, the name stays empty.
                    if ( field.getType() == int.class && field.getInt( null ) == android.os.Build.VERSION.SDK_INT )
                    {
                        strVersionName = field.getName();
                    }
                }
                catch ( IllegalAccessException e )
                {
                    e.printStackTrace();
                }
            }
            String strSystemData = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + " Android Ver: " + android.os.Build.VERSION.RELEASE + " " + strVersionName;
            String strVal = strSubject + "\n\n\n\n\n\n\n\n" + strBody + "\n" + strAppName + "\n" + strVersion + "\n" + strSystemData + "\n" + strScreenInfo + "\n";
            Intent mEmailApp = new Intent( Intent.ACTION_SENDTO );
            mEmailApp.setType( "text/plain" );
            // ACTION_SENDTO with a mailto URI limits the handlers to mail apps.
            mEmailApp.setData( Uri.parse( "mailto:feedback@studio.example" ) );
            mEmailApp.putExtra( Intent.EXTRA_EMAIL, "feedback@studio.example" );
            mEmailApp.putExtra( Intent.EXTRA_SUBJECT, "Town Jump Note" );
            mEmailApp.putExtra( Intent.EXTRA_TEXT, strVal );

            // A null from resolveActivity means no mail app exists, and then nothing happens; the
            // catch covers a handler that disappears between the check and the start.
            if ( mEmailApp.resolveActivity( mCurrentTJActivity.getPackageManager() ) != null )
            {
                try
                {
                    mEmailApp.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK );
                    mCurrentTJActivity.startActivity( mEmailApp );
                }
                catch ( android.content.ActivityNotFoundException ex )
                {
                    TownJumpActivity.logError( "Send email exception: Activity not found!" );
                }
            }
        }
    }

    /**
     * title becomes the chooser's heading and content the shared text; the subject is fixed.
     */
    public static void shareActivity( String title, String content )
    {
        TownJumpActivity mCurrentTJActivity = TownJumpActivity.mCurrentTJActivity.get();
        if ( mCurrentTJActivity != null )
        {
            Intent shareIntent = new Intent( Intent.ACTION_SEND );
            shareIntent.setType( "text/plain" );
            shareIntent.putExtra( Intent.EXTRA_SUBJECT, "Town Jump!" );
            shareIntent.putExtra( Intent.EXTRA_TEXT, content );

            if ( shareIntent.resolveActivity( mCurrentTJActivity.getPackageManager() ) != null )
            {
                try
                {
                    // createChooser makes the system ask each time instead of using a default app.
                    mCurrentTJActivity.startActivity( Intent.createChooser( shareIntent, title ) );
                }
                catch ( android.content.ActivityNotFoundException ex )
                {
                    TownJumpActivity.logError( "Share Activity exception: Activity not found!" );
                }
            }
        }
    }
    
    /**
     * A new SFDownload per call keeps a later request from overwriting an earlier request's
     * message id.
     */
    public static void downloadUrlToMemory( String strURL, String strMsgId )
    {
        SFDownload mDownload = new SFDownload();
        mDownload.downloadFromURL( strURL, strMsgId );
    }
}
