/*
 * A checked exception that only carries a message about an unreadable game server answer.
 */
package jp.obtarel.sakasho.core.network;

/** The game server's answer could not be read. */
public class InvalidResponseException extends Exception {
    public InvalidResponseException(String message) {
        super(message);
    }
}
