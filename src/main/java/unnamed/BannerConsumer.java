/*
 * Forwards a value from a Smaato consumer callback to one of three static BannerViewModel methods,
 * chosen by kind: 0 treats it as an AdRequest, 1 as an AdResponse and any other kind as a
 * Throwable.
 */
package unnamed;

import com.smaato.sdk.banner.viewmodel.BannerViewModel;
import com.smaato.sdk.core.mvvm.model.AdRequest;
import com.smaato.sdk.core.mvvm.model.AdResponse;
import com.smaato.sdk.core.util.fi.Consumer;

public final class BannerConsumer implements Consumer {
   public final int kind;
   public final BannerViewModel model;

   public BannerConsumer(BannerViewModel model, int kind) {
      this.kind = kind;
      this.model = model;
   }

   @Override
   public void accept(Object obj) {
      int kind = this.kind;
      BannerViewModel model = this.model;
      // A value whose type doesn't match the kind fails with ClassCastException at the cast.
      switch (kind) {
         case 0:
            BannerViewModel.m(model, (AdRequest) obj);
            return;
         case 1:
            BannerViewModel.h(model, (AdResponse) obj);
            return;
         default:
            BannerViewModel.g(model, (Throwable) obj);
            return;
      }
   }
}
