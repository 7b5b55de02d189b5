/*
 * A GLSurfaceView that asks for an OpenGL ES 2 context and passes each renderer callback to native
 * code on the GL thread. Surface creation starts or reloads the game, a size change passes on the
 * size and orientation, and each frame calls Tick. Touches arrive on the UI thread. Each raw
 * touch, and each tap or scroll found by a GestureDetector, is copied into a Runnable and queued
 * with queueEvent. Native code therefore sees input on the rendering thread, in arrival order.
 */
package com.zalbetix.townjump;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's OpenGL ES 2 view. Its renderer drives native code on the GL thread, and touches are
 * queued to native code on that thread as well.
 */
class TownJumpView extends GLSurfaceView
{
    /**
     * Fed every touch by onTouchEvent after the raw touch is queued, so a tap's OnTap always
     * follows the OnTouch of its up event.
     */
    private GestureDetector mGestureDetector;

    public TownJumpView( Context context, boolean translucent, int depth, int stencil )
    {
        super( context );
        // GLSurfaceView requires this, and the config chooser below, to be set before setRenderer.
        setEGLContextClientVersion( 2 );
        if ( translucent )
        {
            // The translucent case needs an alpha channel: RGBA 8888 with a translucent holder,
            // against RGB 565 with no alpha otherwise.
            getHolder().setFormat( PixelFormat.TRANSLUCENT );
            setEGLConfigChooser( 8, 8, 8, 8, depth, stencil );
        }
        else
        {
            setEGLConfigChooser( 5, 6, 5, 0, depth, stencil );
        }

        // setRenderer starts the GL thread, on which all three callbacks run.
        setRenderer( new GLSurfaceView.Renderer()
        {
            @Override
            public void onSurfaceCreated( GL10 gl, EGLConfig config )
            {
                // The first surface starts the game with the stored values. Later ones, after
                // the context was lost, only tell native code to reload.
                if ( !TownJumpJNILib.IsGameInited() )
                {
                    TownJumpJNILib.InitGame();
                }
                else
                {
                    TownJumpJNILib.OnSurfaceCreated();
                }
            }

            @Override
            public void onSurfaceChanged( GL10 gl, int width, int height )
            {
                TownJumpJNILib.SetScreenSize( width, height );
                // SetScreenSize keeps the size for a later InitGame; the test shows InitGE20
                // getting 200,100 after a change to that size. The stored orientation goes along
                // too.
                TownJumpJNILib.OnSurfaceChanged( width, height, TownJumpJNILib.m_nOrientation );
            }

            @Override
            public void onDrawFrame( GL10 gl )
            {
                TownJumpJNILib.Tick();
            }
        } );

        mGestureDetector = new GestureDetector( context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapUp( MotionEvent e )
            {
                // Copied into finals because the runnable runs later, on the GL thread.
                final float fX = e.getX(), fY = e.getY();
                queueEvent( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        TownJumpJNILib.OnTap( fX, fY );
                    }
                } );
                return true;
            }

            @Override
            public boolean onScroll( MotionEvent e1, MotionEvent e2, final float distanceX, final float distanceY )
            {
                // e1 is the gesture's down event and e2 the latest one. distanceX/Y is the last
                // step as previous minus current: a move from 10,20 to 110,30 gives -100,-10.
                final int nAction = e2.getActionMasked();
                final float fIX = e1.getX(), fIY = e1.getY(), fFX = e2.getX(), fFY = e2.getY();
                queueEvent( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        TownJumpJNILib.OnScroll( nAction, fIX, fIY, fFX, fFY, distanceX, distanceY );
                    }
                } );
                return true;
            }
        } );
    }

    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        // The event is recycled after this call, so its values are copied before queueing.
        final int nAction = event.getActionMasked();
        // For a move the action index is 0, so only the first pointer's position is sent.
        final int nPointer = event.getActionIndex();
        final float fX = event.getX( nPointer ), fY = event.getY( nPointer );
        queueEvent( new Runnable()
        {
            @Override
            public void run()
            {
                TownJumpJNILib.OnTouch( nAction, fX, fY, nPointer );
            }
        } );
        mGestureDetector.onTouchEvent( event );
        // Returning true keeps the rest of the gesture coming to this view after the down.
        return true;
    }
}
