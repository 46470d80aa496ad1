/*
 * Reads images and map data out of packed .bin resources. openIndex loads a pack's table of entry
 * names, absolute start offsets and lengths, and keeps that pack open until a different name is
 * asked for. readEntry finds an entry by name and reads its bytes from the open stream. nFlag
 * tracks the stream's absolute position, so entries read in ascending order cost only a forward
 * skip, while an earlier entry makes the pack reopen.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class ResourceLoader {
    private DataInputStream dis;
    private String sNameOpen = "";
    private String[] sName;
    private int[] infoStar;
    private short[] infoLength;
    private int nFlag;

    /**
     * Loads fileName.png from the pack strFlag.bin and decodes it.
     */
    public Image loadImage(String fileName, String strFlag) {
        byte[] bytes;

        openIndex(strFlag.concat(".bin"));
        bytes = readEntry(fileName.concat(".png"));
        return Image.createImage(bytes, 0, bytes.length);
    }

    public DataInputStream openDataStream(String sResourceName, String strFlag) {
        byte[] bytes;

        openIndex(strFlag.concat(".bin"));
        bytes = readEntry(sResourceName.concat(".map"));
        // The bytes are wrapped in a memory stream of their own, apart from the pack stream.
        return new DataInputStream(new ByteArrayInputStream(bytes));
    }

    // Pack header: data start offset, entry count, then name/offset/length per entry.
    private void openIndex(String sNamePresent) {
        Image img;

        if (this.sNameOpen.equals(sNamePresent)) {
            return;
        }
        try {
            closeIndex(true);
            this.sNameOpen = sNamePresent;
            img = Image.createImage(1, 1);
            this.dis = new DataInputStream(img.getClass().getResourceAsStream(this.sNameOpen));
            int startIndex = this.dis.readShort();
            int fileCount = this.dis.readShort();

            this.sName = new String[fileCount];
            this.infoStar = new int[this.sName.length];
            this.infoLength = new short[this.sName.length];
            for (int i = 0; i < this.sName.length; i++) {
                this.sName[i] = this.dis.readUTF();
                // Table offsets count from startIndex and are stored absolute; lengths are signed
                // shorts, so an entry holds at most 32767 bytes.
                this.infoStar[i] = this.dis.readInt() + startIndex;
                this.infoLength[i] = this.dis.readShort();
            }
            // The stream is taken to sit at startIndex once the table is read. Any exception is
            // ignored and can leave the table partly filled.
            this.nFlag = startIndex;
        } catch (Exception e) {
        }
    }

    private byte[] readEntry(String name) {
        byte[] bytes;
        Image img;
        int index;

        index = -1;
        for (int i = 0; i < this.sName.length; i++) {
            if (name.equals(this.sName[i])) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return null;
        }
        // reopen the pack when the entry lies behind the current read position
        if (this.dis == null || this.nFlag > this.infoStar[index]) {
            closeIndex(false);
            img = Image.createImage(1, 1);
            try {
                this.dis = new DataInputStream(img.getClass().getResourceAsStream(this.sNameOpen));
                this.dis.skipBytes(this.infoStar[index]);
            } catch (Exception e) {
            }
        } else if (this.nFlag <= this.infoStar[index]) {
            try {
                this.dis.skipBytes(this.infoStar[index] - this.nFlag);
            } catch (Exception e2) {
            }
        }
        bytes = new byte[this.infoLength[index]];
        try {
            this.dis.readFully(bytes);
        } catch (Exception e3) {
        }
        // nFlag moves to the entry's end, where readFully left the stream.
        this.nFlag = this.infoStar[index] + this.infoLength[index];
        return bytes;
    }

    private void closeIndex(boolean bForce) {
        // A forced close also forgets the table and pack name, so openIndex reloads. An unforced
        // close only shuts the stream before the same pack is reopened.
        if (this.sNameOpen != null) {
            if (bForce) {
                this.sNameOpen = "";
                this.sName = null;
                this.infoStar = null;
                this.infoLength = null;
            }
            try {
                this.dis.close();
                this.dis = null;
            } catch (Exception e) {
            }
            System.gc();
        }
    }
}
