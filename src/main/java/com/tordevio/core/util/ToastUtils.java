package com.tordevio.core.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.tordevio.core.FobApp;

import java.util.Timer;
import java.util.TimerTask;

import me.drakeet.support.toast.ToastCompat;

/**
 * 吐司工具类
 * 提供全局可用此工具类
 */
public class ToastUtils {

    public static void show(final CharSequence text) {
        show(FobApp.getContext(), text, Toast.LENGTH_SHORT);
    }

    public static void show(final int id) {
        show(FobApp.getContext(), id, Toast.LENGTH_SHORT);
    }

    public static void show(final Context ctx, final int id) {
        show(ctx, ctx.getResources().getText(id), Toast.LENGTH_SHORT);
    }

    public static void show(final Context ctx, final int id, final int duration) {
        show(ctx, ctx.getResources().getText(id), duration);
    }

    public static void show(final Context ctx, final CharSequence msg) {
        show(ctx, msg, Toast.LENGTH_SHORT);
    }
    public static void showCenter(final Context ctx, final CharSequence msg) {
        Toast toast =  ToastCompat.makeText(
                ctx.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Every overload except showCenter, showAtLocation and showWithTime ends here, so their text
     * passes through IPUtils.getDealMsg before display. The application context is used so the
     * toast does not hold on to the caller's context.
     */
    public static void show(final Context ctx, final CharSequence msg, final int duration) {
        String msgTip =  IPUtils.getDealMsg(msg.toString());
        ToastCompat.makeText(ctx.getApplicationContext(), msgTip, duration).show();
    }

    /**
     * The string resource is used as a String.format pattern, so literal percent signs in it must
     * be escaped.
     */
    public static void show(final Context ctx, final int id, final Object... args) {
        show(ctx, String.format(ctx.getResources().getString(id), args), Toast.LENGTH_SHORT);
    }

    public static void show(final Context ctx, final String msg, final Object... args) {
        show(ctx, String.format(msg, args), Toast.LENGTH_SHORT);
    }

    public static void show(final Context ctx, final int id, final int duration,
                            final Object... args) {
        show(ctx, String.format(ctx.getResources().getString(id), args), duration);
    }

    public static void show(final Context ctx, final String msg, final int duration,
                            final Object... args) {
        show(ctx, String.format(msg, args), duration);
    }


    /**
     * Show a toast at the given offset from the top-left corner.
     *
     * @param ctx      the context
     * @param msg      the text to set
     * @param duration the duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     * @param xOffset  the xoffset of toast (px)
     * @param yOffset  the yoffset of toast (px)
     */

    public static void showAtLocation(final Context ctx,
                                      final String msg,
                                      final int duration,
                                      final int xOffset,
                                      final int yOffset) {
        Toast toast = ToastCompat.makeText(ctx
                        .getApplicationContext(), msg,
                duration
        );
        toast.setGravity(Gravity.LEFT | Gravity.TOP, xOffset, yOffset);
        toast.show();
    }

    public static void showWithTime(final Context ctx, final String msg, final int keepTime){
         // Unlike the other overloads, this passes ctx itself rather than its application context.
         showWithTime(ToastCompat.makeText(ctx
                 , msg, Toast.LENGTH_LONG
         ),keepTime);
    }

    public static void showWithTime(final Context ctx, final int id, final int keepTime){
        showWithTime(ToastCompat.makeText(ctx
                , ctx.getString(id), Toast.LENGTH_LONG
        ),keepTime);

    }

    /**
     * Show toast for custom time: re-shows it every 3 seconds until keepTime elapses.
     * @param toast
     * @param keepTime
     */
    public static void showWithTime(final Toast toast, final int keepTime){
        // The first show runs at once, then every 3000 ms. With keepTime 7000, the toast is shown
        // at 0, 3000 and 6000 ms, and both are cancelled at 7000 ms.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }

        },0, 3000);

        // A one-shot timer that stops the repeat timer, so keepTime sets how long the repeats
        // last, and then ends its own thread.
        final Timer stopTimer = new Timer();
        stopTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
                stopTimer.cancel();
            }

        }, keepTime);
    }
}
