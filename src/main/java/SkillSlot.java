/**
 * Skill granted by an item set (BagItem.setSkills).
 */
public final class SkillSlot
{
  public ItemDefinition def;
  public int active;
}
