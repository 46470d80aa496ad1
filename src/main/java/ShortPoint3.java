/**
 * Three tile coordinates stored as shorts; the full constructor sets flag to 1.
 */
class ShortPoint3 extends TilePos
{
	short flag;
	short extra;

	public ShortPoint3()
	{
	}

	public ShortPoint3(int x, int y, int z)
	{
		tileCol = (short)x;
		tileRow = (short)y;
		tileLayer = (short)z;
		flag = 1;
	}
}
