/*
 * Supplies a version string by calling ErrorFormatter.currentVersion on each request.
 */
package com.moloco.sdk.internal.services.usertracker;

import unnamed.ErrorFormatter;

public final class VersionProvider implements VersionSource {

    @Override // com.moloco.sdk.internal.services.usertracker.VersionSource
    public String getVersion() {
        return ErrorFormatter.currentVersion();
    }
}
