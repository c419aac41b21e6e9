/**
 * Arrow that follows and points at the owner's current target.
 */
public final class CompassArrow
{
  // countdown before the arrow may be hidden
  public int countdown = 0;
  // current position of arrow
  public int x;
  public int y;
  // target position
  private int targetX;
  private int targetY;
  // velocities
  private int velX;
  private int velY;
  // acceleration
  private int accelX;
  private int accelY;
  // owner of compass arrow
  private GameCharacter owner;
  // sprites
  private SpriteSheet sprites = null;
  private static byte[] imageIndexes = new byte[]
      {0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 0};
  /**
   * 18 bounds form 17 ranges; draw maps range 16 back to 0, so only indexes 0 to 15 are used in
   * the tables.
   */
  private static int[] angleBounds = new int[]
      {0, 15, 37, 52, 75, 105, 127, 142, 165, 195, 217, 232, 255, 285, 307, 322, 345, 370};
  private static int[] transforms = new int[]
      {0, 0, 0, 7, 6, 6, 6, 2, 2, 3, 3, 4, 5, 5, 5, 1};

  /**
   * Construct new instance
   * @param owner player that owns this instance
   * @param sprites sprites to use as arrow drawables
   */
  public CompassArrow(GameCharacter owner,
      SpriteSheet sprites)
  {
    this.owner = owner;
    this.sprites = sprites;
  }

  /**
   * Update logic
   */
  public final void update()
  {
    int minX = 0;
    int minY = 0;
    int maxX = 0;
    int maxY = 0;

    int dx = 0;
    int dy = 0;

    // With no target the arrow resets on every update.
    if (this.owner.targetMonster == null &&
        this.owner.targetPlayer == null)
    {
      this.reset();
      return;
    }
    // determine target depending on type
    if (this.owner.targetMonster != null)
    {
      this.targetX = this.owner.targetMonster.posX;
      // Aims a quarter of the target's height above its position.
      this.targetY = this.owner.targetMonster.posY -
          this.owner.targetMonster.height / 4;

    }
    else if (this.owner.targetPlayer != null)
    {
      this.targetX = this.owner.targetPlayer.posX;
      this.targetY = this.owner.targetPlayer.posY -
          this.owner.targetPlayer.bodyHeight / 4;
    }

    // determine shift
    dx = this.targetX - this.x;
    dy = this.targetY - this.y;
    int shift = 4;
    if (dx + dy < 60 && dx + dy >= 30)
    {
      // Smaller shift means a larger fraction of the gap per tick: acc / 8 instead of acc / 16.
      shift = 3;

    }
    else if (dx + dy < 30)
    {
      shift = 2;
    }
    // update position x axis
    if (this.x != this.targetX)
    {
      // Within 4 px the arrow snaps to the target instead of creeping.
      if (dx > 0 && dx < 5)
        this.x = this.targetX;

      else if (dx < 0 && dx > -5)
        this.x = this.targetX;

      else
      {
        // Subtraction binds tighter than <<: gap 40 gives 160, so x moves 10 with shift 4, and the
        // low bits carry the fraction.
        this.velX = this.targetX - this.x << 2;
        this.accelX += this.velX;
        this.x += this.accelX >> shift;
        this.accelX &= 0x0F;
      }
    }

    // update position y axis
    if (this.y != this.targetY)
    {
      if (dy > 0 && dy < 5)
        this.y = this.targetY;

      else if (dy < 0 && dy > -5)
        this.y = this.targetY;

      else
      {
        this.velY = this.targetY - this.y << 2;
        this.accelY += this.velY;
        this.y += this.accelY >> shift;
        this.accelY &= 0x0F;
      }
    }

    // find boundary values
    if (this.owner.targetMonster != null)
    {
      // Bounds span a quarter of the target's width or height on each side of the target point.
      minX = this.targetX - this.owner.targetMonster.width / 4;
      maxX = this.targetX + this.owner.targetMonster.width / 4;
      minY = this.targetY - this.owner.targetMonster.height / 4;
      maxY = this.targetY + this.owner.targetMonster.height / 4;

    }
    else if (this.owner.targetPlayer != null)
    {
      minX = this.targetX - this.owner.targetPlayer.halfWidth * 2 / 4;
      maxX = this.targetX + this.owner.targetPlayer.halfWidth * 2 / 4;
      minY = this.targetY - this.owner.targetPlayer.bodyHeight / 4;
      maxY = this.targetY + this.owner.targetPlayer.bodyHeight / 4;
    }

    // count down
    if (this.countdown > 0)
      this.countdown--;

    // still counting down and not at the target yet, so abort here
    if (this.countdown != 0 && (this.x < minX ||
        this.x > maxX ||
        this.y < minY ||
        this.y > maxY))
      return;

    // we reached our target
    this.reset();
  }

  /**
   * Reset stats, used to hide arrow
   */
  private void reset()
  {
    // Position returns to 0,0, so the next target is approached from there.
    this.owner.arrow = null;
    this.accelY = 0;
    this.accelX = 0;
    this.velY = 0;
    this.velX = 0;
    this.targetY = 0;
    this.targetX = 0;
    this.y = 0;
    this.x = 0;

    // clear all targets and return to idle
    this.owner.updateAttack();
    if (this.owner.isLocalPlayer)
    {
      this.owner.restoreLastSkill();
    }
  }

  /**
   * Render compass to screen
   * @param g graphics object to use for drawing
   */
  public final void draw(GraphicsCanvas g)
  {
    // get the angle and see it's frame then display
    int angle = Trig.angle(
        this.targetX - this.x,
        -(this.targetY - this.y));
    // y is negated because screen y grows downward.
    int i;
    for (i = 0; i < (angleBounds.length - 1);
        i++)
    {
      if (angle >= angleBounds[i] &&
          angle <= angleBounds[i + 1])
      {
        // special case
        if (i >= 16)
          i = 0;

        break;
      }
    }

    // no range matched
    if (i >= angleBounds.length - 1)
      i = 0;

    ImageDrawer.drawFrame(g,
        this.sprites.images[imageIndexes[i]], this.x, this.y,
        transforms[i], 3);
  }
}
