/*
 * Prepares a `PlayerCore` on a stream description fetched from the local server and checks that
 * its duration is 2000 ms. It then builds a `PlayerSampleSource` joined at 1000 ms on that player
 * and waits for its loader to finish. Next it checks the queue sizes and buffered time, then reads
 * the first entries for index 0 and index 1 and checks the format fields and the sample fields
 * they fill in. The reads follow a fixed order: for each index, one call yields a format before
 * the next call yields a sample.
 */
package com.jalnorio.mediaplayer;

import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StreamPlayerTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void tagsFromTheKeyFrameBeforeTheStartFillTheQueuesTheSourceReads() throws Exception {
        // The factory result is cast because the test needs `PlayerCore`'s `getState`,
        // `getDuration` and `stop`.
        final PlayerCore player = (PlayerCore) JalnorioMediaPlayer.PlayerFactory.create(Robolectric.buildActivity(Activity.class).setup().get());
        player.setDataSource("http://elearning.example/learnspace/stream/taiji.json");
        player.prepare();
        // Preparation completes asynchronously, so the test polls the state instead of reading the
        // duration right after `prepare`.
        waitFor(() -> player.getState() == JalnorioMediaPlayer.PlayerState.Prepared);
        assertEquals(2000, player.getDuration());
        player.stop();

        // joined at 1000 ms, as the player joins after a seek: the server starts at the key frame of 800 ms
        final PlayerSampleSource source = new PlayerSampleSource(1000, player);
        waitFor(source::a);
        waitFor(() -> source.loader.finished);
        assertEquals(2, source.b());
        // Thirty frames from 800 to 1960 ms are (1960 − 800) / 40 + 1 = 30, spaced 40 ms apart.
        assertEquals(31, source.loader.audioQueue.size()); // the AAC header and 30 frames, 800 to 1960 ms
        assertEquals(31, source.loader.videoQueue.size());
        // The buffered time is the timestamp of the last queued frame, not the stream's 2000 ms
        // duration.
        assertEquals(1960, source.loader.bufferedTime);

        com.google.a.a.p format = new com.google.a.a.p();
        com.google.a.a.q sample = new com.google.a.a.q();
        // The buffer is allocated before any read. The 1024 bytes leave room for the 8-byte video
        // sample checked below.
        sample.e = ByteBuffer.allocate(1024);
        // For index 0 the first call returns -4 and fills `format`; only the second call returns
        // -3.
        assertEquals(-4, source.a(0, 1000000, format, sample, false));
        ByteBuffer csd = format.a.b.getByteBuffer("csd-0"); // AAC LC, 44.1 kHz, stereo
        assertArrayEquals(new byte[] {0x12, 0x10}, new byte[] {csd.get(0), csd.get(1)});
        assertEquals(-3, source.a(0, 1000000, format, sample, false));
        // 800000 is the 800 ms key frame scaled by 1000, which shows the first sample starts at
        // the key frame rather than at the 1000 ms join point.
        assertEquals(800000, sample.h);
        assertEquals(-4, source.a(1, 1000000, format, sample, false));
        assertEquals(320, format.a.b.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(240, format.a.b.getInteger(MediaFormat.KEY_HEIGHT));
        // Clearing the buffer and zeroing the field means the video read starts from nothing left
        // over by the audio sample. The size and flag checks below depend on that.
        sample.e.clear();
        sample.g = 0;
        assertEquals(-3, source.a(1, 1000000, format, sample, false));
        assertEquals(800000, sample.h);
        assertEquals(1, sample.g & 1); // a key frame
        assertEquals(8, sample.f); // start code and the 4-byte NAL unit
        source.d();
    }
}
