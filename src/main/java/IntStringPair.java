public final class IntStringPair {

    public int value;
    public String text;
}
