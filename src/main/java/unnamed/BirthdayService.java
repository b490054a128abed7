/*
 * Builds the birthday requests to the game server through SakashoRequest, with their answers going
 * through CookedResponseDelegate to the caller's callback. Argument or JSON failures are answered
 * through ErrorResponder, and then no request is sent.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.network.SakashoRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's birthday (year and month) and the age checks the server derives from it.
 */
public final class BirthdayService
{
  /**
   * Only static methods; no instances.
   */
  private BirthdayService()
  {
  }

  /**
   * (PUT) Year and month are sent without range checks; the server judges them.
   */
  public static void setBirthday(int year, int month, ResponseCallback callback)
  {
    JSONObject body = new JSONObject();
    try
    {
      body.put("year", year);
      body.put("month", month);
    }
    catch (JSONException e)
    {
      ErrorResponder.respondError(callback, "Can't make JSON.");
      return;
    }

    new SakashoRequest()
      .setUrl("/v1/birthday")
      .setHttpMethod(HttpMethod.PUT)
      .setBody(new CookedRequestBody(body.toString()))
      .send(new CookedResponseDelegate(callback));
  }

  /**
   * (GET) The age zone the server computes from the stored birthday.
   */
  public static void getAgeZone(ResponseCallback callback)
  {
    new SakashoRequest().setUrl("/v1/birthday/age_zone").send(new CookedResponseDelegate(callback));
  }

  /**
   * (GET) Whether the given players are in an age zone that may interact with the own player. A
   * null or empty array is answered with INVALID_ARGUMENT and no request is sent.
   */
  public static void judgeAgeMatching(int[] playerIds, ResponseCallback callback)
  {
    try
    {
      // Throws IllegalArgumentException for a null or empty array.
      ArgValidator.requireNonEmptyInts(playerIds);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    StringBuilder url = new StringBuilder();
    // The ids are joined with "," by ByteStrings.joinInts and put into the path, not the query
    // string.
    url.append("/v1/birthday/age_matching/").append(ByteStrings.joinInts(playerIds, ","));

    new SakashoRequest().setUrl(url.toString()).send(new CookedResponseDelegate(callback));
  }
}
