package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stands in for the server's picture files: /img/&lt;rrggbb&gt;/&lt;name&gt;.png answers a solid-colour PNG
 * of that colour (120x90, or s=WxH in the query), written as raw PNG bytes.
 */
final class Png {
    private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();

    private Png() {
    }

    static byte[] solid(String path, String query) {
        String[] parts = path.split("/");
        String hex = parts.length > 2 ? parts[2] : "cccccc";
        int w = 120, h = 90;
        if (query != null && query.startsWith("s=")) {
            String[] wh = query.substring(2).split("x");
            try {
                w = Math.max(1, Math.min(2000, Integer.parseInt(wh[0])));
                h = Math.max(1, Math.min(2000, Integer.parseInt(wh[1])));
            } catch (RuntimeException ignored) {
            }
        }
        int rgb;
        try {
            rgb = Integer.parseInt(hex, 16);
        } catch (NumberFormatException e) {
            rgb = 0xcccccc;
        }
        String key = rgb + ":" + w + "x" + h;
        byte[] b = CACHE.get(key);
        if (b == null) {
            b = encode(rgb, w, h);
            CACHE.put(key, b);
        }
        return b;
    }

    static byte[] encode(int rgb, int w, int h) {
        try {
            byte[] raw = new byte[(w * 3 + 1) * h];
            int i = 0;
            for (int y = 0; y < h; y++) {
                raw[i++] = 0;
                for (int x = 0; x < w; x++) {
                    raw[i++] = (byte) (rgb >> 16);
                    raw[i++] = (byte) (rgb >> 8);
                    raw[i++] = (byte) rgb;
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw);
            d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!d.finished()) z.write(buf, 0, d.deflate(buf));
            d.end();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out);
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[]{8, 2, 0, 0, 0});
            chunk(o, "IHDR", ihdr.toByteArray());
            chunk(o, "IDAT", z.toByteArray());
            chunk(o, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }
}
