/**
 * Buff or debuff on a character (GameCharacter.activeBuffs).
 */
public final class StatusEffect
{
  public ItemDefinition def;
  public int amount;
}
