package lib;

/**
 * Fills the native full params before a transcription starts.
 */
public interface ParamsCustomizer {
    void applyParams(WhisperFullParams params, Object userData);
}
