/*
 * Another field-free SealedEvent subtype that adds no behaviour of its own.
 */
package app.channels;

public final class SealedEventB extends app.channels.SealedEvent {
}
