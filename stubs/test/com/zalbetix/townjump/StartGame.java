// The start, run by the README's start command under Robolectric. It does the phone's part and no
// more: registers the store's billing stand-in for the bind, launches TownJumpActivity, brings
// the GL surface up as a device would (Robolectric makes none), and prints the engine stand-in's
// record of calls. The tests launch the game through it too.
package com.zalbetix.townjump;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith( RobolectricTestRunner.class )
public class StartGame
{
    @Test
    public void start()
    {
        TownJumpActivity activity = launch().get();
        surfaceUp( view( activity ) );
        System.out.print( EngineCalls.takeCalls() );
    }

    static ActivityController<TownJumpActivity> launch()
    {
        return launch( new StoreBillingService( RuntimeEnvironment.getApplication() ) );
    }

    /** Registers the store for the billing bind, then creates, starts, resumes and shows the game. */
    static ActivityController<TownJumpActivity> launch( StoreBillingService store )
    {
        shadowOf( RuntimeEnvironment.getApplication() ).setComponentNameAndServiceForBindServiceForIntent( StoreBillingService.BIND_INTENT, new ComponentName( "com.android.vending", "BillingService" ), store );
        ActivityController<TownJumpActivity> controller = Robolectric.buildActivity( TownJumpActivity.class ).setup();
        shadowOf( Looper.getMainLooper() ).idle();
        onGLThread( view( controller.get() ), () -> { } );
        return controller;
    }

    static TownJumpView view( TownJumpActivity activity )
    {
        return ReflectionHelpers.getField( activity, "mView" );
    }

    /** Runs the job on the GL thread after the events queued before it, and waits for it. */
    static void onGLThread( TownJumpView view, Runnable job )
    {
        CountDownLatch done = new CountDownLatch( 1 );
        view.queueEvent( () -> { job.run(); done.countDown(); } );
        try
        {
            if ( !done.await( 10, TimeUnit.SECONDS ) )
            {
                throw new IllegalStateException( "GL thread did not run the job" );
            }
        }
        catch ( InterruptedException ex )
        {
            throw new IllegalStateException( ex );
        }
    }

    /** What a device does when the surface comes up: created, changed to the view's size, frames. */
    static void surfaceUp( TownJumpView view )
    {
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField( view, "mRenderer" );
        onGLThread( view, () ->
        {
            renderer.onSurfaceCreated( null, null );
            renderer.onSurfaceChanged( null, view.getWidth(), view.getHeight() );
            for ( int i = 0; i < 3; i++ )
            {
                renderer.onDrawFrame( null );
            }
        } );
    }
}
