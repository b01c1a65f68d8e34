/*
 * Defers a call that takes a target object and a long, chosen by kind, behind a no-argument
 * function.
 */
package unnamed;

import androidx.compose.ui.graphics.Brush;
import androidx.compose.ui.text.platform.AndroidTextPaint;

import kotlin.jvm.functions.Function0;

import okhttp3.internal.http2.Http2Connection;
import okhttp3.internal.ws.RealWebSocket;

public final class LongArgInvoker implements Function0 {
    public final int kind;
    public final Object target;
    public final long value;

    public LongArgInvoker(Object target, long value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        long value = this.value;
        Object target = this.target;
        // Kind 0 treats target as a Brush for AndroidTextPaint.a, and kind 1 treats it as an
        // Http2Connection for k. Every other kind treats it as a RealWebSocket for d. A target of
        // the wrong class throws ClassCastException.
        switch (kind) {
            case 0:
                return AndroidTextPaint.a((Brush)target, value);

            case 1:
                return Http2Connection.k((Http2Connection)target, value);

        }
        return RealWebSocket.d((RealWebSocket)target, value);
    }
}
