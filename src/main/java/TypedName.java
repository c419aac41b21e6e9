/**
 * Represents a name and type pair
 */
public final class TypedName
{
  public String name;

  /**
   * Numerical representation of type
   */
  public byte kind;

  /**
   * Constructor. Sets name and type
   */
  public TypedName(String name, byte kind)
  {
    this.name = name;
    // kind is a byte, so only -128 to 127 fit.
    this.kind = kind;
  }
}
