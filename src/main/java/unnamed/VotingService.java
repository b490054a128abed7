/*
 * Each method first checks its string arguments with ArgValidator and answers INVALID_ARGUMENT,
 * without a request, when one is rejected. It then builds a path under "/v1/voting/schedules" and
 * sends it through SakashoRequest, with CookedResponseDelegate passing the server's answer on.
 * Only vote sets a method and a body; the others keep the request's default method. Numbers are
 * sent exactly as passed, with no range checks.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;
import jp.obtarel.sakasho.core.network.SakashoRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Voting schedules. A schedule is "/v1/voting/schedules/<unique key>", the key URL-encoded.
 */
public final class VotingService
{
  private VotingService()
  {
  }

  /**
   * (GET) All schedules open now.
   */
  public static void getActiveSchedules(ResponseCallback callback)
  {
    new SakashoRequest().setUrl("/v1/voting/schedules").send(new CookedResponseDelegate(callback));
  }

  /**
   * (GET) The open schedules among the given keys, joined with commas into one path segment.
   */
  public static void getActiveSchedulesByKeys(String[] uniqueKeys, ResponseCallback callback)
  {
    try
    {
      ArgValidator.requireNonEmptyStrings(uniqueKeys);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    StringBuilder url = new StringBuilder();
    // A rejected key list never reaches the URL. An accepted one is appended as one piece after
    // the schedules path, its keys separated by commas.
    url.append("/v1/voting/schedules/").append(UrlBase64Codec.joinUrlEncoded(uniqueKeys, ","));

    new SakashoRequest().setUrl(url.toString()).send(new CookedResponseDelegate(callback));
  }

  /**
   * (GET) Vote counts of one schedule between two unix times, sent as given.
   */
  public static void getVoteCounts(String uniqueKey, int fromDatetimeUnixtime, int toDatetimeUnixtime, ResponseCallback callback)
  {
    try
    {
      ArgValidator.requireNonEmpty(uniqueKey);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    StringBuilder url = new StringBuilder();
    url.append("/v1/voting/schedules/").append(UrlBase64Codec.urlEncode(uniqueKey)).append("/counts");
    // from and to are written as decimal numbers with no order check; from 100 and to 200 give
    // ".../counts?from=100&to=200".
    url.append("?from=").append(fromDatetimeUnixtime);
    url.append("&to=").append(toDatetimeUnixtime);

    new SakashoRequest().setUrl(url.toString()).send(new CookedResponseDelegate(callback));
  }

  /**
   * (POST) Casts numOfVotes votes for one box, paid in the given currency.
   */
  public static void vote(String uniqueKey, String boxKey, int currencyId, int numOfVotes, ResponseCallback callback)
  {
    try
    {
      ArgValidator.requireNonEmpty(uniqueKey);
      ArgValidator.requireNonEmpty(boxKey);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    // The body holds box_key, currency_id and num_of_votes, while the schedule key goes in the
    // path. A zero or negative vote count is sent as given.
    JSONObject body = new JSONObject();
    try
    {
      body.put("box_key", boxKey);
      body.put("currency_id", currencyId);
      body.put("num_of_votes", numOfVotes);
    }
    catch (JSONException e)
    {
      ErrorResponder.respondError(callback, "Can't make JSON.");
      return;
    }

    StringBuilder url = new StringBuilder();
    url.append("/v1/voting/schedules/").append(UrlBase64Codec.urlEncode(uniqueKey)).append("/votes");

    new SakashoRequest()
      .setUrl(url.toString())
      .setHttpMethod(HttpMethod.POST)
      .setBody(new CookedRequestBody(body.toString()))
      .send(new CookedResponseDelegate(callback));
  }

  /**
   * (GET) The own player's vote counts in one schedule.
   */
  public static void getMyVoteCounts(String uniqueKey, ResponseCallback callback)
  {
    try
    {
      ArgValidator.requireNonEmpty(uniqueKey);
    }
    catch (IllegalArgumentException e)
    {
      ErrorResponder.respondErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }

    StringBuilder url = new StringBuilder();
    // Unlike getVoteCounts, this request sends no time range.
    url.append("/v1/voting/schedules/").append(UrlBase64Codec.urlEncode(uniqueKey)).append("/counts/me");

    new SakashoRequest().setUrl(url.toString()).send(new CookedResponseDelegate(callback));
  }
}
