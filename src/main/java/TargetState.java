public final class TargetState {

    public boolean flag;
    public int index = -1;
    public boolean active = false;
}
