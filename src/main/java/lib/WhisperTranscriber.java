/*
 * Loads a native transcription library from a platform jar, maps settings between the native
 * full-params struct and a settings form, and runs a transcription. On first load the libraries
 * are unpacked into a temp subdirectory, and jna.library.path is pointed there before
 * WhisperNativeBase.init. serializeParams builds label and editor rows from the native defaults
 * overlaid with saved values, and deserializeParams reads those rows back into a name-to-value
 * map. applyParams copies settings into the struct by field name and installs the callbacks.
 * transcribe starts the run through runTranscription, then decodes audio into a float buffer and
 * flushes it.
 */
package lib;

import com.sun.jna.Platform;
import com.sun.jna.Pointer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.bytedeco.ffmpeg.avutil.AVFrame;
import org.bytedeco.ffmpeg.global.avutil;

public
class WhisperTranscriber extends WhisperNativeBase implements ParamsCustomizer, LogCallback {
    /**
     * Installed as the native progress callback. transcribe also calls it as a ResultCaller for
     * each decoded frame, and an answer of false stops decoding.
     */
    private final TranscribeJob progressCallback;
    /**
     * Installed as the native abort callback by applyParams, but only when non-null.
     */
    private final AbortCallback abortCallback;
    /**
     * Settings keyed by native field name. When null or empty, the struct keeps the values it was
     * given.
     */
    private final Graph settings;

    /**
     * Builds bin/<libType>_lib/whisper.cpp-<platform prefix>.jar relative to the working
     * directory, with the separators converted for the platform.
     */
    private static
    File nativeJarFile(String libType) {
        return new File(PathUtils.toNativeSeparators(
            new StringBuilder("bin/").append(libType).append("_lib/whisper.cpp-").
                append(Platform.RESOURCE_PREFIX).append(".jar").toString()));
    }

    /**
     * Subdirectory under JNA's temp directory. If jna.tmpdir is unset, the File parent is null and
     * the path becomes relative.
     */
    private static
    File nativeTempDir() {
        return new File(System.getProperty("jna.tmpdir"), "whisper.cpp");
    }

    /**
     * Extract the necessary native libraries to a subdirectory of the temporary directory.
     *
     * @return true if the libraries are extracted
     */
    public static
    boolean extractNativeLib(String libType) {
        try {
            File jarFile = nativeJarFile(libType);
            if (jarFile.canRead()) {
                File tempDir = nativeTempDir();
                // The return value is ignored, so an already existing directory is not treated as
                // an error.
                tempDir.mkdir();
                try (InputStream input = new FileInputStream(jarFile))
                {
                    ZipExtractor extractor = new ZipExtractor(tempDir, new byte[4096]);
                    ResultCaller visitor = new ZipEntryExtractor(extractor);
                    Class<ZipInputStream> clz = ZipInputStream.class;
                    Constructor<?> zipConstructor = null;
                    // pick the single-argument constructor that accepts the input stream
                    for (Constructor<?> c : clz.getConstructors()) {
                        Class<?>[] params = c.getParameterTypes();
                        if (params[0].isInstance(input) && params.length == 1) {
                            zipConstructor = c;
                            break;
                        }
                    }
                    try (ZipInputStream zipIn = (ZipInputStream) (zipConstructor == null ?
                        null :
                        zipConstructor.newInstance(input)))
                    {
                        // Each entry name is resolved under this absolute base. A name that
                        // PathUtils.isAncestor rejects throws SecurityException and aborts the
                        // whole extraction.
                        File baseDir = new File("1").getAbsoluteFile();
                        for (ZipEntry entry; (entry = zipIn.getNextEntry()) != null; ) {
                            if (!PathUtils.isAncestor(baseDir, new File(baseDir, entry.getName())))
                                throw new SecurityException(entry.getName());
                            // The visitor answers false to stop early. Later entries are then left
                            // unextracted, yet the method still returns true.
                            if (!((Boolean) visitor.call(0, zipIn, entry)))
                                break;
                        }
                    }
                }
                return true;
            }
            return false;
        } catch (Throwable ex) {
            // Any failure, checked or not, is rethrown unchanged through sneakyThrow instead of
            // being reported as false.
            throw sneakyThrow(ex);
        }
    }

    public static
    boolean loadNativeLib(String libType) {
        // If the library is already initialized, this returns before touching the file system.
        if (instance() != null)
            return true;
        File jarFile = nativeJarFile(libType);
        if (jarFile.canRead()) {
            // Extraction is skipped when the platform subdirectory is already readable, so later
            // loads reuse the files unpacked earlier.
            File curLib = new File(nativeTempDir(), Platform.RESOURCE_PREFIX);
            if (!curLib.canRead())
                extractNativeLib(libType);
            // Must be set before init so that JNA searches the extracted directory.
            System.setProperty("jna.library.path", curLib.getAbsolutePath());
            WhisperNativeBase.init();
            return true;
        }
        // Without a readable jar nothing is loaded and the caller gets false.
        return false;
    }

    /**
     * Fills root's grid with one labelled row per public WhisperFullParams field of a supported
     * type, with the editor in column 1. Each row uses the saved value from data and falls back to
     * the native default. The struct's field order drives the row order, and fields of other types
     * get no row.
     */
    public static
    void serializeParams(FocusContainer root, ArrayMap data, String onResource, String offResource) {
        try {
            GridLayout layer = (GridLayout) root.layout;
            FullParamsByValue getArg = new FullParamsByValue(
                instance().whisper_full_default_params_by_ref(0));
            // read() copies the native defaults into the Java fields that field.get reads below.
            getArg.read();
            List<String> headers = StructFields.fieldNames(getArg);

            // headers are indexed by public field only
            int i = 0;
            // The i-th public declared field is paired with the i-th header, so the declared order
            // of the public fields must match getFieldOrder or rows get the wrong names.
            for (Field field : WhisperFullParams.class.getDeclaredFields()) {
                if (!Modifier.isPublic(field.getModifiers()))
                    continue;
                Object value;
                // A saved value in data wins, and a null lookup falls back to the native default.
                if ((value = data.lookup(headers.get(i))) == null)
                    value = field.get(getArg);
                if (field.getType() == WhisperBool.class) {
                    ToggleLabel toggle = new ToggleLabel(onResource, offResource);
                    // A native default is a WhisperBool read anew, a saved value a Boolean.
                    toggle.setChecked(WhisperBool.TRUE.equals(value) || Boolean.TRUE.equals(value));
                    // Every branch adds the name label to column 0, places its editor in column 1
                    // of the new last row, and adds both to root in that order.
                    TextLabel key = new TextLabel().setText(headers.get(i), true, true);
                    layer.addChild(0, key);
                    root.add(key, -1);
                    root.add(layer.setChild(1, layer.getRowCount() - 1, toggle), -1);
                } else if (field.getType() == Integer.TYPE) {
                    // Input type 4 marks an integer editor, which deserializeParams reads back
                    // with parseValue(Integer).
                    TextField textEdit = new TextField((byte) 4, (byte) 0);
                    textEdit.setText(String.valueOf(value), true, true);
                    TextLabel key = new TextLabel().setText(headers.get(i), true, true);
                    layer.addChild(0, key);
                    root.add(key, -1);
                    root.add(layer.setChild(1, layer.getRowCount() - 1, textEdit), -1);
                } else if (field.getType() == Float.TYPE) {
                    // Input type 5 marks a float editor, which is read back with
                    // parseValue(Float).
                    TextField textEdit = new TextField((byte) 5, (byte) 0);
                    textEdit.setText(String.valueOf(value), true, true);
                    TextLabel key = new TextLabel().setText(headers.get(i), true, true);
                    layer.addChild(0, key);
                    root.add(key, -1);
                    root.add(layer.setChild(1, layer.getRowCount() - 1, textEdit), -1);
                } else if (field.getType() == GreedyParams.class) {
                    // For greedy params only best_of is shown. A saved value, already an Integer,
                    // is printed as it is.
                    TextLabel textEdit = new TextField((byte) 4, (byte) 0);
                    if (value instanceof GreedyParams)
                        textEdit.setText(String.valueOf(((GreedyParams) value).best_of), true, true);
                    else
                        textEdit.setText(String.valueOf(value), true, true);
                    TextLabel key = new TextLabel().setText(headers.get(i), true, true);
                    layer.addChild(0, key);
                    root.add(key, -1);
                    root.add(layer.setChild(1, layer.getRowCount() - 1, textEdit), -1);
                } else if (field.getType() == BeamSearchParams.class) {
                    // For beam search only beam_size is shown, and patience gets no row.
                    TextLabel textEdit = new TextField((byte) 4, (byte) 0);
                    if (value instanceof BeamSearchParams)
                        textEdit.setText(String.valueOf(((BeamSearchParams) value).beam_size), true, true);
                    else
                        textEdit.setText(String.valueOf(value), true, true);
                    TextLabel key = new TextLabel().setText(headers.get(i), true, true);
                    layer.addChild(0, key);
                    root.add(key, -1);
                    root.add(layer.setChild(1, layer.getRowCount() - 1, textEdit), -1);
                } else if (field.getType() == String.class) {
                    // Input type 0 marks plain text, returned by deserializeParams as getText. The
                    // cast requires any saved value here to be a String.
                    TextField textEdit = new TextField((byte) 0, (byte) 0);
                    textEdit.setText((String) value, true, true);
                    TextLabel key = new TextLabel().setText(headers.get(i), true, true);
                    layer.addChild(0, key);
                    root.add(key, -1);
                    root.add(layer.setChild(1, layer.getRowCount() - 1, textEdit), -1);
                }
                // Advances for every public field, whether shown or not, so the headers stay
                // aligned.
                i++;
            }
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Walks the grid rows in order, keying each value by the text of its column-0 label. CheckBox
     * rows give their checked flag. The walk stops at the first row whose editor is neither a
     * CheckBox nor a TextField and returns what it has so far.
     */
    public static
    ArrayMap deserializeParams(FocusContainer root) {
        GridLayout layer = (GridLayout) root.layout;
        ArrayMap result = new ArrayMap(layer.getRowCount());
        for (int i = 0, count = layer.getRowCount(); i < count; ++i) {
            Widget child = layer.getChild(1, i);
            if (child instanceof CheckBox)
                result.patch(((Label) layer.getChild(0, i)).getText(), ((CheckBox) child).checked);
            else {
                if (!(child instanceof TextField))
                    return result;
                TextField textEdit = (TextField) child;
                // Dispatches on the input type set in serializeParams: 0 gives text, 4 an integer
                // and 5 a float, passing 0 or 0.0 to parseValue. Any other type throws with the
                // editor's text.
                switch (textEdit.inputType) {
                    case 0:
                        result.patch(((Label) layer.getChild(0, i)).getText(), textEdit.getText());
                        break;
                    case 4:
                        result.patch(((Label) layer.getChild(0, i)).getText(),
                            textEdit.parseValue(Integer.valueOf(0)));
                        break;
                    case 5:
                        result.patch(((Label) layer.getChild(0, i)).getText(),
                            textEdit.parseValue(Float.valueOf(0.0F)));
                        break;
                    default:
                        throw new IllegalArgumentException(textEdit.getText());
                }
            }
        }
        return result;
    }

    /**
     * Any argument may be null, since applyParams and transcribe check each one before use.
     */
    public
    WhisperTranscriber(TranscribeJob progressCallback, AbortCallback abortCallback, Graph settings) {
        this.progressCallback = progressCallback;
        this.abortCallback = abortCallback;
        this.settings = settings;
        attach(this);
    }

    @Override
    public final
    void applyParams(WhisperFullParams obj, Object n) {
        try {
            if (settings != null && !settings.isEmpty()) {
                Graph styleMap = settings;
                WhisperFullParams getArg = obj;
                // Pairs the i-th field-order name with the i-th declared field, walking from the
                // last to the first, with no filter on modifiers.
                List<String> names = StructFields.fieldNames(getArg);
                Field[] fields = WhisperFullParams.class.getDeclaredFields();
                for (int i = names.size(); --i >= 0; ) {
                    Object value;
                    if ((value = styleMap.lookup(names.get(i))) != null) {
                        // Settings hold Booleans for WhisperBool fields, and these are replaced
                        // with the shared TRUE or FALSE constant. For nested structs only best_of
                        // and beam_size are set, each from an Integer. Any other value is assigned
                        // as it is, so its boxed type must match the field.
                        if (fields[i].getType() == WhisperBool.class) {
                            if ((Boolean) value)
                                fields[i].set(getArg, WhisperBool.TRUE);
                            else
                                fields[i].set(getArg, WhisperBool.FALSE);
                        } else if (fields[i].getType() == GreedyParams.class)
                            getArg.greedy.best_of = (Integer) value;
                        else if (fields[i].getType() == BeamSearchParams.class)
                            getArg.beam_search.beam_size = (Integer) value;
                        else if (fields[i].getType() == String.class) {
                            // An empty string setting clears the field to null instead of storing
                            // "".
                            if (value == null || String.valueOf(value).length() == 0)
                                fields[i].set(getArg, null);
                            else
                                fields[i].set(getArg, value);
                        } else
                            fields[i].set(getArg, value);
                    }
                }
            }
            // The callbacks are installed even when there are no settings.
            if (progressCallback != null)
                obj.progress_callback = progressCallback;
            if (abortCallback != null)
                obj.abort_callback = abortCallback;
        } catch (Throwable ex) {
            // Reflection failures are rethrown unchanged through sneakyThrow.
            throw sneakyThrow(ex);
        }
    }

    @Override
    public
    void on_log(int level, String text, Pointer user_data) {
        // Levels 1 and 2 are dropped. Level 3 is logged at 6, levels 4 and 5 at 4, and any other
        // level at 2, each with surrounding whitespace trimmed.
        switch (level) {
            case 1:
                return;
            case 2:
                return;
            case 3:
                BaseLogger.log((byte) 6, this, text.trim());
                break;
            case 4:
            case 5:
                BaseLogger.log((byte) 4, this, text.trim());
                break;
            default:
                BaseLogger.log((byte) 2, this, text.trim());
                break;
        }
    }

    /**
     * Decodes the audio stream streamIndex of filePath as mono 16000 Hz samples and feeds them to
     * the native transcriber. Returns 0 or a nonzero result code.
     */
    public
    int transcribe(String filePath, int streamIndex, String modelPath, int strategy,
                   boolean translateToEnglish, String language, SrtWriter callback, Object translationTable,
                   boolean speechFilter) {
        FfmpegGrabber decoder = null;
        avutil.av_log_set_level(-8);
        FilterGraph filter = null;
        try {
            ((BaseGrabber) (decoder = new FfmpegGrabber(filePath))).bitrateOverride = streamIndex;
            // Output is requested as one channel at 16000 Hz. The 16 samples per millisecond
            // assumed in SilenceTrimmingTranscriber depend on this rate.
            decoder.channels = 1;
            decoder.sampleRate = 16000;
            decoder.sampleFormat = 3;
            decoder.seek(0L);
            decoder.reset();
            if (speechFilter) {
                // Optional band-pass from 200 to 3000 Hz. The channel count comes from the set
                // bits of the channel layout, so a layout with two bits set gives 2.
                filter = new FilterGraph(null, "highpass=f=200,lowpass=f=3000", 0, 0, Long.bitCount(decoder.channelLayout()));
                filter.setSampleFormat(decoder.sourceFormat());
                filter.setBufferSize(decoder.sampleRate());
                filter.configure();
            }
            // Capacity is scale(1000000) times the sample rate over 1e6, rounded up, plus ten
            // times the rate. For example, 60000000 at 16000 gives 960000 + 160000 = 1120000
            // floats. If decoding produces more than this, put throws BufferOverflowException.
            FloatBuffer pcmArray = FloatBuffer.allocate(
                (int) MathUtil.roundUpward(decoder.scale(1000000L) * decoder.sampleRate() / 1E06)
                    + 10 * decoder.sampleRate());
            int result;
            // runTranscription runs first, with a SegmentCallbackConfigurer sharing pcmArray. A
            // nonzero result is returned before any frame is decoded.
            if ((result = runTranscription(translateToEnglish, modelPath, strategy, language,
                new SegmentCallbackConfigurer(this, pcmArray, callback), translationTable)) != 0)
                return result;
            // Passed unchanged as the third argument of every progress call.
            long dtsUsecs = decoder.scale(1000000L);
            FrameBuffer frame;
            do {
                if ((frame = decoder.configure(true,
                    false, true, false, false)) == null) {
                    // A null frame ends the input. Buffered samples are flushed, and the result is
                    // lastResult when flush gives 0, otherwise flush's own code. With nothing
                    // buffered the result is 0.
                    if (pcmArray.position() > 0) {
                        return (result = flush(pcmArray)) == 0 ?
                            lastResult() :
                            result;
                    } else {
                        return 0;
                    }
                }
                if (filter != null) {
                    // The frame is fed with its native AVFrame format, or -1 if it has none, and
                    // the filtered frame pulled back replaces it.
                    filter.filter(frame, frame != null && frame.nativeFrame instanceof AVFrame ?
                        ((AVFrame) frame.nativeFrame).format() :
                        -1);
                    frame = filter.pull();
                }
                // put advances the position that flush checks and that SilenceTrimmingTranscriber
                // treats as the end of the available samples.
                pcmArray.put((FloatBuffer) frame.audio[0]);
            } while (progressCallback == null
                || (Boolean) ((ResultCaller) progressCallback).call(frame.index, frame.timestamp, dtsUsecs));
            // Reached only when the progress callback answers false, in which case the caller gets
            // -119.
            return -119;
        } finally {
            // The filter and grabber are released on every exit path, including the early returns.
            if (filter != null)
                filter.close();
            if (decoder != null)
                decoder.release();
        }
    }

    /**
     * Rethrows any Throwable, checked or not, without wrapping it. The unchecked cast to T makes
     * the compiler accept this, and the declared return type lets callers write throw
     * sneakyThrow(ex).
     */
    @SuppressWarnings("unchecked")
    private static
    <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
