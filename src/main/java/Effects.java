import java.util.Vector;

/**
 * Spawns visual effects by effect id: each plays the frames of WorldScreen.effectFrames[id] once
 * per repeat (at least once), one frame per paint, on a character or at a map position. Floating
 * texts (damage numbers) rise by dy per paint for their lifetime.
 */
public final class Effects
{
  public static Vector active = new Vector();

  private FrameSeq frames;
  private GameCharacter target;
  private int x;
  private int y;
  /**
   * 1 draws unmirrored; -1 mirrors both the offsets and the image.
   */
  private byte facing = 1;
  private int index;
  private int repeats;
  private String text;
  private int dy;

  private static Effects add(int id, int x, int y, int repeats)
  {
    Effects effect = new Effects();
    // The id wraps by EFFECT_COUNT. For example, id EFFECT_COUNT + 2 plays the same frames as id
    // 2.
    effect.frames = WorldScreen.effectFrames[id % WorldScreen.EFFECT_COUNT];
    effect.x = x;
    effect.y = y;
    effect.repeats = repeats;
    // With noEffects on, the effect is still built and returned, so callers can set its target or
    // facing, but it is never drawn.
    if (!GameEngine.noEffects)
    {
      active.addElement(effect);
    }
    return effect;
  }

  /**
   * Effect on a character.
   */
  public static void play(int id, GameCharacter target, int repeats)
  {
    add(id, 0, 0, repeats).target = target;
  }

  /**
   * Effect at a map position.
   */
  public static void play(int id, int x, int y, int repeats)
  {
    add(id, x, y, repeats);
  }

  /**
   * Effect at a map position, mirrored by facing (-1 or 1).
   */
  public static void play(int id, int x, int y, int repeats, byte facing)
  {
    add(id, x, y, repeats).facing = facing;
  }

  /**
   * A text rising by dy per paint for 15 paints; an empty text shows the icon of its style. The
   * banner font gives the colour.
   */
  public static void showText(String text, int x, int y, int color, int dy, int style)
  {
    Effects effect = new Effects();
    effect.text = text;
    effect.x = x;
    effect.y = y;
    effect.dy = dy;
    // Text effects keep their style in repeats; it picks icon 1100 + style.
    effect.repeats = style;
    active.addElement(effect);
  }

  /**
   * Draws every effect at its current frame and steps it; finished ones are dropped.
   */
  public static void paint(GraphicsCanvas g)
  {
    // Goes backwards so removeElementAt(i) does not skip the next effect.
    for (int i = active.size() - 1; i >= 0; i--)
    {
      Effects effect = (Effects) active.elementAt(i);
      if (effect.text != null)
      {
        // Moves before drawing, so the first draw is already at y + dy.
        effect.y += effect.dy;
        if (effect.text.length() > 0)
        {
          Fonts.bannerFont.drawText(g, effect.text, effect.x, effect.y, 2, Fonts.labelFont);
        }
        else
        {
          ImageDrawer.drawFrame(g, 1100 + effect.repeats, effect.x, effect.y, 0, 3);
        }
        // Lasts 15 paints. With dy = -2 the text rises 30 px.
        if (++effect.index >= 15)
        {
          active.removeElementAt(i);
        }
        continue;
      }
      int px = effect.x;
      int py = effect.y;
      if (effect.target != null)
      {
        px = effect.target.posX;
        // On a character, the effect is centred half the body height above its position, and it
        // follows the character as it moves.
        py = effect.target.posY - effect.target.bodyHeight / 2;
      }
      Cell cell = effect.frames.frames[effect.index];
      // Transform 2 is the MIDP mirror. Anchor 3 is HCENTER | VCENTER.
      ImageDrawer.drawFrame(g, cell.imageId, px + cell.offsetX * effect.facing, py + cell.offsetY, effect.facing < 0 ? 2 : 0, 3);
      if (++effect.index >= effect.frames.frames.length)
      {
        effect.index = 0;
        // Checked only after a full run, so repeats of 0 or less still play once.
        if (--effect.repeats <= 0)
        {
          active.removeElementAt(i);
        }
      }
    }
  }
}
