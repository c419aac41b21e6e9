/**
 * Reference to a target
 */
public final class TargetRef
{
  /**
   * Character that this entity pertains to
   */
  public GameCharacter player;

  /**
   * Reference to a target monster
   */
  public Monster owner;

  /**
   * Reference to a skill list
   */
  public SkillList list;

  /**
   * Index of the skill in the list
   */
  public int index;

  public boolean valid;

  public final int getCost()
  {
    // Needs list set and index within list.skills; otherwise this throws.
    return this.list.skills[this.index].cost;
  }
}
