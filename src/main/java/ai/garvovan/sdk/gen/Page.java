package ai.garvovan.sdk.gen;

/**
 * Immutable page number and page size for a list call. Values are sent as given, with no range
 * check on this side.
 */
public final class Page {
    private final int num;
    private final int size;

    private Page(int num, int size) {
        this.num = num;
        this.size = size;
    }

    public static Page of(int num, int size) {
        return new Page(num, size);
    }

    public int getNum() {
        return num;
    }

    public int getSize() {
        return size;
    }

}
