/*
 * Runs a render loop on its own thread: while the running flag is set, it locks the surface's
 * canvas, lets a GameMainSurface refresh its bitmap objects, draws the surface, posts the canvas,
 * then sleeps. setRunning(true) must be called before start, or the loop exits at once.
 */
package pl.torrolor.endlessblow.other;

import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameThread<T extends SurfaceView> extends Thread {
    private final SurfaceHolder surfaceHolder;
    private final T gameSurface;
    private boolean isLocked = false;
    /**
     * Volatile, so a change made by setRunning from another thread is seen by the loop on its next
     * check.
     */
    private volatile boolean running;


    public void setRunning(final boolean running) {
        this.running = running;
    }

    public GameThread(T gameSurface, SurfaceHolder surfaceHolder) {
        this.gameSurface = gameSurface;
        this.surfaceHolder = surfaceHolder;
    }

    @Override
    public void run() {


        long startTime = System.nanoTime();
        while (running) {
            // #FPS Logic

            Canvas canvas = null;

            // When lockCanvas yields null, entering synchronized throws NullPointerException,
            // which the catch swallows, so that frame is skipped.
            try {
                // #Lock Canvas
                if (!isLocked) {
                    canvas = this.surfaceHolder.lockCanvas();

                    // lockCanvas returns null while the surface is not ready
                    isLocked = canvas != null;
                }
                // #Sync
                synchronized (canvas) {
                    if (gameSurface instanceof GameMainSurface) {
                        ((GameMainSurface) gameSurface).updateBitmapObjects();
                    }
                    this.gameSurface.draw(canvas);
                }


            } catch (Exception e) {
                // Do nothing.
            } finally {
                // Unlock the canvas whenever it was locked, even after an exception.
                if (canvas != null && isLocked) {
                    this.surfaceHolder.unlockCanvasAndPost(canvas);
                    isLocked = false;
                }

            }
            // Sleep at least 50 ms between frames
            long time = (System.nanoTime() - startTime) / 10_000_000;
            if (time < 50) {
                time = 50; // Millisecond
            }
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
            // Reset after sleeping, so the next pause is measured from the start of the following
            // frame's work.
            startTime = System.nanoTime();
            System.out.print(".");
        }

    }
}
