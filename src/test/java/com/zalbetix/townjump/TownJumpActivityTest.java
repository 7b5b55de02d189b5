/*
 * Robolectric tests of TownJumpActivity's lifecycle as the engine sees it. Pause, resume and low
 * memory are queued to the GL thread. The first test blocks that thread with a latch and checks
 * that the log stays empty. It then releases the thread and reads the three calls in order. Back
 * is handled without finishing the activity. A configuration change alone sends nothing, but the
 * next InitGame gets the new size. With external storage unavailable, InitGame gets the files
 * directory in place of the external one.
 */
package com.zalbetix.townjump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.CountDownLatch;

@RunWith( RobolectricTestRunner.class )
public class TownJumpActivityTest
{
    @Test
    public void lifecycleReachesTheEngineOnTheGLThreadAndBackStays() throws Exception
    {
        ActivityController<TownJumpActivity> controller = StartGame.launch();
        TownJumpActivity activity = controller.get();
        TownJumpView view = StartGame.view( activity );
        EngineCalls.takeCalls();

        CountDownLatch held = new CountDownLatch( 1 );
        // This task holds the GL thread until countDown, so the events queued after it wait behind
        // it.
        view.queueEvent( () -> { try { held.await(); } catch ( InterruptedException ex ) { } } );
        controller.pause().resume();
        activity.onLowMemory();
        // The GL thread is held, so nothing has reached the engine yet.
        assertEquals( "", EngineCalls.takeCalls() );
        held.countDown();
        // An empty task run on the GL thread; all events queued before it have run once it is
        // done.
        StartGame.onGLThread( view, () -> { } );
        assertEquals( "OnPause()\nOnResume()\nOnLowMemory()\n", EngineCalls.takeCalls() );

        activity.onBackPressed();
        // Back is consumed: the activity keeps running.
        assertFalse( activity.isFinishing() );
    }

    @Test
    public void rotationReachesOnlyTheNextInitGame()
    {
        ActivityController<TownJumpActivity> controller = StartGame.launch();
        EngineCalls.takeCalls();
        // A 470 by 320 dp landscape screen; InitGame then sends 470,320 and orientation 1.
        RuntimeEnvironment.setQualifiers( "w470dp-h320dp-land" );
        controller.configurationChange( RuntimeEnvironment.getApplication().getResources().getConfiguration() );
        assertEquals( "", EngineCalls.takeCalls() );

        TownJumpJNILib.InitGame();
        assertTrue( EngineCalls.takeCalls().startsWith( "InitGE20(assets,470,320,1,0," ) );
    }

    @Test
    public void startsWhenExternalStorageIsUnavailable()
    {
        ShadowEnvironment.setExternalStorageState( Environment.MEDIA_UNKNOWN );
        TownJumpActivity activity = StartGame.launch().get();
        EngineCalls.takeCalls();
        TownJumpJNILib.InitGame();
        // The files directory appears twice, in both storage slots, before the language.
        assertTrue( EngineCalls.takeCalls().contains( "," + activity.getFilesDir() + "," + activity.getFilesDir() + ",en)" ) );
    }
}
