/*
 * Stand-in for the Cocos2d-x engine's GL surface view. The engine's GL thread is not here, so
 * queueEvent keeps the events in order; runQueuedEvents runs them as that thread would.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private final Queue<Runnable> mEvents = new ConcurrentLinkedQueue<>();

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void queueEvent(Runnable event) {
        mEvents.add(event);
    }

    public void runQueuedEvents() {
        for (Runnable event; (event = mEvents.poll()) != null; ) {
            event.run();
        }
    }
}
