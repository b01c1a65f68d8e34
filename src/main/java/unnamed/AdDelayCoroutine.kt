package unnamed

import kotlinx.coroutines.CoroutineScope

/**
 * The coins' steps around the rewarded video, on the main thread. Kind 0 spends `context` coins
 * before a write: true when they are there (or nothing is charged, or the app is bought), and
 * then they are taken. The other kinds follow the rewarded video: 10 starts the gap after a show
 * (`context` seconds left), 11 it closed, 12 it expired, 13 it failed to load, 15 it was watched to
 * the end (the reward: one coin), 16 it loaded.
 */
class AdDelayCoroutine(
    private val context: Int,
    continuation: Any? = null,
    private val kind: Int = 0,
    private val ready: Boolean = false
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        run()
    }

    suspend fun run(): Any? {
        when (kind) {
            0 -> {
                val coins = PurchaseSync.countLiveData.value ?: 0
                if (context <= 0 || BillingState.premiumLiveData.value == true) return true
                if (coins < context) return false
                setCoins(coins - context)
                return true
            }
            10 -> {
                AdsManager.loadStateLiveData.value = context
                AdsManager.readyLiveData.value = ready
            }
            11 -> {
                synchronized(AdsManager.showTimesLock) { AdsManager.showTimes.add(System.currentTimeMillis()) }
                AdsManager.adsDisabledLiveData.value = false
            }
            12 -> AdsManager.readyLiveData.value = false
            13 -> {
                AdsManager.adsDisabledLiveData.value = false
                AdsManager.readyLiveData.value = false
            }
            15 -> {
                setCoins((PurchaseSync.countLiveData.value ?: 0) + 1)
                DiskBootSetup.showToastOnMainThread(DialogHelper.getString(StringResources.you_have_earned_1_coin))
            }
            16 -> {
                AdsManager.adsDisabledLiveData.value = false
                AdsManager.readyLiveData.value = true
            }
        }
        return Unit
    }

    private fun setCoins(coins: Int) {
        PurchaseSync.countLiveData.value = coins
        DialogHelper.preferences.edit().putInt(PurchaseSync.countKey, coins).apply()
    }
}
