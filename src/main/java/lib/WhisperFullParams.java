/*
 * Mirrors whisper.cpp's whisper_full_params as a JNA structure over native memory, so that the
 * settings can be read and set field by field at a pointer the caller already holds. JNA computes
 * each member's offset from the list in getFieldOrder together with the Java type of the matching
 * field. Both must therefore agree with the native layout, member for member.
 */
package lib;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * JNA mirror of whisper.cpp 1.7.1's whisper_full_params, the library the build takes from
 * whisper-jni 1.7.1. Every field is public and declared in the native order, because the settings
 * grid pairs getFieldOrder with the declared fields by index.
 */
public class WhisperFullParams extends Structure {
    public int strategy;
    public int n_threads;
    public int n_max_text_ctx;
    public int offset_ms;
    public int duration_ms;
    public WhisperBool translate;
    public WhisperBool no_context;
    public WhisperBool no_timestamps;
    public WhisperBool single_segment;
    public WhisperBool print_special;
    public WhisperBool print_progress;
    public WhisperBool print_realtime;
    public WhisperBool print_timestamps;
    public WhisperBool token_timestamps;
    public float thold_pt;
    public float thold_ptsum;
    public int max_len;
    public WhisperBool split_on_word;
    public int max_tokens;
    public WhisperBool debug_mode;
    public int audio_ctx;
    public WhisperBool tdrz_enable;
    /**
     * JNA writes a String field as a pointer to a NUL-terminated native copy, so each String
     * member of this structure takes one pointer slot in the layout.
     */
    public String suppress_regex;
    public String initial_prompt;
    public Pointer prompt_tokens;
    public int prompt_n_tokens;
    public String language;
    public WhisperBool detect_language;
    public WhisperBool suppress_blank;
    public WhisperBool suppress_non_speech_tokens;
    public float temperature;
    public float max_initial_ts;
    public float length_penalty;
    public float temperature_inc;
    public float entropy_thold;
    public float logprob_thold;
    public float no_speech_thold;
    public GreedyParams greedy;
    public BeamSearchParams beam_search;
    /**
     * Each callback is laid out as a function pointer followed by its user_data pointer, which
     * whisper.cpp hands back to the callback on every call.
     */
    public SegmentCallback new_segment_callback;
    public Pointer new_segment_callback_user_data;
    public ProgressCallback progress_callback;
    public Pointer progress_callback_user_data;
    public EncoderBeginCallback encoder_begin_callback;
    public Pointer encoder_begin_callback_user_data;
    public AbortCallback2 abort_callback;
    public Pointer abort_callback_user_data;
    public LogitsFilterCallback logits_filter_callback;
    public Pointer logits_filter_callback_user_data;
    public Pointer grammar_rules;
    /**
     * Both counts are 8-byte Java longs, which line up with the native size_t members only where
     * size_t is 64 bits wide.
     */
    public long n_grammar_rules;
    public long i_start_rule;
    public float grammar_penalty;

    /**
     * The structure works on the memory at p, which must stay valid for as long as this object's
     * fields are read or written.
     */
    public WhisperFullParams(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        // Every name must match a declared field. JNA throws when a field is missing from the list
        // or a name has no field, and a reordered name shifts the offset of every member after it.
        return Arrays.asList("strategy", "n_threads", "n_max_text_ctx", "offset_ms", "duration_ms",
                "translate", "no_context", "no_timestamps", "single_segment", "print_special",
                "print_progress", "print_realtime", "print_timestamps", "token_timestamps", "thold_pt",
                "thold_ptsum", "max_len", "split_on_word", "max_tokens", "debug_mode",
                "audio_ctx", "tdrz_enable", "suppress_regex", "initial_prompt", "prompt_tokens",
                "prompt_n_tokens",
                "language", "detect_language", "suppress_blank", "suppress_non_speech_tokens",
                "temperature", "max_initial_ts", "length_penalty", "temperature_inc", "entropy_thold",
                "logprob_thold", "no_speech_thold", "greedy", "beam_search", "new_segment_callback",
                "new_segment_callback_user_data", "progress_callback", "progress_callback_user_data",
                "encoder_begin_callback", "encoder_begin_callback_user_data", "abort_callback",
                "abort_callback_user_data", "logits_filter_callback", "logits_filter_callback_user_data",
                "grammar_rules", "n_grammar_rules", "i_start_rule", "grammar_penalty");
    }
}
