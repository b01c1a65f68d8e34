/*
 * Measure policy that neither measures nor places its children and always reports the minimum
 * width and height the constraints allow, for example 0 when the constraints span 0 to 300.
 */
package unnamed

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

object MinSizeMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        return layout(
            width = constraints.minWidth,
            height = constraints.minHeight,
            placementBlock = {},
        )
    }
}
