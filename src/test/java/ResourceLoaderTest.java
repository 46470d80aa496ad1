import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** ResourceLoader reads a .png and a .map entry of a pack, out of and in offset order. */
public class ResourceLoaderTest {
    static final int SHORTS = 5000; // a map entry larger than one 8 KB stream buffer

    @Test
    public void readsImageAndMapEntriesOfAPack() throws Exception {
        new GameHarness(); // the emulator's device, for Image on its MIDP implementation

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB), "png", png);
        ByteArrayOutputStream map = new ByteArrayOutputStream();
        DataOutputStream m = new DataOutputStream(map);
        for (int i = 0; i < SHORTS; i++) {
            m.writeShort(i);
        }

        // Header: data start, entry count, then per entry name, offset from the data start, length.
        int header = 2 + 2 + (2 + 5 + 4 + 2) * 2;
        ByteArrayOutputStream pack = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(pack);
        out.writeShort(header);
        out.writeShort(2);
        out.writeUTF("m.map");
        out.writeInt(0);
        out.writeShort(map.size());
        out.writeUTF("i.png");
        out.writeInt(map.size());
        out.writeShort(png.size());
        assertEquals(header, pack.size());
        map.writeTo(out);
        png.writeTo(out);

        File dir = new File(ResourceLoaderTest.class.getResource("ResourceLoaderTest.class").toURI()).getParentFile();
        File file = new File(dir, "packtest.bin");
        try (FileOutputStream f = new FileOutputStream(file)) {
            pack.writeTo(f);
        }
        try {
            ResourceLoader loader = new ResourceLoader();
            Image img = loader.loadImage("i", "/packtest"); // ahead: a forward skip past the map
            assertEquals(3, img.getWidth());
            assertEquals(2, img.getHeight());
            DataInputStream in = loader.openDataStream("m", "/packtest"); // behind: the pack reopened
            for (int i = 0; i < SHORTS; i++) {
                assertEquals(i, in.readShort());
            }
            assertEquals(0, in.available());
        } finally {
            file.delete();
        }
    }
}
