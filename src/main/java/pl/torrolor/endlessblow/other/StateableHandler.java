package pl.torrolor.endlessblow.other;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Stack;

/**
 * Handler that can be paused and resumed.
 */


public class StateableHandler extends Handler {

    /**
     * the messages are backed up when the handler is paused, and then sent when the handler is resumed
     */
    private Stack<Message> stack;

    /**
     * whether or not the handler is currently paused
     */
    private boolean is_paused;

    /**
     * Creates a new stateable handler for the given
     * looper
     *
     * @param looper the looper to handle messages for
     */
    public StateableHandler(Looper looper) {
        super(looper);
        stack = new Stack<>();
        is_paused = false;
    }

    /**
     * Pauses the handler. Messages received will be saved, to be dispatched when the handler is resumed.
     */
    synchronized public void pause() {
        is_paused = true;
    }

    /**
     * Resumes the handler. After resuming, any backlogged messages will be dispatched, in their
     * received order.
     */
    synchronized public void resume() {
        is_paused = false;
        // Pop yields the newest message first, and each goes to the front. So saved m1, m2, m3 end
        // up queued as m1, m2, m3, ahead of anything already waiting.
        while(!stack.empty())
            sendMessageAtFrontOfQueue(stack.pop());
    }

    @Override
    public void dispatchMessage(Message msg) {
        // A copy is saved because the looper recycles the original message once dispatch returns.
        if(is_paused) // save the messages, then send them when the handler is allowed to process them
            stack.push(Message.obtain(msg));
        else
            super.dispatchMessage(msg);
    }
}
