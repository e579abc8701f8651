/*
 * A SealedEvent subtype with no fields or methods of its own.
 */
package app.channels;

public final class SealedEventA extends app.channels.SealedEvent {
}
