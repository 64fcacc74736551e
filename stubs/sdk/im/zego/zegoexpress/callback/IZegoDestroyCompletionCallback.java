// Stand-in for ZEGO Express (im.zego.zegoexpress, not served here): told when destroyEngine is done.
package im.zego.zegoexpress.callback;

public interface IZegoDestroyCompletionCallback {
    void onDestroyCompletion();
}
