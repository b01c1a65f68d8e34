/*
 * Packs a call and up to five arguments into a Runnable so it can run later. The kind decides
 * which static helper run forwards the stored fields to, and how each field is cast. The general
 * constructor takes kind as its last argument, for the byte[] and SettableFuture cases 0 to 2. The
 * two typed constructors fix kind at 4 and 3.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;

import com.google.common.util.concurrent.SettableFuture;

import io.bidmachine.media3.common.Format;
import io.bidmachine.media3.exoplayer.drm.OfflineLicenseHelper;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;
    public final int number;
    public final Object last;

    /**
     * Only kinds 0, 1 and 2 match these argument types. Passing 3, for example, makes run cast the
     * byte[] to SensorEventListener and throw ClassCastException.
     */
    public DeferredTask(Object obj, int i, byte[] bArr, SettableFuture settableFuture, Object obj2, int i2) {
        this.kind = i2;
        this.target = obj;
        this.number = i;
        this.first = bArr;
        this.second = settableFuture;
        this.last = obj2;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object obj = this.last;
        Object obj2 = this.second;
        int i2 = this.number;
        Object obj3 = this.first;
        Object obj4 = this.target;
        // Kinds 0 to 2 forward the same five values, in the same order, to three different
        // OfflineLicenseHelper classes. Any kind other than 0 to 3 falls to the default branch,
        // which the kind-4 constructor relies on.
        switch (i) {
            case 0:
                OfflineLicenseHelper.a((OfflineLicenseHelper) obj4, i2, (byte[]) obj3, (SettableFuture) obj2, (Format) obj);
                return;
            case 1:
                androidx.media3.exoplayer.drm.OfflineLicenseHelper.d((androidx.media3.exoplayer.drm.OfflineLicenseHelper) obj4, i2, (byte[]) obj3, (SettableFuture) obj2, (androidx.media3.common.Format) obj);
                return;
            case 2:
                com.google.android.exoplayer2.drm.OfflineLicenseHelper.e((com.google.android.exoplayer2.drm.OfflineLicenseHelper) obj4, i2, (byte[]) obj3, (SettableFuture) obj2, (com.google.android.exoplayer2.Format) obj);
                return;
            case 3:
                com.applovin.impl.f0.a((com.applovin.impl.f0) obj4, (SensorEventListener) obj3, (Sensor) obj2, i2, (com.applovin.impl.sdk.o) obj);
                return;
            default:
                com.my.target.l2.b((com.my.target.o3) obj4, (String) obj3, i2, (com.my.target.w0) obj2, (com.my.target.g3) obj);
                return;
        }
    }

    public DeferredTask(com.my.target.o3 o3Var, String str, int i, com.my.target.w0 w0Var, com.my.target.g3 g3Var) {
        this.kind = 4;
        this.target = o3Var;
        this.first = str;
        this.number = i;
        this.second = w0Var;
        this.last = g3Var;
    }

    /**
     * The listener goes into first and the sensor into second, which are the slots case 3 reads
     * them from.
     */
    public DeferredTask(com.applovin.impl.f0 f0Var, SensorEventListener sensorEventListener, Sensor sensor, int i, com.applovin.impl.sdk.o oVar) {
        this.kind = 3;
        this.target = f0Var;
        this.first = sensorEventListener;
        this.second = sensor;
        this.number = i;
        this.last = oVar;
    }
}
