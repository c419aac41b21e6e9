/**
 * Holds public x and y point arrays and byte clip indexes.
 */
public final class SpriteFrame
{

    public SpriteFrame(){
    }

    public short xPoints[];
    public short yPoints[];
    public byte clipIndexes[];
}
