/*
 * Implements five SDK callback interfaces in one object; each callback casts target to the type
 * that callback needs and passes it, the enabled flag and its own argument on to a static SDK
 * method. The interface the instance is registered under therefore decides what target must be;
 * any other target fails with ClassCastException.
 */
package unnamed;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityTokenResponse;
import com.google.firebase.appcheck.playintegrity.internal.PlayIntegrityAppCheckProvider;
import com.pubmatic.sdk.common.OpenWrapSDKInitializer;
import com.pubmatic.sdk.common.OpenWrapSDKInitializerImpl;
import com.pubmatic.sdk.common.cache.POBCacheManager;

import io.bidmachine.BidMachine;
import io.bidmachine.util.Executable;
import io.bidmachine.utils.lazy.LazyValue;

import net.pubnative.lite.sdk.UserDataManager;
import net.pubnative.lite.sdk.utils.HyBidAdvertisingId;

public final class CallbackAdapter2 implements LazyValue, SuccessContinuation, HyBidAdvertisingId.Listener, Executable, POBCacheManager.UserAgentListener {
   public final Object target;
   public final boolean enabled;

   public CallbackAdapter2(Object target, boolean enabled) {
      this.target = target;
      this.enabled = enabled;
   }

   /**
    * Same result as the other constructor; only the parameter order differs.
    */
   public CallbackAdapter2(boolean enabled, Object target) {
      this.enabled = enabled;
      this.target = target;
   }

   @Override
   public void execute(Object o) {
      // Needs target to be a controller.b and the argument a controller.e.
      io.bidmachine.rendering.internal.controller.b.g(
              (io.bidmachine.rendering.internal.controller.b) this.target, this.enabled,
              (io.bidmachine.rendering.internal.controller.e) o);
   }

   @Override
   public Object get() {
      // Needs target to be a String, which is passed to BidMachine.q together with the flag.
      return BidMachine.q((String) this.target, this.enabled);
   }

   @Override
   public void onHyBidAdvertisingIdFinish(String advertisingId, Boolean limitTracking) {
      // Needs target to be a UserDataManager; the advertising id and limit-tracking flag are
      // passed through unchanged.
      UserDataManager.a((UserDataManager) this.target, this.enabled, advertisingId, limitTracking);
   }

   @Override
   public void onUserAgentReceived(String userAgent) {
      OpenWrapSDKInitializer.Listener listener = (OpenWrapSDKInitializer.Listener) this.target;
      // Needs target to be an OpenWrapSDKInitializer.Listener; the flag comes first in this call.
      OpenWrapSDKInitializerImpl.b(this.enabled, listener, userAgent);
   }

   @Override
   public Task then(Object response) {
      // Needs target to be a PlayIntegrityAppCheckProvider; the Task returned by the provider
      // becomes the continuation's result.
      return PlayIntegrityAppCheckProvider.a((PlayIntegrityAppCheckProvider) this.target, this.enabled, (IntegrityTokenResponse) response);
   }
}
