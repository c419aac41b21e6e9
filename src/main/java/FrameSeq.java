/**
 * Effect animation: frames, and the skill entries of a skill list.
 */
public final class FrameSeq
{
  /**
   * Effects reads frames[0] at once, so an array that plays must not be empty.
   */
  public Cell[] frames;
  public SkillListEntry[] skills;
}
