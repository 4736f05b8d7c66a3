// Part of the backend stand-in: the covers and streams that it serves for the songs of data.xml,
// made for each song: a plain square of the song's own colour, and a short tone of its own pitch.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class Media {

	/** A 96 x 96 PNG of one colour, taken from the song's id. */
	static byte[] png(String id) throws IOException {
		int size = 96;
		int rgb = id.hashCode() * 0x9E3779B1;
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
		for (int y = 0; y < size; y++) {
			deflater.write(0);
			for (int x = 0; x < size; x++) {
				deflater.write(0x40 | (rgb >> 16) & 0xBF);
				deflater.write(0x40 | (rgb >> 8) & 0xBF);
				deflater.write(0x40 | rgb & 0xBF);
			}
		}
		deflater.close();
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		h.writeInt(size);
		h.writeInt(size);
		h.write(new byte[] { 8, 2, 0, 0, 0 });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		d.writeBytes(type);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}

	/** Two seconds of a sine tone, 8 kHz 16-bit mono WAV, its pitch taken from the song's id. */
	static byte[] wav(String id) throws IOException {
		int rate = 8000;
		int samples = rate * 2;
		double pitch = 330 + Math.abs(id.hashCode() % 8) * 55;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("RIFF".getBytes("US-ASCII"));
		writeLE(out, 36 + samples * 2, 4);
		out.write("WAVEfmt ".getBytes("US-ASCII"));
		writeLE(out, 16, 4);
		writeLE(out, 1, 2);
		writeLE(out, 1, 2);
		writeLE(out, rate, 4);
		writeLE(out, rate * 2, 4);
		writeLE(out, 2, 2);
		writeLE(out, 16, 2);
		out.write("data".getBytes("US-ASCII"));
		writeLE(out, samples * 2, 4);
		for (int i = 0; i < samples; i++) {
			writeLE(out, (int) (8000 * Math.sin(2 * Math.PI * pitch * i / rate)), 2);
		}
		return out.toByteArray();
	}

	private static void writeLE(ByteArrayOutputStream out, int value, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write(value >> (8 * i) & 0xFF);
		}
	}
}
