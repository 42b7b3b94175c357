/*
 * Static helpers for build constants, the per-user data folder, startup UI restrictions and codec
 * lists. Codec tables are built once per direction (encoder or decoder) and media type from the
 * application JSON configuration, filtered by a codec options object, kept in a shared cache and
 * handed out as copies. populateCodecOption turns a copied table into one list entry per codec
 * group. createEncoder picks one of four encoder classes from two configuration flags and the
 * 16-bit support flag.
 */
package lib;

import com.pelmelio.v2mixer.main.AWT_1080;
import com.sun.jna.platform.win32.KnownFolders;
import com.sun.jna.platform.win32.Shell32Util;

import java.io.File;
import java.io.OutputStream;

public abstract class CodecSupport {

    public static String getPackageId() {
        return PathUtils.getBaseName(AWT_1080.class.getPackage().getName());
    }

    public static int getVersionMajor() {
        return 1;
    }

    public static int getVersionCode() {
        return 401;
    }

    public static int getBuildDate() {
        return 20250516;
    }

    public static boolean isDebugMode() {
        return false;
    }

    public static File getDocumentsFile(String path) {
        String documents;
        int operatingSystem = CpuInfo.detectOperatingSystem();
        if ((operatingSystem & 4) == 4) {
            // Use the Documents known folder on Windows.
            documents = Shell32Util.getKnownFolderPath(KnownFolders.FOLDERID_Documents);
        } else {
            // Elsewhere the home folder is used, or its Documents subfolder when that folder can
            // be written.
            documents = System.getProperty("user.home");
            File conf = new File(documents, "Documents");
            if (conf.canWrite()) {
                documents = conf.getAbsolutePath();
            }
        }
        String root = documents;
        // The path is the root, then two fixed folder levels, then the given relative path.
        // Creating its parent folders is attempted before returning.
        File file = new File(PathUtils.joinPath(new String[]{root, "vendor.example", "studio", path}));
        File dir = file.getParentFile();
        dir.mkdirs();
        return file;
    }

    public static String getServerUrl() {
        return "http://studio.vendor.example";
    }

    /**
     * Disables a fixed set of controls by position or menu id: the third child of the audio panel,
     * the second and third children of the first workspace child, the file menu items with ids 415
     * and 417, and the cloud download item. It depends on those panels keeping their child order.
     */
    public static void applyDefaults(MessageController controller) {
        ((ImageButton) controller.commands.getTopPage().getAudioPanel()
                .childAt(2)).setEnabled(false, false, false);

        Cell panel = (Spacer2)
                controller.commands.actions().getMainPanel().getWorkspace()
                        .childAt(0);
        panel.childAt(1).setEnabled(false, false, false);
        panel.childAt(2).setEnabled(false, false, false);

        FileMenu menu = controller.commands.actions().getMainPanel().getWorkspace().getMainMenu().getFileMenu();
        ((ImageButton) (menu.childAt(UiHelpers.indexOfItem(menu, Integer.valueOf(415))))).setEnabled(false, false, false);
        menu.getCloudDownloadItem().setEnabled(false, false, false);
        ((ImageButton) (menu.childAt(UiHelpers.indexOfItem(menu, Integer.valueOf(417))))).setEnabled(false, false, false);
    }

    public static void noop() {
    }

    /**
     * Adds one group per key of root, keyed Integer.MIN_VALUE plus the map size at that moment, so
     * the first group gets Integer.MIN_VALUE and the second one more. Each group is a Pair of the
     * key name and a list of Quadruples holding a codec name, null, FALSE and null. That FALSE
     * flag is what getCodecTable later filters on.
     */
    private static void fillCodecs(JsonObject root, ArrayMap map) {
        for (String category : (Iterable<String>) root.asIterable()) {
            Chainable list = new ObjectList();
            Pair entry = new Pair(category, list);
            map.putEntry(Integer.MIN_VALUE + map.size(), entry);
            JsonArray jsonArray = (JsonArray) root.getTyped(category, JsonArray.class, null, true);
            int length = jsonArray.size();
            for (int i = 0; i < length; i++) {
                String name = jsonArray.getString(i, (String) null);
                Quadruple tuple = new Quadruple(name, null, Boolean.FALSE, null);
                list.add(tuple);
            }
        }
    }

    /**
     * Two-level cache from the encoder flag to a map from media type to codec table. getCodecTable
     * takes no lock itself; its callers synchronize on this object.
     */
    private static ArrayMap cache = new ArrayMap(2);

    /**
     * Returns the cached table for encoder and type and builds it only on the first request; later
     * calls return that table whatever presetB is passed. Type 0 reads the video codec
     * configuration and type 1 the audio one; any other type throws UnsupportedOperationException.
     */
    private static Graph getCodecTable(CodecOptions presetB,
                                       boolean encoder, int type) {
        Graph encodeMap;
        if ((encodeMap = (Graph) cache.lookup(encoder)) == null) {
            cache.patch(encoder, encodeMap = new ArrayMap(6));
        }
        Graph map;
        if ((map = (Graph) encodeMap.lookup(type)) == null) {
            encodeMap.patch(type, map = new ArrayMap(1024));
            /*
            Populate the codec groups of the selected
            direction and media type from the configuration.
             */
            if (encoder) {
                switch (type) {
                    case 0:
                        JsonObject codecs = (JsonObject) JsonConfigLoader.lookupOrDefault("app", "encode_video_codec", new JsonObject());
                        CodecSupport.fillCodecs(codecs, (ArrayMap) map);
                        break;
                    case 1:
                        codecs = (JsonObject) JsonConfigLoader.lookupOrDefault("app", "encode_audio_codec", new JsonObject());
                        CodecSupport.fillCodecs(codecs, (ArrayMap) map);
                        break;
                    default:
                        throw new UnsupportedOperationException(Integer.toString(type));
                }
            } else {
                switch (type) {
                    case 0:
                        JsonObject codecs = (JsonObject) JsonConfigLoader.lookupOrDefault("app", "decode_video_codec", new JsonObject());
                        CodecSupport.fillCodecs(codecs, (ArrayMap) map);
                        break;
                    case 1:
                        codecs = (JsonObject) JsonConfigLoader.lookupOrDefault("app", "decode_audio_codec", new JsonObject());
                        CodecSupport.fillCodecs(codecs, (ArrayMap) map);
                        break;
                    default:
                        throw new UnsupportedOperationException(Integer.toString(type));
                }
            }
            /*
            Remove unsupported codecs and groups left empty.
             */
            presetB.applyOption(encoder, type, (ArrayMap) map);
            // After applyOption, any codec whose third value is still FALSE is dropped, and a
            // group left with no codecs is removed too. Both loops run backwards so removeAt does
            // not shift positions still to be visited.
            int i = map.size();
            while (--i >= 0) {
                Pair entry = (Pair) map.valueAt(i);
                Chainable list = (Chainable) entry.second;
                int j = list.size();
                while (--j >= 0) {
                    Quadruple codecValue = (Quadruple) list.get(j);
                    if (!(Boolean) codecValue.third) {
                        ((Chainable) entry.second).removeAt(j);
                    }
                }
                if (((Chainable) entry.second).isEmpty()) {
                    map.removeAt(i);
                }
            }
            DataUtil.clearRecursively(map);
        }
        return map;
    }

    /**
     * supports16Bit picks QuadParallelEncoder or FilteredEncoder, otherwise PooledMatchEncoder or
     * MatchEncoder. The first of each pair is used when useProgram is set, which needs hasAlpha
     * and the program flag (default true). With the zstd flag (default false), colorDepth becomes
     * the compressor level instead of a direct argument. Example: no alpha, 16-bit support and no
     * zstd flag give FilteredEncoder with colorDepth.
     */
    public static BaseEncoder createEncoder(boolean hasAlpha, boolean supports16Bit,
                                            OutputStream destination, int width, int height, float frameRate, int colorDepth) {
        boolean useProgram;
        if (hasAlpha) {
            useProgram = (Boolean) JsonConfigLoader.lookupOrDefault("app", "v2pLFN_program21", Boolean.TRUE);
        } else {
            useProgram = false;
        }
        boolean useZstd = (Boolean) JsonConfigLoader.lookupOrDefault("app", "v2pLFN_zstd", Boolean.FALSE);
        BaseEncoder encoder;
        if (supports16Bit) {
            if (useZstd) {
                if (useProgram) {
                    encoder = new QuadParallelEncoder(destination, width, height, frameRate,
                            new ZstdCompressor().setLevel(colorDepth));
                } else {
                    encoder = new FilteredEncoder(destination, width, height, frameRate,
                            new ZstdCompressor().setLevel(colorDepth));
                }
            } else {
                if (useProgram) {
                    encoder = new QuadParallelEncoder(destination, width, height, frameRate, colorDepth);
                } else {
                    encoder = new FilteredEncoder(destination, width, height, frameRate, colorDepth);
                }
            }
        } else {
            if (useZstd) {
                if (useProgram) {
                    encoder = new PooledMatchEncoder(destination, width, height, frameRate,
                            new ZstdCompressor().setLevel(colorDepth));
                } else {
                    encoder = new MatchEncoder(destination, width, height, frameRate,
                            new ZstdCompressor().setLevel(colorDepth));
                }
            } else {
                if (useProgram) {
                    encoder = new PooledMatchEncoder(destination, width, height, frameRate, colorDepth);
                } else {
                    encoder = new MatchEncoder(destination, width, height, frameRate, colorDepth);
                }
            }
        }
        return encoder;
    }

    public static void initCodecs() {
        // Builds all four tables, encoder and decoder for types 0 and 1, under the cache lock with
        // one fresh option object. After this, the options passed to later calls change no table.
        synchronized (cache) {
            FfmpegMediaInfo op = new FfmpegMediaInfo("a");
            getCodecTable(op, true, 0);
            getCodecTable(op, true, 1);
            getCodecTable(op, false, 0);
            getCodecTable(op, false, 1);
        }
    }

    /**
     * Fills dest from a copy of the whole table when codecIndex is negative, otherwise from a copy
     * of only the group stored under codecIndex. The lock covers only the table lookup; the copy
     * is made after it is released.
     */
    public static void collectCodecs(DecoderOptions codecDefaultOption,
                                     boolean encoder, int preset, int codecIndex,
                                     ArrayMap dest) {
        Graph codecs;
        synchronized (cache) {
            codecs = getCodecTable(codecDefaultOption, encoder, preset);
        }
        if (codecIndex < 0) {
            dest.apply((Sequence) DataUtil.deepCopy(codecs));
        } else {
            Pair codecGroup = (Pair) codecs.lookup(codecIndex);
            dest.patch(codecIndex, (Pair) DataUtil.deepCopy(codecGroup));
        }
    }

    public static ObjectListOption populateCodecOption(DecoderOptions codecDefaultOption, boolean encoder,
                                                       int preset, int profile, String title,
                                                       ObjectListOption dest,
                                                       LocalizedResources constants, boolean addCopyAndDefaultOption) {
        ArrayMap map = new ArrayMap();
        collectCodecs(codecDefaultOption, encoder, preset, -1, map);
        int i = map.size();
        // Groups are visited from last to first, and the break adds at most one entry per group.
        while (--i >= 0) {
            Chainable list = (Chainable) ((Pair) map.valueAt(i)).second;
            // When profile is non-zero and equals a group's key, that group offers only the codec
            // named title; with profile 0 each group offers its first codec. The cached table
            // keeps only codecs whose third value is TRUE, so that check passes for each codec
            // here.
            boolean matchingProfile = profile != 0 &&
                    ((Integer) map.elementAt(i)).intValue() == profile;
            int count = list.size();
            for (int j = 0; j < count; j++) {
                Quadruple codecValue = (Quadruple) list.get(j);
                if ((Boolean) codecValue.third &&
                        (!matchingProfile ||
                                title.equals(codecValue.first))) {
                    Triple n = new Triple((Integer) map.elementAt(i),
                            (String) codecValue.first,
                            (Chainable) codecValue.fourth);
                    dest.addOption((String) ((Pair) map.valueAt(i)).first,
                            (String) codecValue.second, ((Boolean) codecValue.third).booleanValue(), n);
                    break;
                }
            }
        }
        // persistItems runs before the optional copy entry is added.
        dest.persistItems();
        // A LosslessRgbIndexedCodec never gets the copy entry.
        if (codecDefaultOption instanceof LosslessRgbIndexedCodec) {
            addCopyAndDefaultOption = false;
        }
        // The copy entry has key Integer.MIN_VALUE and null name and parameters, and its label is
        // string 10915, which is then selected.
        if (addCopyAndDefaultOption) {
            String detailMessage = constants.getString(10915, null);
            String message2 = constants.getString(10916, null);
            Triple copyCodec = new Triple(Integer.valueOf(Integer.MIN_VALUE), null, null);
            dest.addOption(detailMessage, message2,
                    true, copyCodec);
        }
        if (addCopyAndDefaultOption) {
            String t = constants.getString(10915, null);
            dest.selectItem(t);
        } else if (preset == 0) {
            CodecOptionsPage.selectFormatOption(dest, "video_codec_default");
        } else {
            CodecOptionsPage.selectFormatOption(dest, "audio_codec_default");
        }
        return dest;
    }

    /**
     * Linear search for the first entry whose Triple value has codecName as its name; returns -1
     * when none matches. codecName must not be null, since equals is called on it.
     */
    public static int indexOfOption(ObjectListOption dest, String codecName) {
        int count = dest.getItemCount();
        for (int i = 0; i < count; i++) {
            Triple codecValue = (Triple) dest.getValue(i);
            if (codecName.equals(codecValue.second)) {
                return i;
            }
        }
        return -1;
    }
}
