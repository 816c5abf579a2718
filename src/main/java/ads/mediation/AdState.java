/*
 * Lifecycle of a provider's banner or interstitial, kept per provider.
 */
package ads.mediation;

public enum AdState {
    NOTHING, LOADING, READY, SHOWING, FAILED
}
