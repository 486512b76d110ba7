package pl.torrolor.endlessblow.other;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;

/**
 * Draws a blood effect around the point where the user attacks.
 */
public class VisualEffectWhenAttack
{
    private final PaintTemplates pt;
    private final Handler handlerAttackEffect;

    // offsets of the effect drops from the touch point:
    public float moveEffectX1;
    public float moveEffectY1;
    public float moveEffectX2;
    public float moveEffectY2;
    public float moveEffectX3;
    public float moveEffectY3;
    public float moveEffectX4;
    public float moveEffectY4;
    public float moveEffectX5;
    public float moveEffectY5;


    public VisualEffectWhenAttack( final Context appContext )
    {
        pt = PaintTemplates.getInstance(appContext);
        // Runnables posted here run on the main thread.
        handlerAttackEffect = new Handler(Looper.getMainLooper()); // need Handler to able to animate.
    }

    /**
     * Returns -1 or 1 with equal chance.
     */
    public int getRandomSign()
    {
        Random r = new Random();
        if(r.nextBoolean())
            return -1;
        else
            return 1;
    }
    // ensure effect will be always animated:
    private double generateRandomMoveSpeed()
    {
        // The range is 0.25 up to just under 11.0.
        return (float) (Math.random() * 10.75) + 0.25;
    }

    /**
     *
     * @param canvas Canvas where to draw effect.
     * @param x The x coordinate where user touched the screen.
     * @param y The y coordinate where user touched the screen.
     */
    public void drawAttackEffect(final Canvas canvas, final float x, final float y )
    {
        // Offsets keep their previous values, so calls without clearEffect build on the last
        // position. From zero, a speed of 2 gives +2 or -2.
        moveEffectX1 = (float) (moveEffectX1 + generateRandomMoveSpeed()) * getRandomSign();
        moveEffectY1 = (float) (moveEffectY1 + generateRandomMoveSpeed()) * getRandomSign();
        moveEffectX2 = (float) (moveEffectX2 + generateRandomMoveSpeed()) * getRandomSign();
        moveEffectY2 = (float) (moveEffectY2 + generateRandomMoveSpeed()) * getRandomSign();
        moveEffectX3 = (float) (moveEffectX3 + generateRandomMoveSpeed()) * getRandomSign();
        moveEffectY3 = (float) (moveEffectY3 + generateRandomMoveSpeed()) * getRandomSign();
        moveEffectX4 = (float) (moveEffectX4 + generateRandomMoveSpeed()) * getRandomSign();
        moveEffectY4 = (float) (moveEffectY4 + generateRandomMoveSpeed()) * getRandomSign();
        moveEffectX5 = (float) (moveEffectX5 + generateRandomMoveSpeed()) * getRandomSign();
        moveEffectY5 = (float) (moveEffectY5 + generateRandomMoveSpeed()) * getRandomSign();

        // The drops are drawn here, in the draw pass that passed the canvas; the canvas is not
        // drawn on after it. Only X1 decides when the effect stops, so the other offsets may
        // already be past 100 while still being drawn.
        if (Math.abs(moveEffectX1) <= 100)
        {
            canvas.drawCircle(x + moveEffectX1, y + moveEffectY1, 10, pt.pBloodRed);
            canvas.drawCircle(x + moveEffectX2, y + moveEffectY2, 10, pt.pBloodRed);
            canvas.drawCircle(x + moveEffectX3, y + moveEffectY3, 10, pt.pBloodRed);
            canvas.drawCircle(x + moveEffectX4, y + moveEffectY4, 10, pt.pBloodRed);
            canvas.drawCircle(x + moveEffectX5, y + moveEffectY5, 10, pt.pBloodRed);
        }

        Runnable r = new Runnable()
        {
            @Override
            public
            void run()
            {
                // the offset may be negative, so the limit applies to its distance
                if (Math.abs(moveEffectX1) <= 100)
                {
                    // Each tick spreads the drops that the next frames draw, scaling every offset
                    // by 1.5, until X1 is past 100.
                    moveEffectX1 += moveEffectX1 / 2;
                    moveEffectY1 += moveEffectY1 / 2;
                    moveEffectX2 += moveEffectX2 / 2;
                    moveEffectY2 += moveEffectY2 / 2;
                    moveEffectX3 += moveEffectX3 / 2;
                    moveEffectY3 += moveEffectY3 / 2;
                    moveEffectX4 += moveEffectX4 / 2;
                    moveEffectY4 += moveEffectY4 / 2;
                    moveEffectX5 += moveEffectX5 / 2;
                    moveEffectY5 += moveEffectY5 / 2;

                    handlerAttackEffect.postDelayed(this, 500);
                }
                else
                {
                    // The runnable is not posted again, so the loop ends here.
                    handlerAttackEffect.removeCallbacks(this);
                }
            }
        };

        // A second call while a loop is running starts another runnable on the same fields, so
        // both runnables scale them on every tick.
        handlerAttackEffect.post(r);
    }

    /**
     * Clear effect - set value to 0.
     */
    public void clearEffect()
    {
        // Resets the offsets so the next drawAttackEffect starts from the touch point.
        moveEffectX1 = 0;
        moveEffectY1 = 0;
        moveEffectX2 = 0;
        moveEffectY2 = 0;
        moveEffectX3 = 0;
        moveEffectY3 = 0;
        moveEffectX4 = 0;
        moveEffectY4 = 0;
        moveEffectX5 = 0;
        moveEffectY5 = 0;
    }
}
