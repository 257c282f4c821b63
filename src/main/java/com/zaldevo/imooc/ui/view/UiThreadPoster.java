/*
 * Runs Runnables later on the thread whose Looper backs one shared static Handler. Each Runnable
 * is wrapped in a message, and the handler unpacks and runs it.
 */
package com.zaldevo.imooc.ui.view;

import android.os.Handler;
import android.os.Message;

public class UiThreadPoster {
    private static final int WHAT_RUN = 1000;
    /**
     * Created when the class loads, so it binds to the Looper of the thread that first touches the
     * class, and that thread must have a Looper.
     */
    private static final Handler handler = new MessageHandler();
    public static final int FRAME_DELAY = 0x10;

    public static class MessageHandler extends Handler {
        private MessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_RUN:
                    // A message with a null Runnable is dropped.
                    if (msg.obj != null) {
                        ((Runnable) msg.obj).run();
                    }
                    break;
            }
        }
    }

    private UiThreadPoster() {
        // Blocks instantiation, even through reflection.
        throw new UnsupportedOperationException();
    }

    public static void post(Runnable r) {
        Message msg = new Message();
        msg.what = WHAT_RUN;
        msg.obj = r;
        // post always waits FRAME_DELAY, which is 16 ms, instead of running at once.
        handler.sendMessageDelayed(msg, FRAME_DELAY);
    }
    
    public static void postDelayed(Runnable r, long delay) {
        Message msg = new Message();
        msg.what = WHAT_RUN;
        msg.obj = r;
        handler.sendMessageDelayed(msg, delay);
    }
}
