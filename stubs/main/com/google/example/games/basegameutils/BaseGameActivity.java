// Stand-in for the Play Games base activity (com.google.example.games.basegameutils.BaseGameActivity),
// with its sign-in helper and api client. No server is asked: sign-in succeeds at once when it is
// tried.
package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.games.Games;

public abstract class BaseGameActivity extends Activity
{
    protected final GameHelper mHelper = new GameHelper();
    private final Games.Client mApiClient = new Games.Client();
    private boolean mSignedIn = false;

    public GameHelper getGameHelper()
    {
        return mHelper;
    }

    public Games.Client getApiClient()
    {
        return mApiClient;
    }

    public boolean isSignedIn()
    {
        return mSignedIn;
    }

    public void beginUserInitiatedSignIn()
    {
        signIn();
    }

    public abstract void onSignInFailed();

    public abstract void onSignInSucceeded();

    private void signIn()
    {
        mSignedIn = true;
        onSignInSucceeded();
    }

    /** The sign-in helper. */
    public class GameHelper
    {
        private int mMaxAutoSignIns = 0;
        private int mAutoSignIns = 0;

        /** Sets how many automatic sign-ins may be tried. */
        public void setMaxAutoSignInAttempts( int nMaxAutoSignIns )
        {
            mMaxAutoSignIns = nMaxAutoSignIns;
        }

        /** Connects, signing in automatically while tries are left. */
        public void connect()
        {
            if ( mAutoSignIns < mMaxAutoSignIns )
            {
                mAutoSignIns++;
                signIn();
            }
        }

        /** Reconnects the api client. */
        public void reconnectClient()
        {
            signIn();
        }
    }
}
