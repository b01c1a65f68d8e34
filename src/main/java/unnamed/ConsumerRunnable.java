/*
 * Runs one of two static repository calls on a stored consumer, so either call can be posted as a
 * Runnable.
 */
package unnamed;

import com.smaato.sdk.core.mvvm.repository.SmaatoSdkRepository;
import com.smaato.sdk.core.util.fi.Consumer;

public final class ConsumerRunnable implements Runnable {
    public final int mode;
    public final Consumer consumer;

    public ConsumerRunnable(Consumer consumer, int mode) {
        this.mode = mode;
        this.consumer = consumer;
    }

    @Override
    public final void run() {
        // Mode 0 calls n, and any other mode calls e.
        switch(this.mode) {
            case 0: {
                SmaatoSdkRepository.n(this.consumer);
                return;
            }
            default: {
                SmaatoSdkRepository.e(this.consumer);
                return;
            }
        }
    }
}
