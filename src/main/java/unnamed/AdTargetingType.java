/*
 * Lists the two ad targeting modes a request can use: personalized or contextual.
 */
package unnamed;

public enum AdTargetingType {
	PERSONALIZED,

	CONTEXTUAL;
}
