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
  public FrameSeq list;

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

  /**
   * Image id of the current frame of the effect list.
   */
  public final int index()
  {
    return this.list.frames[this.index].imageId;
  }
}
