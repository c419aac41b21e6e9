public interface ValueCallback {

    void onValue(int type, Object data);
}
