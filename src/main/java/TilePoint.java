public final class TilePoint {

    public byte dx;
    public byte dy;
    public int value;
}
