/*
 * Turns an age-signals result into an ad-targeting consent setting when the function is built with
 * case index 3, and returns Unit without acting for any other index. Under the consent singleton's
 * lock it reads the user status and upper age, picks a targeting type and access status, and falls
 * back to the adult default on null, unknown or failing input. Each outcome sets consent before
 * flushPending is called.
 */
package unnamed;

import com.google.android.play.agesignals.AgeSignalsResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A single Function1 whose behaviour is chosen by caseIndex. The app's case: 3, the age-signals
 * result, which sets the consent and answers the waiting callers.
 */
public final class IndexedDispatchFunction implements Function1 {
    public IndexedDispatchFunction(int i) {
        this.caseIndex = i;
    }
    /**
     * Fixed at construction; only the value 3 selects any behaviour in invoke.
     */
    public final int caseIndex;

    @Override
    public final Object invoke(Object obj) {
        switch (this.caseIndex) {
            case 3:
                AgeSignalsResult it = (AgeSignalsResult) obj;
                AgeSignalsConsent consent = AgeSignalsConsent.INSTANCE;
                // Locks the shared singleton so that setting consent and flushing happen as one
                // step with respect to other code that locks the same object.
                synchronized (consent) {
                    try {
                        if (it == null) {
                            consent.applyAdultDefault("Null result");
                            consent.flushPending();
                        } else {
                            Integer userStatus = it.userStatus();
                            // A missing status becomes 4, which sends the result to the
                            // adult-default branch below.
                            int status = userStatus != null ? userStatus.intValue() : 4; // Default to UNKNOWN
                            Integer ageUpper = it.ageUpper();
                            Integer ageUpperInt = null;
                            // A missing, zero or negative upper age becomes 0. For example,
                            // ageUpper -1 with status 1 passes 0 to setAgeBasedConsent.
                            if (ageUpper != null && ageUpper.intValue() > 0) {
                                ageUpperInt = ageUpper;
                            }
                            int ageUpperValue = ageUpperInt != null ? ageUpperInt.intValue() : 0;
                            switch (status) {
                                case 0:
                                    consent.setConsent(AdTargetingType.PERSONALIZED, AccessStatus.ENABLED);
                                    break;
                                case 1:
                                    consent.setAgeBasedConsent(ageUpperValue);
                                    break;
                                case 2:
                                    consent.setConsent(AdTargetingType.CONTEXTUAL, AccessStatus.DISABLED_PENDING_APPROVAL);
                                    break;
                                case 3:
                                    consent.setConsent(AdTargetingType.CONTEXTUAL, AccessStatus.DISABLED);
                                    break;
                                case 4:
                                    consent.applyAdultDefault("Unknown verification status");
                                    break;
                                default:
                                    consent.applyAdultDefault("Unexpected status: " + status);
                                    break;
                            }
                            consent.flushPending();
                        }
                    } catch (Exception e) {
                        // Any exception raised while reading the result, setting consent or
                        // flushing lands here and causes a second flush after the adult default is
                        // applied.
                        consent.applyAdultDefault("Error processing result: " + e.getMessage());
                        consent.flushPending();
                    }
                    return Unit.INSTANCE;
                }
            // Other indices ignore the argument.
            default:
                return Unit.INSTANCE;
        }
    }
}
