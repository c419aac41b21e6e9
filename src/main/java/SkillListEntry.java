/**
 * Element of FrameSeq.skills.
 */
public final class SkillListEntry
{
  public int cost;
}
