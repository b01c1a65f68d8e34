/*
 * Factory whose every createDataSource call returns whatever the static PlaceholderDataSource.b()
 * gives, with no configuration.
 */
package unnamed;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.PlaceholderDataSource;

public final class PlaceholderDataSourceFactory implements DataSource.Factory {
    @Override // androidx.media3.datasource.DataSource.Factory
    public final DataSource createDataSource() {
        return PlaceholderDataSource.b();
    }
}
