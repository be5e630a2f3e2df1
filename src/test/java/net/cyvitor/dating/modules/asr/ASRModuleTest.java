/*
 * Drives ASRModule against the stubbed recognizer through files and queues. audio() writes PCM and
 * an optional transcript and points the aai.audio property at them, so it must run before a start.
 * module() replaces the context whose event queue next() and until() read, and started()
 * initializes and starts, asserting that both resolve true. outcome() turns a promise into its
 * resolved value or its rejection code, and every wait gives up after 5 seconds.
 */
package net.cyvitor.dating.modules.asr;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import kotlin.Pair;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ASRModuleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Replaced by every module() call, so reads follow the newest module only.
     */
    private ReactApplicationContext context;

    @Test
    public void recognizesSpeechIntoEvents() throws Exception {
        // A frame at sample 10000 has RMS 10000, so the stub reports volume 10000 * 100 / 32767 =
        // 30 and 20 * log10(10000) = 80.0 dB, as expected below.
        audio(1, 10000, "hi there\n\nbye\n");
        ASRModule asr = started("id", "key", false);
        for (String event : new String[] {
                "onRecognizeStatus{status=started}",
                "onRecognizeStatus{status=volumeChanged, volume=30}", "onVoiceVolume{volume=30}",
                "onRecognizeStatus{db=80.0, status=dbChanged}", "onVoiceDb{db=80.0}",
                "onRecognizeStatus{status=stopped}",
                "onRecognizeResult{seq=0, text=hi, type=slice}",
                "onRecognizeResult{seq=0, text=hi there, type=slice}",
                "onRecognizeResult{seq=0, text=hi there, type=segment}",
                "onRecognizeResult{seq=1, text=bye, type=slice}",
                "onRecognizeResult{seq=1, text=bye, type=segment}",
                "onRecognizeResult{text=hi there bye, type=final}"}) {
            assertEquals(event, next());
        }
        // Once the final result is out, the module no longer counts as recognizing.
        assertEquals("NOT_RECOGNIZING", outcome(asr::stopRecognize));
    }

    @Test
    public void stopEndsTheRecordingAndTheSessionStillEnds() throws Exception {
        // 50 frames of 80 ms play for about 4 s in real time, so stop lands mid-recording.
        audio(50, 10000, "hi");
        ASRModule asr = started("id", "key", false);
        assertEquals(0, until("onRecognizeStatus{status=started}"));
        assertEquals(true, outcome(asr::stopRecognize));
        // Each frame brings four events, so fewer than 40 means fewer than 10 frames, far below
        // the 200 of a full playback.
        assertTrue(until("onRecognizeStatus{status=stopped}") < 40);
        // Stopping early still ends with the transcript as the final text.
        until("onRecognizeResult{text=hi, type=final}");
    }

    @Test
    public void rejectsCallsOutOfTurn() throws Exception {
        audio(1, 10000, null);
        ASRModule asr = module();
        // Before initialize, start is rejected with CLIENT_NULL.
        assertEquals("CLIENT_NULL", outcome(p -> start(asr, false, p)));
        assertEquals("NOT_RECOGNIZING", outcome(asr::stopRecognize));
        for (int i = 0; i < 10; i++) { // a second start is refused however the threads run
            ASRModule busy = module();
            assertEquals(true, outcome(p -> busy.initialize(0, "id", "key", p)));
            Outcome first = new Outcome();
            Outcome second = new Outcome();
            start(busy, false, first);
            start(busy, false, second);
            assertEquals(true, first.get());
            assertEquals("ALREADY_RECOGNIZING", second.get());
        }
        // Only the last busy module's events are read, and with no transcript its final text is
        // empty.
        until("onRecognizeResult{text=, type=final}");
    }

    @Test
    public void reportsFailuresAsEvents() throws Exception {
        // A path that names no file makes the stub's data source throw at start, which reaches JS
        // as an error result.
        System.setProperty("aai.audio", new File(folder.getRoot(), "missing.pcm").getPath());
        started("id", "key", false);
        assertTrue(next().startsWith("onRecognizeResult{error=客户端错误: "));

        audio(1, 10000, "hi");
        // In the stub, empty credentials fail only after recording ends, so the error follows the
        // stopped status.
        started("", "", false);
        until("onRecognizeStatus{status=stopped}");
        assertTrue(next().startsWith("onRecognizeResult{error=服务端错误: "));

        // All-zero samples give an RMS of 0, which with silentDetect on ends recording at the
        // first frame.
        audio(3, 0, null);
        started("id", "key", true);
        until("onRecognizeStatus{status=silentDetectTimeOut}");
    }

    /** Writes frames of 80 ms at one sample value, and the transcript beside them. */
    private void audio(int frames, int sample, String transcript) throws Exception {
        File pcm = folder.newFile();
        // 1280 samples per frame is 80 ms at 16 kHz, with two little-endian bytes each, as the
        // data source reads them.
        ByteBuffer bytes = ByteBuffer.allocate(frames * 1280 * 2).order(ByteOrder.LITTLE_ENDIAN);
        while (bytes.hasRemaining()) {
            bytes.putShort((short) sample);
        }
        Files.write(pcm.toPath(), bytes.array());
        if (transcript != null) {
            // The stub looks for the transcript at the audio path plus .txt.
            Files.writeString(Path.of(pcm + ".txt"), transcript);
        }
        System.setProperty("aai.audio", pcm.getPath());
    }

    private ASRModule module() {
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        return (ASRModule) new ASRPackage().createNativeModules(context).get(0);
    }

    private ASRModule started(String secretId, String secretKey, boolean silentDetect) throws Exception {
        ASRModule asr = module();
        assertEquals(true, outcome(p -> asr.initialize(0, secretId, secretKey, p)));
        assertEquals(true, outcome(p -> start(asr, silentDetect, p)));
        return asr;
    }

    private static void start(ASRModule asr, boolean silentDetect, Promise promise) {
        asr.startRecognize("16k_zh", 0, 0, 0, 1, 0, silentDetect, 5000, promise);
    }

    @SuppressWarnings("unchecked")
    private String next() throws InterruptedException {
        Pair<String, Object> event = context.getEvents().poll(5, SECONDS);
        assertNotNull("no event", event);
        // Passing the params through a TreeMap sorts the keys, so the string does not depend on
        // map order, for example db before status.
        return event.getFirst() + new TreeMap<>((Map<String, Object>) event.getSecond());
    }

    /** Reads events up to the one that starts with prefix, and returns how many came before it. */
    private int until(String prefix) throws InterruptedException {
        int before = 0;
        // Events before the match are consumed and lost.
        while (!next().startsWith(prefix)) {
            before++;
        }
        return before;
    }

    private static Object outcome(Consumer<Promise> call) throws InterruptedException {
        Outcome outcome = new Outcome();
        call.accept(outcome);
        return outcome.get();
    }

    /** Each value that the promise resolves with, or each code that it rejects with. */
    private static class Outcome implements Promise {
        final BlockingQueue<Object> values = new LinkedBlockingQueue<>();

        Object get() throws InterruptedException {
            // Gives null after 5 s without a settle, which then fails the caller's assertEquals.
            return values.poll(5, SECONDS);
        }

        public void resolve(Object value) { values.add(value); }
        public void reject(String code, String message) { values.add(code); }
        /**
         * The message and throwable are dropped, since the tests compare codes only.
         */
        public void reject(String code, String message, Throwable throwable) { values.add(code); }
    }
}
