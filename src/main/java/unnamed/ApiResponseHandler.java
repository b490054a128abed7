package unnamed;

import org.json.JSONObject;

/**
 * Receives the answer of one platform API call (ApiConnection.send) on the main thread.
 */
public abstract class ApiResponseHandler {
    /** The call's result object. */
    public abstract void onSuccess(JSONObject json);

    /** The call did not get an answer (an IOException) or got an HTTP error status (HttpResponseException). */
    public abstract void onFailure(Throwable error, String content);

    /** The platform answered with an error object. */
    public abstract void onFailure(ApiError error, JSONObject response);
}
