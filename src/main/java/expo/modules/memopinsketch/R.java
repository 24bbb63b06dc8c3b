package expo.modules.memopinsketch;

public final class R {
    private R() {
    }
}
