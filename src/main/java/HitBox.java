class HitBox extends ShortPoint3 {
    
    short height;
    
    
    public HitBox() {
    }
    
    
    /**
     * Width is kept in the inherited z field; each value is narrowed to short.
     */
    public HitBox(int x, int y, int width, int height) {
        this.x = (short)x;
        this.y = (short)y;
        this.z = (short)width;
        this.height = (short)height;
        this.flag = 1;
    }
}
