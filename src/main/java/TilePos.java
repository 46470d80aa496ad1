/**
 * Holds one tile's column, row and layer, narrowing each int argument to short.
 */
class TilePos {
    short tileCol;
    short tileRow;
    short tileLayer;

    public TilePos() {
    }

    public TilePos(int x, int y, int r) {
        this.tileCol = (short) x;
        this.tileRow = (short) y;
        this.tileLayer = (short) r;
    }
}
