package unnamed

/** What the age check allows: purchases and personalised ads, or not, or with a parent's approval. */
enum class AccessStatus { ENABLED, DISABLED, DISABLED_PENDING_APPROVAL, PARENTAL_CONSENT_REQUIRED }

/** The consent level is the ad targeting type under another name. */
typealias ConsentLevel = AdTargetingType
