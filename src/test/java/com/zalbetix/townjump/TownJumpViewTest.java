/*
 * Robolectric tests that drive TownJumpView's renderer and touch handling and read the engine log.
 * The first brings a surface up on a fresh game and checks InitGame with the launch size and
 * orientation, one OnSurfaceChanged and three frames. It then calls the renderer on the GL thread
 * to show that an inited game gets only OnSurfaceCreated, and that the newest size reaches
 * InitGame. The second dispatches touches and checks that each raw OnTouch comes before its
 * gesture's OnTap or OnScroll.
 */
package com.zalbetix.townjump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith( RobolectricTestRunner.class )
public class TownJumpViewTest
{
    @Test
    public void rendererStartsTheGameWithTheStoredValuesThenDraws()
    {
        TownJumpActivity activity = StartGame.launch().get();
        TownJumpView view = StartGame.view( activity );
        // A game that an earlier test started is shut down, as on a new launch.
        TownJumpJNILib.ShutDownGE20();
        EngineCalls.takeCalls();

        StartGame.surfaceUp( view );
        // The launch size is 320 by 470 with orientation 2, read from m_nOrientation.
        assertEquals( "IsGameInited()\nInitGE20(assets,320,470,2,0," + activity.getFilesDir() + "," + activity.getExternalFilesDir( null ) + ",en)\n"
                + "OnSurfaceChanged(320,470,2)\nTick()\nTick()\nTick()\n", EngineCalls.takeCalls() );

        // A new surface on an inited game only tells the engine. Its size is kept for InitGame.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField( view, "mRenderer" );
        StartGame.onGLThread( view, () ->
        {
            renderer.onSurfaceCreated( null, null );
            renderer.onSurfaceChanged( null, 200, 100 );
            TownJumpJNILib.InitGame();
        } );
        assertTrue( EngineCalls.takeCalls().startsWith( "IsGameInited()\nOnSurfaceCreated()\nOnSurfaceChanged(200,100,2)\nInitGE20(assets,200,100,2," ) );
    }

    @Test
    public void tapAndDragReachTheEngine()
    {
        TownJumpView view = StartGame.view( StartGame.launch().get() );
        EngineCalls.takeCalls();
        long t = SystemClock.uptimeMillis();

        view.dispatchTouchEvent( MotionEvent.obtain( t, t, MotionEvent.ACTION_DOWN, 10, 20, 0 ) );
        view.dispatchTouchEvent( MotionEvent.obtain( t, t + 50, MotionEvent.ACTION_UP, 10, 20, 0 ) );
        StartGame.onGLThread( view, () -> { } );
        // Actions 0 and 1 are down and up, and the last argument is pointer index 0. OnTap follows
        // the up's OnTouch because the detector runs after the queueing.
        assertEquals( "OnTouch(0,10,20,0)\nOnTouch(1,10,20,0)\nOnTap(10,20)\n", EngineCalls.takeCalls() );

        // A second down within the double-tap timeout would be a double tap, not a drag.
        view.dispatchTouchEvent( MotionEvent.obtain( t + 1000, t + 1000, MotionEvent.ACTION_DOWN, 10, 20, 0 ) );
        view.dispatchTouchEvent( MotionEvent.obtain( t + 1000, t + 1050, MotionEvent.ACTION_MOVE, 110, 30, 0 ) );
        StartGame.onGLThread( view, () -> { } );
        // Action 2 is a move. The scroll passes the down point, the current point and the distance
        // as previous minus current: 10-110 and 20-30.
        assertEquals( "OnTouch(0,10,20,0)\nOnTouch(2,110,30,0)\nOnScroll(2,10,20,110,30,-100,-10)\n", EngineCalls.takeCalls() );
    }
}
