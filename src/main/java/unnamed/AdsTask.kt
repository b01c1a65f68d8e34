package unnamed

import com.appodeal.consent.ConsentManager
import com.appodeal.consent.PrivacyOptionsRequirementStatus
import kotlinx.coroutines.CoroutineScope

/** The ad cards' steps: 1 settles the consent the ads need, 3 waits for the MREC to load (its answer). */
class AdsTask(arity: Int, continuation: Any?, private val kind: Int) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = when (kind) {
        1 -> {
            AdsManager.consentChecked =
                ConsentManager.getPrivacyOptionsRequirementStatus() != PrivacyOptionsRequirementStatus.Unknown
            Unit
        }
        else -> AdsManager.mrecDeferred?.await() ?: false
    }
}
