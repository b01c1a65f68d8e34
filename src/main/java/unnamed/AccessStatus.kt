package unnamed

/** What the age check allows: purchases and personalised ads, or not, or with a parent's approval. */
enum class AccessStatus { ENABLED, DISABLED, PARENTAL_CONSENT_REQUIRED, DISABLED_PENDING_APPROVAL }

/** The consent level is the ad targeting type under another name. */
typealias ConsentLevel = AdTargetingType
