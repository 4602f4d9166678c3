package e.d.e.n.b;

/**
 * Each level carries its own value from a(), which differs from its ordinal.
 */
public enum a {
    L(0x01),
    M(0x00),
    Q(0x03),
    H(0x02);

    private final int c;


    a(int value) {
        this.c = value;
    }

    public int a() {
        return this.c;
    }
}
