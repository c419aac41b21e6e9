/**
 * Integer trigonometry in degrees. sin and cos are fixed point, scaled by 1024 (Missile shifts the
 * product right by 10).
 */
public final class Trig
{
  /**
   * sin of 0..90 degrees times 1024.
   */
  private static final short[] SIN = {
    0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 195, 213, 230, 248, 265, 282, 299, 316, 333,
    350, 367, 384, 400, 416, 433, 449, 465, 481, 496, 512, 527, 543, 558, 573, 587, 602, 616, 630,
    644, 658, 672, 685, 698, 711, 724, 737, 749, 761, 773, 784, 796, 807, 818, 828, 839, 849, 859,
    868, 878, 887, 896, 904, 912, 920, 928, 935, 943, 949, 956, 962, 968, 974, 979, 984, 989, 994,
    998, 1002, 1005, 1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024, 1024
  };

  public static int abs(int a)
  {
    return a < 0 ? -a : a;
  }

  /**
   * Wraps any angle into 0..359.
   */
  public static int normalizeAngle(int angle)
  {
    angle %= 360;
    if (angle < 0)
    {
      angle += 360;
    }
    return angle;
  }

  public static int sin(int angle)
  {
    angle = normalizeAngle(angle);
    if (angle <= 90)
    {
      return SIN[angle];
    }
    if (angle <= 180)
    {
      return SIN[180 - angle];
    }
    if (angle <= 270)
    {
      return -SIN[angle - 180];
    }
    return -SIN[360 - angle];
  }

  public static int cos(int angle)
  {
    return sin(angle + 90);
  }

  /**
   * Direction of (dx, dy) in degrees 0..359, measured like sin/cos: 0 along +x, 90 along +y.
   * (0, 0) gives 0.
   */
  public static int angle(int dx, int dy)
  {
    int ax = abs(dx);
    int ay = abs(dy);
    if (ax == 0 && ay == 0)
    {
      return 0;
    }
    // first-quadrant angle: the smallest a with tan(a) >= ay / ax
    int a = 90;
    for (int i = 0; i <= 90; i++)
    {
      if ((long) ay * SIN[90 - i] <= (long) ax * SIN[i])
      {
        a = i;
        break;
      }
    }
    if (dx >= 0 && dy >= 0)
    {
      return a;
    }
    if (dx < 0 && dy >= 0)
    {
      return 180 - a;
    }
    if (dx < 0)
    {
      return 180 + a;
    }
    return normalizeAngle(360 - a);
  }
}
