// Stream part of the server stand-in: a two-second FLV stream (H.264 and AAC) served as the stream player fetches it.
package standin;

import static standin.StandInServer.*;

import java.io.ByteArrayOutputStream;

final class Flv {
    /** 50 frames of video and of audio, 40 ms apart, a key frame every 10: 2000 ms. */
    static final int FRAMES = 50, STEP = 40, GOP = 10;
    /** Baseline profile, 320x240. */
    private static final byte[] SPS = {0x67, 0x42, 0x00, 0x1e, (byte) 0xda, 0x05, 0x07, (byte) 0xe4};
    private static final byte[] PPS = {0x68, (byte) 0xce, 0x38, (byte) 0x80};

    private Flv() {
    }

    /**
     * NAME.json: the description, {"duration": ms, "flv": path of NAME.flv}. NAME.flv?start=ms: the
     * FLV header, the AVC and AAC sequence headers, then the tags from the key frame at or before
     * start on, with their own timestamps.
     */
    static Object serve(Req r) {
        if (r.path.endsWith(".json")) {
            return obj("duration", FRAMES * STEP, "flv", r.path.substring(0, r.path.length() - 5) + ".flv");
        }
        if (!r.path.endsWith(".flv")) {
            return Reply.notFound();
        }
        int key = Math.max(0, Math.min(r.num(0, "start") / STEP, FRAMES - 1)) / GOP * GOP;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0}, 0, 13);
        ByteArrayOutputStream avc = new ByteArrayOutputStream();
        avc.write(new byte[] {0x17, 0, 0, 0, 0, 1, 0x42, 0, 0x1e, (byte) 0xff, (byte) 0xe1, 0, (byte) SPS.length}, 0, 13);
        avc.write(SPS, 0, SPS.length);
        avc.write(new byte[] {1, 0, (byte) PPS.length}, 0, 3);
        avc.write(PPS, 0, PPS.length);
        tag(out, 9, 0, avc.toByteArray());
        tag(out, 8, 0, new byte[] {(byte) 0xaf, 0, 0x12, 0x10}); // AAC LC, 44.1 kHz, stereo
        for (int i = key; i < FRAMES; i++) {
            tag(out, 8, i * STEP, new byte[] {(byte) 0xaf, 1, 0x21, 0x10, 0x04, 0x60, (byte) 0x8c, 0x1c});
            boolean keyFrame = i % GOP == 0;
            tag(out, 9, i * STEP, new byte[] {(byte) (keyFrame ? 0x17 : 0x27), 1, 0, 0, 0, 0, 0, 0, 4,
                    (byte) (keyFrame ? 0x65 : 0x41), (byte) (keyFrame ? 0x88 : 0x9a), 0x01, (byte) i});
        }
        return new Reply(200, "video/x-flv", out.toByteArray());
    }

    /** One tag: type, size, timestamp (24 bits and the upper 8), stream id 0, body, then its own size. */
    private static void tag(ByteArrayOutputStream out, int type, int ms, byte[] body) {
        int n = body.length;
        out.write(new byte[] {(byte) type, (byte) (n >> 16), (byte) (n >> 8), (byte) n,
                (byte) (ms >> 16), (byte) (ms >> 8), (byte) ms, (byte) (ms >> 24), 0, 0, 0}, 0, 11);
        out.write(body, 0, n);
        n += 11;
        out.write(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n}, 0, 4);
    }
}
