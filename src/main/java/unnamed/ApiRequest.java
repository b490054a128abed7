/*
 * Holds one request's HTTP method, GET unless set, and an optional body; a null body sends
 * nothing.
 */
package unnamed;

/**
 * One request for ApiClient: its HTTP method and body.
 */
public final class ApiRequest {
    String method = "GET";
    RequestBody body;

    public void setMethod(String method) {
        this.method = method;
    }

    public void setBody(RequestBody body) {
        this.body = body;
    }
}
