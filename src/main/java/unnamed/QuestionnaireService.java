/*
 * Asks the server for the questionnaire list and hands the answer, through CookedResponseDelegate,
 * to the given handler.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public final class QuestionnaireService
{
  public static void getQuestionnaireList(ResponseCallback handler)
  {
    new SakashoRequest().setUrl("/v1/questionnaires").send(new CookedResponseDelegate(handler));
  }
}
