/**
 * A homing projectile kept in the shared all list. Mode 0 chases a GameCharacter and applies its
 * hp and mp loss on arrival, and mode 1 chases a Hotspot and sets reached. Player shots launch at
 * 90, 180 and then 270 degrees in turn, and other shots launch at 240 or 300 depending on which
 * side the target lies. Each update aims at the target's y minus 10 and finishes within 16 units
 * on both axes or after 60 updates. Otherwise it turns up to 15 degrees toward the bearing, but
 * only if that bearing is within 90 degrees or the target is over 64 units away.
 */
public final class Missile
extends Sprite {
  private int heading;
  private int velX;
  private int velY;
  private short speed = 12288;
  private int posX;
  private int posY;
  private int age;
  private int hpLoss;
  private int mpLoss;
  private int mode;
  private GameCharacter targetBase;
  private Hotspot targetNode;
  private boolean playerOwned;
  private int kind;
  private byte level;
  private static int spawnCounter = 1;
  
  private void setHeading(int p_heading) {
    heading = p_heading;
    velX = speed * Trig.cos(heading) >> 10;
    velY = speed * Trig.sin(heading) >> 10;
  }
  
  public static void spawnFromBase(int p_x, int p_y, boolean p_player, byte p_level, int p_kind, int p_hpLoss, int p_mpLoss, GameCharacter p_target) {
    all.addElement(new Missile(p_x, p_y, p_player, p_level, p_kind, p_hpLoss, p_mpLoss, p_target));
  }
  
  public static void spawnFromNode(int p_x, int p_y, Hotspot p_target) {
    all.addElement(new Missile(p_x, p_y, p_target));
  }
  
  private Missile(int p_x, int p_y, boolean p_player, byte p_level, int p_kind, int p_hpLoss, int p_mpLoss, GameCharacter p_target) {
    mode = 0;
    posX = p_x;
    posY = p_y;
    playerOwned = p_player;
    level = p_level;
    kind = p_kind;
    hpLoss = p_hpLoss;
    mpLoss = p_mpLoss;
    targetBase = p_target;
    if (p_player) {
      setHeading(spawnCounter * 90);
      spawnCounter += 1;
      if (spawnCounter > 3) {
        spawnCounter = 1;
      }
    } else if (p_x > p_target.posX) {
      setHeading(240);
    } else {
      setHeading(300);
    }
  }
  
  private Missile(int p_x, int p_y, Hotspot p_target) {
    mode = 1;
    posX = p_x;
    posY = p_y;
    targetNode = p_target;
    if (p_x > p_target.x) {
      setHeading(240);
    } else {
      setHeading(300);
    }
  }
  
  public final void update() {
    int dx = 0;int dy = 0;
    if (mode == 0) {
      dx = targetBase.posX - posX;
      dy = targetBase.posY - 10 - posY;
      age += 1;
      if ((targetBase.state == 5) || (targetBase.state == 14)) {
        posX += (targetBase.posX - posX) / 2;
        posY += (targetBase.posY - posY) / 2;
      }
      // close enough or flying too long: deliver the hit and disappear
      if (((Trig.abs(dx) < 16) && (Trig.abs(dy) < 16)) || (age > 60)) {
        targetBase.takeDamage(hpLoss, mpLoss, playerOwned, kind);
        all.removeElement(this);
        return;
      }
    } else if (mode == 1) {
      dx = targetNode.x - posX;
      dy = targetNode.y - 10 - posY;
      age += 1;
      if (((Trig.abs(dx) < 16) && (Trig.abs(dy) < 16)) || (age > 60)) {
        targetNode.reached = true;
        all.removeElement(this);
        return;
      }
    }
    int bearing;
    if ((Math.abs((bearing = Trig.angle(dx, dy)) - heading) < 90) || (dx * dx + dy * dy > 4096)) {
      if (Math.abs(bearing - heading) < 15) {
        heading = bearing;
      } else if (((bearing - heading >= 0) && (bearing - heading < 180)) || (bearing - heading < -180)) {
        heading = Trig.normalizeAngle(heading + 15);
      } else {
        heading = Trig.normalizeAngle(heading - 15);
      }
    }
    if (speed < 8192) {
      speed = (short)(speed + 1024);
    }
    velX = speed * Trig.cos(heading) >> 10;
    velY = speed * Trig.sin(heading) >> 10;
    int stepX = dx + velX;

    stepX >>= 10;
    posX += stepX;
    int stepY = dy + velY;

    stepY >>= 10;
    posY += stepY;
  }
  
  public final void draw(GraphicsCanvas g) {
    if (playerOwned) {
      int aniFrame = GameEngine.frameTick % 7;
      if (kind == 114) {
        if (aniFrame < 4) {
          ImageDrawer.drawFrame(g, 1299, posX, posY, 0, 3);
        } else {
          ImageDrawer.drawFrame(g, 1307, posX, posY, 0, 3);
        }
      } else if (kind == 115) {
        if ((aniFrame = GameEngine.frameTick % 20) < 4) {
          ImageDrawer.drawFrame(g, 1379, posX, posY, 0, 3);
        } else if (aniFrame < 8) {
          ImageDrawer.drawFrame(g, 1380, posX, posY, 0, 3);
        } else if (aniFrame < 12) {
          ImageDrawer.drawFrame(g, 1379, posX, posY, 0, 3);
        } else if (aniFrame < 16) {
          ImageDrawer.drawFrame(g, 1382, posX, posY, 0, 3);
        }
      } else if (kind == 116) {
        if ((aniFrame = GameEngine.frameTick % 17) < 4) {
          ImageDrawer.drawFrame(g, 1399, posX, posY, 0, 3);
        } else if (aniFrame < 8) {
          ImageDrawer.drawFrame(g, 1400, posX, posY, 0, 3);
        } else if (aniFrame < 12) {
          ImageDrawer.drawFrame(g, 1401, posX, posY, 0, 3);
        } else if (aniFrame < 16) {
          ImageDrawer.drawFrame(g, 1402, posX, posY, 0, 3);
        }
      } else if (kind == 139) {
        if ((aniFrame = GameEngine.frameTick % 20) < 4) {
          ImageDrawer.drawFrame(g, 1459, posX, posY, 0, 3);
        } else if (aniFrame < 8) {
          ImageDrawer.drawFrame(g, 1380, posX, posY, 0, 3);
        } else if (aniFrame < 12) {
          ImageDrawer.drawFrame(g, 1461, posX, posY, 0, 3);
        } else if (aniFrame < 16) {
          ImageDrawer.drawFrame(g, 1382, posX, posY, 0, 3);
        }
      } else if ((kind == 144) || (kind == 163)) {
        if ((aniFrame = GameEngine.frameTick % 20) < 4) {
          ImageDrawer.drawFrame(g, 1459, posX, posY, 0, 3);
        } else if (aniFrame < 8) {
          ImageDrawer.drawFrame(g, 1380, posX, posY, 0, 3);
        } else if (aniFrame < 12) {
          ImageDrawer.drawFrame(g, 1461, posX, posY, 0, 3);
        } else if (aniFrame < 16) {
          ImageDrawer.drawFrame(g, 1382, posX, posY, 0, 3);
        }
      }
    } else if (level > 0) {
      ImageDrawer.drawFrame(g, 926, posX, posY, 0, 3);
    } else {
      ImageDrawer.drawFrame(g, 1022, posX, posY, 0, 3);
    }
  }
}
