package unnamed

import kotlinx.coroutines.flow.FlowCollector

/**
 * The count lives in the shared RetryCounter, so it carries over between collectors that share it.
 */
class EveryNthCollector(
    @JvmField val n: RetryCounter,
    @JvmField val interval: Int,
    @JvmField val collector: FlowCollector<Any?>,
    @JvmField val marker: Any?
) : FlowCollector<Any?> {


    override suspend fun emit(value: Any?) {


        // Получаем актуальный номер текущей эмиссии значения


        val currentValue = ++n.count


        // Проверяем попали в размер окна или нет


        if (currentValue < this.interval) {

            // Если еще нет - передаем значение дальше

            this.collector.emit(value)


        } else {

            // Иначе отдаем значение через FlowLimits вместе с маркером

            FlowLimits.emitAndAbort(this.collector, value, this.marker)
        }
    }
}
