/*
 * Passes the child through unchanged, placing it at the origin at its own measured size. Each
 * measure pass stores the incoming constraints in observable state, which awaitConstraints reads
 * through a StateSupplier.
 */
package unnamed

import androidx.compose.ui.layout.LayoutModifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

class ConstraintsTrackingModifier() : ConstraintsAwaiter,LayoutModifier {
    /**
     * Starts from ConstraintsDefaults.initialValue until the first measure pass replaces it.
     */
    val constraints = CoroutineTimeout.mutableStateOf(
        Constraints(ConstraintsDefaults.initialValue)
    )

    override suspend fun awaitConstraints() = CoroutineResultKt.awaitValue(
        StateSupplier(constraints, 1)
    )

    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        this@ConstraintsTrackingModifier.constraints.value = constraints
        val placeable = measurable.measure(constraints)
        return layout(placeable.width, placeable.height) {
            placeable.placeRelative(0, 0)
        }
    }
}
