// Stand-in for the Play Games base activity (obfuscated name com.google.a.a.a.a_2), with its
// sign-in helper and api client. No server is asked: sign-in succeeds at once when it is tried.
package com.google.a.a.a;

import android.app.Activity;

import com.google.android.gms.games.b_2;

public abstract class a_2 extends Activity
{
    protected final Helper mHelper = new Helper();
    private final b_2.Client mApiClient = new b_2.Client();
    private boolean mSignedIn = false;

    public Helper getGameHelper()
    {
        return mHelper;
    }

    public b_2.Client getApiClient()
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
    public class Helper
    {
        private int mMaxAutoSignIns = 0;
        private int mAutoSignIns = 0;

        /** Sets how many automatic sign-ins may be tried. */
        public void b( int nMaxAutoSignIns )
        {
            mMaxAutoSignIns = nMaxAutoSignIns;
        }

        /** Signs in automatically while tries are left. */
        public void j()
        {
            if ( mAutoSignIns < mMaxAutoSignIns )
            {
                mAutoSignIns++;
                signIn();
            }
        }

        /** Reconnects the api client. */
        public void q()
        {
            signIn();
        }
    }
}
