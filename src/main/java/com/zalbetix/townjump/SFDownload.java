/*
 * Fetches a URL's body into memory on a background thread and hands the bytes to native code,
 * together with a message id the caller chose. downloadFromURL stores the id and starts an
 * AsyncTask. doInBackground does the blocking HTTP read through downloadURLToMemory. onPostExecute
 * runs on the UI thread and calls TownJumpJNILib.DownloadComplete only when bytes came back. Any
 * failure, including a status other than 200, ends silently with no callback, so native code never
 * hears about it.
 */
package com.zalbetix.townjump;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

class SFDownload 
{
    /**
     * Id passed back to native code when the download finishes; one instance holds only the latest
     * id, so each request gets its own SFDownload.
     */
    private String m_strMsgId = null;
            
    void downloadFromURL( String strURL, String strMsgId )
    {
        // An empty URL or id starts nothing, and no callback follows.
        if ( TextUtils.isEmpty( strURL ) || TextUtils.isEmpty( strMsgId ) )
        {
            return;
        }
        
        m_strMsgId = strMsgId;
        new DownloadURLToMemoryTask().execute( strURL, m_strMsgId );
    }

    private class DownloadURLToMemoryTask extends AsyncTask <String, Void, byte[]>
    {
        protected byte[] doInBackground( String... strParams )
        {
            if ( ( TextUtils.isEmpty( strParams[0] ) ) || ( TextUtils.isEmpty( strParams[1] ) ) )
            {
                return null;
            }

            return downloadURLToMemory( strParams[0] );
        }

        /**
         * Runs on the UI thread; a null result from a failed or refused request is dropped here.
         */
        protected void onPostExecute( byte[] downloadedBytes )
        {
            if ( downloadedBytes != null )
            {
                TownJumpJNILib.DownloadComplete( downloadedBytes, m_strMsgId );
            }
        }
    }

    private byte[] downloadURLToMemory( String strURL )
    {
        if ( TextUtils.isEmpty( strURL ) )
        {
            return null;
        }
        
        BufferedInputStream mBufferedInputStream = null;
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        HttpURLConnection mConnection = null;
        try
        {
            URL mURL = new URL( strURL );
            mConnection = ( HttpURLConnection )mURL.openConnection();
            // Only the read timeout is set: a 3000 ms stall while waiting for data fails the read
            // with an IOException, while connecting uses the default timeout.
            mConnection.setReadTimeout( 3000 );
            mConnection.setUseCaches( false );
            mConnection.setDefaultUseCaches( false );
            mConnection.addRequestProperty( "Cache-Control", "no-cache" );

            // Any other status, redirects and errors alike, falls through to the final null.
            if ( mConnection.getResponseCode() == HttpURLConnection.HTTP_OK )
            {
                mBufferedInputStream = new BufferedInputStream( mConnection.getInputStream(), 8192 );
                int iValue;
                while ( ( iValue = mBufferedInputStream.read() ) != -1 )
                {
                    byteBuffer.write( iValue );
                }

                return byteBuffer.toByteArray();
            }
        }
        catch ( IOException ex )
        {
            TownJumpActivity.logError( "downloadURLToMemory - IOException " + ex );
        }
        finally
        {
            // The finally block also runs after the return inside the try, so the connection is
            // closed on success as well.
            if ( mConnection != null )
            {
                mConnection.disconnect();
            }

            try
            {
                byteBuffer.close();
                if ( mBufferedInputStream != null )
                {
                    mBufferedInputStream.close(); 
                }
            }
            catch ( IOException ex )
            {
                TownJumpActivity.logError( "downloadURLToMemory - closing streams IOException " + ex );
            }
        }

        return null;
    }
}
