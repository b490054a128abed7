/*
 * Plain data holder: a counter name, a player id and a signed delta.
 */
package unnamed;

/**
 * One entry of PlayerCounterService.updatePlayerCounters, filled field by field by the bridge.
 */
public final class PlayerCounterUpdate
{
  public int playerId;
  public String playerCounterMasterName;
  public int countDelta;
}
