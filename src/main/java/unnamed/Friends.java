/*
 * Static wrappers that turn friend and friend-request operations into requests on versioned paths,
 * each built with a StringBuilder and sent with the caller's handler wrapped in
 * CookedResponseDelegate. Lists are paged with page and ipp query values, actions on one request
 * use PUT with a trailing verb segment, and calls that take ID lists join them with commas into
 * one path segment. Only the calls that validate arguments or build JSON can answer the handler
 * locally; every other call sends its request unchanged, with no range checks on IDs or paging
 * values.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.network.SakashoRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public final class Friends
{
  /**
   * Example: page 2 with 20 per page gives /v1/friends?page=2&ipp=20; the same query shape is used
   * by the received, sent and blocked request lists.
   */
  public static void getFriends(int page, int limitPerPage, ResponseCallback handler)
  {
    StringBuilder b = new StringBuilder();
    b.append("/v1/friends");
    b.append("?page=").append(page);
    b.append("&ipp=").append(limitPerPage);
    
    // The request keeps its default method, since no setHttpMethod call is made.
    new SakashoRequest().setUrl(b.toString()).send(new CookedResponseDelegate(handler));
  }


  /**
   * The request ID becomes a path segment and the call always uses POST; e.g. ID 7 with
   * autoAcceptance gives /v1/friend_requests/7?auto_acception=true, and without it no query is
   * added.
   */
  public static void acceptFriendRequest(int requestID, boolean autoAcceptance, ResponseCallback handler)
  {
    StringBuilder b = new StringBuilder();
    b.append("/v1/friend_requests").append("/" + requestID);
    
    if (autoAcceptance) {
      b.append("?auto_acception=true");
    }
    
    new SakashoRequest().setUrl(b.toString()).setHttpMethod(HttpMethod.POST).send(new CookedResponseDelegate(handler));
  }


  public static void getReceivedFriendRequests(int page, int limitPerPage, ResponseCallback handler)
  {
    StringBuilder b = new StringBuilder();
    b.append("/v1/friend_requests/received_request");
    b.append("?page=").append(page);
    b.append("&ipp=").append(limitPerPage);
    
    new SakashoRequest().setUrl(b.toString()).send(new CookedResponseDelegate(handler));
  }


  public static void getSentFriendRequests(int page, int limitPerPage, ResponseCallback handler)
  {
    StringBuilder b = new StringBuilder();
    b.append("/v1/friend_requests/sent_request");
    b.append("?page=").append(page);
    b.append("&ipp=").append(limitPerPage);
    
    new SakashoRequest().setUrl(b.toString()).send(new CookedResponseDelegate(handler));
  }


  /**
   * approveFriendRequest, rejectFriendRequest, blockFriendRequester and unblockFriendRequester
   * differ only in the last path segment. All four use PUT on the same request ID.
   */
  public static void approveFriendRequest(int requestID, ResponseCallback handler)
  {
    StringBuilder b = new StringBuilder();
    b.append("/v1/friend_requests").append("/" + requestID).append("/acception");
    
    // PUT with no body; the action is carried only by the path segment.
    new SakashoRequest().setUrl(b.toString()).setHttpMethod(HttpMethod.PUT).send(new CookedResponseDelegate(handler));
  }


  public static void rejectFriendRequest(int requestID, ResponseCallback handler)
  {
    StringBuilder b = new StringBuilder();
    b.append("/v1/friend_requests").append("/" + requestID).append("/refusal");
    
    new SakashoRequest().setUrl(b.toString()).setHttpMethod(HttpMethod.PUT).send(new CookedResponseDelegate(handler));
  }


  public static void blockFriendRequester(int requestID, ResponseCallback handler)
  {
    StringBuilder b = new StringBuilder();
    b.append("/v1/friend_requests").append("/" + requestID).append("/block");
    
    new SakashoRequest().setUrl(b.toString()).setHttpMethod(HttpMethod.PUT).send(new CookedResponseDelegate(handler));
  }


  public static void unblockFriendRequester(int requestID, ResponseCallback handler)
  {
    StringBuilder b = new StringBuilder();
    b.append("/v1/friend_requests").append("/" + requestID).append("/unblock");
    
    new SakashoRequest().setUrl(b.toString()).setHttpMethod(HttpMethod.PUT).send(new CookedResponseDelegate(handler));
  }


  /**
   * removeFriend and cancelFriendRequest both use DELETE, but on different resources: a
   * friend ID versus a request ID.
   */
  public static void removeFriend(int friendID, ResponseCallback handler)
  {
    StringBuilder b = new StringBuilder();
    b.append("/v1/friends/").append(friendID);
    
    new SakashoRequest().setUrl(b.toString()).setHttpMethod(HttpMethod.DELETE).send(new CookedResponseDelegate(handler));
  }


  public static void cancelFriendRequest(int requestID, ResponseCallback handler)
  {
    StringBuilder b = new StringBuilder();
    b.append("/v1/friend_requests/").append(requestID);
    
    new SakashoRequest().setUrl(b.toString()).setHttpMethod(HttpMethod.DELETE).send(new CookedResponseDelegate(handler));
  }


  /**
   * The limit is sent in a JSON body with PUT, while getFriendLimit reads the same path
   * with the default method.
   */
  public static void setFriendLimit(int limit, ResponseCallback handler)
  {
    // The path has no query, so the limit travels only in the JSON body as friend_limit.
    StringBuilder url = new StringBuilder().append( "/v1/friends/limit");
    
    JSONObject request = new JSONObject();
    try {
      request.put("friend_limit", limit);
    } catch (JSONException e) {
      ErrorResponder.respondError(handler, e.getMessage());
      return;
    }
    
    String body = request.toString();
    
    new SakashoRequest().setUrl(url.toString()).setHttpMethod(HttpMethod.PUT)
      .setBody(new CookedRequestBody(body)).send(new CookedResponseDelegate(handler));
  }


  public static void getFriendLimit(ResponseCallback handler)
  {
    StringBuilder url = new StringBuilder().append("/v1/friends/limit");
    
    new SakashoRequest().setUrl(url.toString()).send(new CookedResponseDelegate(handler));
  }


  public static void getBlockedFriendRequests(int page, int limitPerPage, ResponseCallback handler)
  {
    StringBuilder b = new StringBuilder();
    b.append("/v1/friend_requests/blocked_request");
    b.append("?page=").append(page);
    b.append("&ipp=").append(limitPerPage);
    
    new SakashoRequest().setUrl(b.toString()).send(new CookedResponseDelegate(handler));
  }


  /**
   * Sets one favorite level for all given friends in a single PUT: the IDs form one comma-joined
   * path segment and the level goes in the body as favorite.
   */
  public static void setFavoriteFriends(int[] friendIDs, int favoriteLevel, ResponseCallback handler)
  {
    // A null array is treated as no IDs and the request is still sent, unlike
    // rejectFriendRequests, which validates its array first.
    if (friendIDs == null) {
      friendIDs = new int[0];
    }
    StringBuilder b = new StringBuilder();
    b.append("/v1/friends");
    
    String joinedList = ByteStrings.joinInts(friendIDs, ",");
    
    b.append("/").append(joinedList);
    b.append("/favorite");
    
    JSONObject data = new JSONObject();
    try {
      // favoriteLevel is sent as given, with no range check.
      data.put("favorite", favoriteLevel);
    } catch (JSONException e) {
      ErrorResponder.respondError(handler, e.getMessage());
      return;
    }
    
    new SakashoRequest().setUrl(b.toString()).setHttpMethod(HttpMethod.PUT)
      .setBody(new CookedRequestBody(data.toString())).send(new CookedResponseDelegate(handler));
  }

  
  /**
   * The IDs are placed in the friend_requests path, like the single rejectFriendRequest, but
   * comma-joined so several requests are refused in one PUT without a body.
   */
  public static void rejectFriendRequests(int[] friendIDs, ResponseCallback handler)
  {
    StringBuilder builder = new StringBuilder();
    try
    {
      // A rejected array ends the call with INVALID_ARGUMENT and no request.
      ArgValidator.requireNonEmptyInts(friendIDs);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(handler, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    
    builder.append("/v1/friend_requests");
    
    String joinedList = ByteStrings.joinInts(friendIDs, ",");
    builder.append("/").append(joinedList);
    builder.append("/refusal");
    
    new SakashoRequest()
      .setUrl(builder.toString())
      .setHttpMethod(HttpMethod.PUT)
      .send(new CookedResponseDelegate(handler));
  }
  
  
  /**
   * The checks run in order: names first, then pluginData. The first failure stops the call
   * before any request is built.
   */
  public static void setPlayerFriendLimit(String[] names, String pluginData, boolean replace, int friendLimit, ResponseCallback handler)
  {
    try
    {
      ArgValidator.requireNonEmptyStrings(names);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(handler, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    
    StringBuilder b = new StringBuilder();
    // The names are URL-encoded before being joined into the path.
    b.append("/v1/player/").append(UrlBase64Codec.joinUrlEncoded(names, ","));
    b.append("/friends/limit").append("?dont_delete=true");
    
    JSONObject pluginDataObj;
    try
    {
      // Text that is not a JSON object, such as an array or malformed input, ends the call with
      // INVALID_JSON.
      pluginDataObj = new JSONObject(pluginData);
    }
    catch (JSONException e)
    {
      ErrorResponder.respondErrorCode(handler, ErrorCode.INVALID_JSON, null);
      return;
    }
    JSONObject body = new JSONObject();
    try
    {
      body.put("friend_limit", friendLimit);
      // Nesting the parsed object, not the raw text, sends player_saved_data as a JSON object
      // rather than a quoted string.
      body.put("player_saved_data", pluginDataObj);
    }
    catch (JSONException e)
    {
      // Reached only if a put fails; the handler gets the exception message instead of an error
      // code.
      ErrorResponder.respondError(handler, e.getMessage());
      return;
    }
    
    // replace selects PUT, otherwise PATCH. The query always carries dont_delete=true.
    new SakashoRequest()
      .setUrl(b.toString())
      .setHttpMethod(replace ? HttpMethod.PUT : HttpMethod.PATCH)
      .setBody(new CookedRequestBody(body.toString()))
      .send(new CookedResponseDelegate(handler));
  }
  
}
