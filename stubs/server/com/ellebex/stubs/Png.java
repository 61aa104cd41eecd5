// Stands in for the site's image files: encodes small PNGs in code, a solid logo per asset and a captcha
// picture of digits drawn with a 3x5 pixel font.
package com.ellebex.stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * solid and digits fill an RGB pixel array and pass it to encode, which deflates each row after a
 * zero filter byte and writes IHDR (8-bit truecolor), IDAT and IEND chunks, each with its length
 * and a CRC32 over type and data; a digit cell spans four scaled columns.
 */
public final class Png {

	/** One octal digit per row, three pixels a row, top row first. */
	private static final String[] FONT = { "75557", "26227", "71747", "71717", "55711", "74717", "74757", "71111", "75757", "75717" };

	public static byte[] solid(int w, int h, int rgb) throws IOException {
		int[] px = new int[w * h];
		java.util.Arrays.fill(px, rgb);
		return encode(w, h, px);
	}

	public static byte[] digits(String code) throws IOException {
		int s = 6, w = (code.length() * 4 + 1) * s, h = 7 * s;
		int[] px = new int[w * h];
		java.util.Arrays.fill(px, 0xE8E8E8);
		for (int c = 0; c < code.length(); c++) {
			String glyph = FONT[code.charAt(c) - '0'];
			for (int row = 0; row < 5; row++) {
				for (int col = 0; col < 3; col++) {
					if (((glyph.charAt(row) - '0') & (4 >> col)) != 0) {
						for (int y = 0; y < s; y++) {
							for (int x = 0; x < s; x++) {
								px[((row + 1) * s + y) * w + (c * 4 + 1 + col) * s + x] = 0x1A237E;
							}
						}
					}
				}
			}
		}
		return encode(w, h, px);
	}

	private static byte[] encode(int w, int h, int[] px) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					int p = px[y * w + x];
					z.write(p >> 16);
					z.write(p >> 8);
					z.write(p);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(ihdr);
		d.writeInt(w);
		d.writeInt(h);
		d.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		d.write(type.getBytes("US-ASCII"));
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
