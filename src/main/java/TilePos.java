/**
 * Values are narrowed to short, so inputs outside -32768..32767 wrap.
 */
class TilePos {
    short vx;
    short vy;
    short vr;

    public TilePos() {
    }

    public TilePos(int x, int y, int r) {
        this.vx = (short) x;
        this.vy = (short) y;
        this.vr = (short) r;
    }
}
