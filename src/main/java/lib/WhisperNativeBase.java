package lib;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.nio.FloatBuffer;

/**
 * JNA binding of the whisper.cpp C API, reduced to the functions the transcribers call. One model
 * context and one set of full params live from runTranscription until close.
 */
public abstract class WhisperNativeBase implements AutoCloseable {
    public interface Api extends Library {
        Pointer whisper_init_from_file(String path);

        void whisper_free(Pointer ctx);

        Pointer whisper_full_default_params_by_ref(int strategy);

        void whisper_free_params(Pointer params);

        int whisper_full(Pointer ctx, FullParamsByValue params, float[] samples, int n_samples);

        int whisper_full_n_segments(Pointer ctx);

        long whisper_full_get_segment_t0(Pointer ctx, int i);

        long whisper_full_get_segment_t1(Pointer ctx, int i);

        String whisper_full_get_segment_text(Pointer ctx, int i);

        void whisper_log_set(LogCallback callback, Pointer user_data);
    }

    private static volatile Api api;

    private Pointer context;
    private Pointer paramsRef;
    private FullParamsByValue params;

    /**
     * Null until init has loaded the native library.
     */
    public static Api instance() {
        return api;
    }

    /**
     * Loads the library from jna.library.path, which must be set before.
     */
    public static synchronized void init() {
        if (api == null) {
            api = Native.load("whisper", Api.class);
        }
    }

    /**
     * Routes the native log through the given callback, which must stay reachable while it is set.
     */
    protected final void attach(LogCallback log) {
        if (api != null) {
            api.whisper_log_set(log, null);
        }
    }

    /**
     * Loads the model and prepares the params of the given sampling strategy, then lets the
     * customizer change them. Returns 0, or -1 when the model cannot be loaded.
     */
    protected final int runTranscription(boolean translate, String modelPath, int strategy, String language,
                                         ParamsCustomizer customizer, Object userData) {
        if ((context = api.whisper_init_from_file(modelPath)) == null) {
            return -1;
        }
        params = new FullParamsByValue(paramsRef = api.whisper_full_default_params_by_ref(strategy));
        params.read();
        params.translate = translate ? WhisperBool.TRUE : WhisperBool.FALSE;
        params.language = language;
        customizer.applyParams(params, userData);
        return 0;
    }

    /**
     * Transcribes the samples before the buffer's position. Segments reach addSegment while this
     * runs. Returns the native result, 0 on success.
     */
    protected final int flush(FloatBuffer pcm) {
        return api.whisper_full(context, params, pcm.array(), pcm.position());
    }

    /**
     * The number of segments the last flush produced.
     */
    protected final int lastResult() {
        return api.whisper_full_n_segments(context);
    }

    /**
     * Hands one finished segment, times in milliseconds, to the sink.
     */
    protected void addSegment(FloatBuffer pcm, EntryCallback sink, Object userData, int index, int tokenCount,
                              long t0, long t1, long lastTrimStart, String text) {
        sink.writeEntry(index, t0, t1, text, userData);
    }

    /**
     * Frees the model and params, and takes the log callback back from the native side.
     */
    @Override
    public void close() {
        attach(null);
        if (context != null) {
            api.whisper_free(context);
            context = null;
        }
        if (paramsRef != null) {
            api.whisper_free_params(paramsRef);
            paramsRef = null;
        }
    }
}
