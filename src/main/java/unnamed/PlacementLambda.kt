/*
 * Places the wrapped Placeable at the origin: mode 0 uses absolute place, any other mode
 * placeRelative, which mirrors in right-to-left layouts.
 */
package unnamed

import androidx.compose.ui.layout.Placeable

class PlacementLambda(
    private val placeable: Placeable,
    private val placementMode: Int
) : Function1<Placeable.PlacementScope, Unit> {
    override fun invoke(scope: Placeable.PlacementScope) {
        when (this.placementMode) {
            0 -> with(scope) { placeable.place(0, 0) }
            else -> with(scope) { placeable.placeRelative(0, 0) }
        }
    }
}
