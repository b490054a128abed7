/*
 * Declares an empty final subtype of AdEvent with no members of its own.
 */
package unnamed;

public final class CustomEvent extends AdEvent {
}
