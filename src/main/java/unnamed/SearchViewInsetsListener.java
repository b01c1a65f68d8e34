/*
 * Lets one object act as both the Material internal and the AndroidX window-insets listener for a
 * SearchView. Each callback is forwarded, together with the stored view, to a static SearchView
 * helper.
 */
package unnamed;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.internal.ViewUtils;
import com.google.android.material.search.SearchView;

public final class SearchViewInsetsListener implements ViewUtils.OnApplyWindowInsetsListener, OnApplyWindowInsetsListener {

  public final SearchView searchView;

  public SearchViewInsetsListener(SearchView searchView) {
    this.searchView = searchView;
  }

  @Override
  public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
    return SearchView.c(searchView, view, insets);
  }

  /**
   * The padding variant receives the view's recorded relative padding and forwards it unchanged.
   */
  @Override
  public WindowInsetsCompat onApplyWindowInsets(
      View view,
      WindowInsetsCompat insets,
      ViewUtils.RelativePadding padding) {
    return SearchView.b(searchView, view, insets, padding);
  }
}
