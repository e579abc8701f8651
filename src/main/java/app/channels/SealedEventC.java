/*
 * A third SealedEvent subtype, empty, declaring nothing beyond its parent.
 */
package app.channels;

public final class SealedEventC extends app.channels.SealedEvent {
}
