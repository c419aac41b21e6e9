import javax.microedition.lcdui.Image;

/**
 * Monster type definition (Monster.monsterTypes).
 */
public final class TileState
{
  public int moveType;
  public byte speed;
  public int range;
  public int skillId;
  public int baseHealth;
  public Image[] images;
  public Rect[] clipRects;
  public SpriteFrame[] spriteFrames;
  public int[][] attackSequences;
  public int[] walkSequence;
}
