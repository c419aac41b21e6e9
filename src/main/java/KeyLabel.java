/**
 * Builds the label on first use by putting level in place of '#' in info.text. When info.value is
 * 62 or 64 it uses level/1000 as a float instead, so 1500 becomes 1.5. The result is cached, so
 * later changes to level or info do not change it.
 */
public final class KeyLabel {
  public int level;
  public IntStringPair info;
  private String cachedLabel;
  
  public final String getLabel() {
    if (cachedLabel == null) {
      if ((info.value != 62) && (info.value != 64)) {
        cachedLabel = MiscUtil.replaceAll(info.text, "#", String.valueOf(level));
      } else {
        cachedLabel = MiscUtil.replaceAll(info.text, "#", String.valueOf(level / 1000.0F));
      }
    }
    return cachedLabel;
  }
}
