/*
 * Checked exception exposing a response body through getBody.
 */
package jp.obtarel.sakasho.core.network;

public class RawResponseException extends Exception {
    private byte[] body;
    public byte[] getBody() {
       return body;
    }
}
