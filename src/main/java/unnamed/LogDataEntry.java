/*
 * A mutable holder whose two fields start null and are set directly.
 */
package unnamed;

/** One labelled log for LogSender: its label and its JSON data as text. */
public final class LogDataEntry
{
  public String label;
  public String jsonData;
}
