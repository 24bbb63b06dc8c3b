package expo.modules.memopincutout;

public final class R {
    private R() {
    }
}
