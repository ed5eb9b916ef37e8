/*
 * Converts small BMP files to JBIG (BIE) with JBigConvert and checks the output by decoding it
 * with the external jbgtopbm tool, which must be on the path. Unlike the other tests, it runs as
 * plain JUnit without Robolectric. The failure cases check that bad input gives
 * JBigConvertException and leaves no output file.
 */
package com.newland.pos.sdk.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JBigConvertPlainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void convertsOneBitBmpToBie() throws Exception {
		boolean[][] black = new boolean[10][20];
		ByteBuffer b = bmp(20, 10, 1, 8, 4 * 10);
		b.putInt(0).putInt(0xFFFFFF); // palette: index 0 black, index 1 white
		for (int y = 9; y >= 0; y--) { // bottom-up, 3 bytes + 1 pad per row
			byte[] row = new byte[4];
			for (int x = 0; x < 20; x++) {
				// A diagonal stripe pattern, so that any flip or shift of rows or columns shows
				// up.
				black[y][x] = (x + 2 * y) % 7 < 3;
				// Palette index 0 is black, so a set bit marks a white pixel; bits are filled from
				// the most significant one.
				if (!black[y][x]) row[x / 8] |= 0x80 >> x % 8;
			}
			b.put(row);
		}
		assertArrayEquals(black, convertAndDecode(b, 20, 10));
	}

	@Test
	public void failuresThrowJBigConvertException() throws Exception {
		File text = tmp.newFile(), colour = tmp.newFile(), oneBit = tmp.newFile();
		Files.write(text.toPath(), "not an image".getBytes(StandardCharsets.US_ASCII));
		Files.write(colour.toPath(), bmp(1, 1, 24, 0, 4).array());
		// A valid 1-bit image, which the calls below pair with an output folder that does not
		// exist.
		Files.write(oneBit.toPath(), bmp(1, 1, 1, 8, 4).putInt(0).putInt(0xFFFFFF).array());
		String out = new File(tmp.getRoot(), "out.jbg").getPath();
		String[][] calls = {{new File(tmp.getRoot(), "none.bmp").getPath(), out}, {text.getPath(), out},
				{colour.getPath(), out}, {oneBit.getPath(), tmp.getRoot() + "/no/dir/out.jbg"}, {null, out}};
		for (String[] c : calls) {
			try {
				JBigConvert.convertToJBIG(c[0], c[1]);
				fail(c[0] + " -> " + c[1]);
			} catch (JBigConvertException expected) {
			}
		}
		// None of the failing calls may leave out.jbg behind.
		assertFalse(new File(out).exists());
	}

	private static ByteBuffer bmp(int w, int h, int bpp, int palette, int data) {
		// 54 is the 14-byte file header plus the 40-byte info header; the palette follows.
		int off = 54 + palette;
		// The returned buffer is positioned just after the headers, ready for the caller to add
		// the palette and pixel rows; a positive height means rows are stored bottom-up.
		return ByteBuffer.allocate(off + data).order(ByteOrder.LITTLE_ENDIAN)
				.put((byte) 'B').put((byte) 'M').putInt(off + data).putInt(0).putInt(off)
				.putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) bpp).putInt(0).putInt(data)
				.putInt(2835).putInt(2835).putInt(palette / 4).putInt(0);
	}

	private boolean[][] convertAndDecode(ByteBuffer bmp, int w, int h) throws Exception {
		File in = tmp.newFile(), bie = tmp.newFile(), pbm = tmp.newFile();
		Files.write(in.toPath(), bmp.array());
		JBigConvert.convertToJBIG(in.getPath(), bie.getPath());

		ByteBuffer bih = ByteBuffer.wrap(Files.readAllBytes(bie.toPath()));
		// The BIE header is big-endian, which is ByteBuffer's default order: width is at byte 4
		// and height at byte 8.
		assertEquals(w, bih.getInt(4));
		assertEquals(h, bih.getInt(8));

		Process p = new ProcessBuilder("jbgtopbm", bie.getPath(), pbm.getPath()).inheritIO().start();
		assertEquals(0, p.waitFor());
		byte[] img = Files.readAllBytes(pbm.toPath());
		Matcher m = Pattern.compile("P4\\s+(\\d+)\\s+(\\d+)\\s").matcher(new String(img, StandardCharsets.ISO_8859_1));
		assertTrue(m.lookingAt());
		assertEquals(w + "x" + h, m.group(1) + "x" + m.group(2));
		boolean[][] black = new boolean[h][w];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				black[y][x] = (img[m.end() + y * ((w + 7) / 8) + x / 8] & 0x80 >> x % 8) != 0;
		return black;
	}
}
