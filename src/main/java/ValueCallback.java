public interface ValueCallback {

    void onValue(int actionId, Object arg);
}
