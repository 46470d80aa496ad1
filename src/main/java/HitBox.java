class HitBox extends ShortPoint3 {
    
    short height;
    
    
    public HitBox() {
    }
    
    
    /**
     * Width is kept in the inherited tileLayer field; each value is narrowed to short.
     */
    public HitBox(int x, int y, int width, int height) {
        this.tileCol = (short)x;
        this.tileRow = (short)y;
        this.tileLayer = (short)width;
        this.height = (short)height;
        this.flag = 1;
    }
}
