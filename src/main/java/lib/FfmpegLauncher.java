/*
 * Starts the application: launch picks the language resources, runs the self tests, points native
 * library caches at a temp directory, prunes the awf cache and loads the effects. It then either
 * answers a command line option and returns null, or starts logging, registers the shutdown hook,
 * runs codec setup on a daemon thread and returns the resources. A null result means startup
 * stopped early, either after an option or after a failure already shown in a dialog. Failures
 * outside the inner handlers reach the caller as their original throwable.
 */
package lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStreamWriter;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avdevice;
import org.bytedeco.ffmpeg.global.avfilter;
import org.bytedeco.ffmpeg.global.avformat;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.ffmpeg.global.swresample;
import org.bytedeco.ffmpeg.global.swscale;
import org.bytedeco.javacpp.Loader;

public class FfmpegLauncher
	implements Runnable
{
	/**
	 * One hook instance for the class, created when the class loads and registered only on the
	 * normal start path of launch.
	 */
	private static ShutdownThread shutdownHook;

	static {
		shutdownHook = new ShutdownThread();
	}

	/**
	 * Loads the language resources, prepares the native libraries and
	 * handles command line options.
	 */
	public static LocalizedResources launch(String[] args) {
		try {
			String localeStr = LocalizedResources.currentLanguage();
			LocalizedResources l, resources = null;
			String baseStr = "en_US";
			File baseFile = UiHelpers.textIconFile(baseStr);
			File options = UiHelpers.textIconFile(localeStr);
			// Resources fall back to en_US: the base file alone when the locale is en_US, the
			// locale file over the base when it exists, or the base alone with a log entry when
			// the locale file is missing.
			if(options.equals(baseFile)) {
				l = resources = new LocalizedResources(baseFile);
			} else if(options.exists()) {
				l = resources = new LocalizedResources(options, baseFile);
			} else {
				BaseLogger.log((byte) 6, Integer.valueOf(-1224), options.getAbsolutePath());
				l = resources = new LocalizedResources(baseFile);
			}
			new SelfTest();
			// Both tests must pass; && skips the machine test once the file system test fails, and
			// a failure shows a localized dialog and ends launch with null.
			boolean passed = SelfTest.testFileSystem() && SelfTest.testVirtualMachine();
			if(!passed) {
				MessageDialog.showMessage(null, l.getString(1205, null),
					l.getString(1000011, null));
				return null;
			}
			// The jni temp directory holds JavaCPP's ffmpeg cache and JNA's temp files; these
			// properties are set before any FFmpeg class is used below.
			File dir = new File(JobQueue.tempPath(l, "jni"));
			dir.mkdirs();
			System.setProperty("org.bytedeco.javacpp.cachedir", new File(dir, "ffmpeg").getAbsolutePath());
			System.setProperty("org.bytedeco.javacpp.cachedir.nosubdir", "true");
			System.setProperty("jna.tmpdir", dir.getAbsolutePath());
			// The opengl_2d setting defaults to -1, which leaves sun.java2d.opengl unset; 0 and 1
			// turn Java2D's OpenGL pipeline off or on, and any other value is ignored.
			Object jgl = JsonConfigLoader.lookupOrDefault("app", "opengl_2d", Integer.valueOf(-1));
			switch(((Integer) jgl).intValue()) {
			case 0:
				System.setProperty("sun.java2d.opengl", "false");
				break;
			case 1:
				System.setProperty("sun.java2d.opengl", "true");
				break;
			}
			// Temp cleanup, cache pruning and effect loading share one handler: any Throwable is
			// logged, shown in a dialog and ends launch with null.
			try {
				JobQueue.clearTempFiles(l);
				File dir2 = new File(JobQueue.getTempDir(l), "awf");
				// keeps the two newest cache files per source and removes outdated ones
				if(dir2.exists()) {
					ObjectMap ftable = new ObjectMap();
					for(File dir0: dir2.listFiles()) {
						for(File dir1: dir0.listFiles()) {
							for(File file: dir1.listFiles()) {
								if("awf".equals(PathUtils.getExtension(file.getName()))) {
									// Each .awf file is a gzip stream whose header is an int, a
									// long and then the path of its source file; any failure
									// reading that header deletes the file and moves on.
									FileInputStream fin = new FileInputStream(file);
									DataReader in = null;
									File first;
									try {
										in = new DataReader(new GZIPInputStream(fin));
										in.fillInt();
										in.fillLong();
										first = new File(in.readString(0));
									}
									catch(Exception exc) {
										if(in != null) {
											in.close();
										}
										fin.close();
										file.delete();
										continue;
									}
									in.close();
									// Files whose source is gone are deleted; the rest are grouped
									// by the file name after getBaseName is applied twice, keyed
									// by the cache file's own modification time.
									if(first.exists()) {
										String id = PathUtils.getBaseName(PathUtils.getBaseName(file.getName()));
										Long lastModified = Long.valueOf(file.lastModified());
										Long sourceModified = Long.valueOf(first.lastModified());
										// A cache file older than its source's last change is
										// deleted here.
										if(sourceModified.longValue() > lastModified.longValue()) {
											file.delete();
										}
										Graph candidates = (Graph) ftable.lookup(id);
										if(candidates == null) {
											candidates = new ArrayMap(8);
											ftable.putPair(id, candidates);
										}
										candidates.putEntry(lastModified, file);
									} else {
										file.delete();
									}
								}
							}
							for(ArrayMap entries: (Iterable<ArrayMap>) ftable.values()) {
								// Starting j at size - 2 and decrementing before the test deletes
								// indices size - 3 down to 0 and spares the last two; with 5
								// entries j takes 2, 1, 0, and with 2 or fewer nothing is deleted.
								for(int j = entries.size - 2; --j >= 0;) {
									((File) entries.valueAt(j)).delete();
								}
							}
							ftable.asTable();
							// Folders left empty are removed, the inner one first so the outer one
							// can become empty too.
							if(dir1.list(). length == 0) {
								dir1.delete();
							}
						}
						if(dir0.list(). length == 0) {
							dir0.delete();
						}
					}
				}
				Effect.loadEffects();
			}
			catch(Throwable exc) {
				BaseLogger.log((byte) 4, exc);
				MessageDialog.showMessage(null, exc.getMessage(), exc.toString());
				return null;
			}
			// Only a first argument beginning with '-' selects an option; each option prints its
			// result and returns null without starting the logger or the background thread, and an
			// unknown one throws UnsupportedOperationException.
			if((args.length != 0)&&(args[0].charAt(0) == '-')) {
				switch(args[0]) {
				case "-version":
					boolean short_version = false;
					// With s only the major version and build date are printed; without it, string
					// 1 of the resources, the system, architecture, CPU count, JVM, config and
					// temp paths, and FFmpeg and JavaCPP library details follow.
					short_version = (args.length > 1)&&"s".equals(args[1]);
					if(!short_version) {
						System.out.print(l.getString(1, null));
						System.out.print(' ');
					}
					System.out.print(CodecSupport.getVersionMajor());
					System.out.print('.');
					System.out.println(CodecSupport.getBuildDate());
					if(!short_version) {
						System.out.print(' ');
						System.out.print(CpuInfo.detectOperatingSystem());
						System.out.print(' ');
						System.out.print(CpuInfo.detectArchitecture());
						System.out.print(' ');
						System.out.print(CpuInfo.processorCount);
						System.out.print(' ');
						System.out.print(System.getProperty("java.vm.name"));
						System.out.print(' ');
						System.out.print(System.getProperty("java.version"));
						System.out.println();
						System.out.print(' ');
						System.out.println(JsonConfigLoader.getConfigDirectory());
						System.out.print(' ');
						System.out.println(new File(JobQueue.tempPath(l, ".")).getAbsolutePath());
						System.out.print("FFmpeg");
						System.out.print(' ');
						new FfmpegMediaInfo("a");
						System.out.print(FfmpegMediaInfo.getVersionInfo());
						System.out.print(' ');
						System.out.println(avcodec.avcodec_license().getString());
						System.out.print(' ');
						System.out.print(avutil.class.getSimpleName());
						System.out.print(' ');
						System.out.println(VersionFormat.format(avutil.avutil_version()));
						System.out.print(' ');
						System.out.print(avcodec.class.getSimpleName());
						System.out.print(' ');
						System.out.println(VersionFormat.format(avcodec.avcodec_version()));
						System.out.print(' ');
						System.out.print(avformat.class.getSimpleName());
						System.out.print(' ');
						System.out.println(VersionFormat.format(avformat.avformat_version()));
						System.out.print(' ');
						System.out.print(avdevice.class.getSimpleName());
						System.out.print(' ');
						System.out.println(VersionFormat.format(avdevice.avdevice_version()));
						System.out.print(' ');
						System.out.print(avfilter.class.getSimpleName());
						System.out.print(' ');
						System.out.println(VersionFormat.format(avfilter.avfilter_version()));
						System.out.print(' ');
						System.out.print(swscale.class.getSimpleName());
						System.out.print(' ');
						System.out.println(VersionFormat.format(swscale.swscale_version()));
						System.out.print(' ');
						System.out.print(swresample.class.getSimpleName());
						System.out.print(' ');
						System.out.println(VersionFormat.format(swresample.swresample_version()));
						System.out.print("JavaCPP");
						System.out.print(' ');
						System.out.print(Loader.getVersion());
						System.out.print(' ');
						System.out.println(Loader.getPlatform());
						System.out.print(' ');
						System.out.println(Loader.getCacheDir());
						System.out.print(' ');
						for(Map.Entry<String, String> lib: Loader.getLoadedLibraries().entrySet()) {
							System.out.print(' ');
							System.out.print(lib.getKey());
							System.out.print(' ');
							System.out.println(lib.getValue());
						}
					}
					return null;
				case "-encoders":
				case "-decoders":
					// type stays -1 without a second argument, becomes 0 for v and 1 for a, and
					// any other value throws IllegalArgumentException.
					int type = -1;
					if(args.length > 1) {
						if("v".equals(args[1])) {
							type = 0;
						} else if("a".equals(args[1])) {
							type = 1;
						} else {
							throw new IllegalArgumentException(args[1]);
						}
					}
					boolean isEncode = "-encoders".equals(args[0]);
					FfmpegMediaInfo info = new FfmpegMediaInfo("a");
					ArrayMap codecs = new ArrayMap();
					info.applyOption(isEncode, type, codecs);
					OutputStreamWriter out = new OutputStreamWriter(System.out);
					ArrayMap table = new ArrayMap();
					table.truncate(codecs.size());
					// Each Pair in codecs becomes one entry of table, first as key and second as
					// value, before the table is written to standard output as JSON.
					for(int j = codecs.size(); --j >= 0;) {
						table.putEntry(((Pair) codecs.valueAt(j)).first, ((Pair) codecs.valueAt(j)).second);
					}
					Json.writeMap(table, out, true, 0);
					// The writer wraps System.out and is flushed, not closed, so standard output
					// stays open.
					out.flush();
					return null;
				case "-help":
					System.out.println("-encoders [v/a]");
					System.out.println(" list encoders, v for video, a for audio");
					System.out.println("-decoders [v/a]");
					System.out.println(" list decoders, v for video, a for audio");
					System.out.println("-version [s]");
					System.out.println(" show versions, s for short mode");
					return null;
				default:
					throw new UnsupportedOperationException(args[0]);
				}
			}
			// On normal start run goes to a daemon thread, so codec setup cannot keep the JVM
			// alive, and launch returns the resources without waiting for it.
			FileLogger.start();
			Runtime.getRuntime().addShutdownHook(shutdownHook);
			Thread t = new Thread(new FfmpegLauncher(), FfmpegLauncher.class.getName());
			t.setDaemon(true);
			t.start();
			return resources;
		}
		catch(Throwable exc) {
			// Any Throwable that reaches here, including the option errors above, leaves launch
			// unchanged and undeclared.
			throw sneakyThrow(exc);
		}
	}

	@Override
	public void run() {
		try {
			// FFmpeg logging is silenced while initCodecs runs and then set to report errors only.
			avutil.av_log_set_level(avutil.AV_LOG_QUIET);
			CodecSupport.initCodecs();
			avutil.av_log_set_level(avutil.AV_LOG_ERROR);
			WhisperTranscriber.extractNativeLib(CodecSupport.getPackageId());
		}
		catch(Throwable exc) {
			// Failures in the background setup are logged and shown in a dialog; they cannot reach
			// launch, which has already returned.
			BaseLogger.log((byte) 4, exc);
			MessageDialog.showMessage(null,
					"ERROR", exc.toString());
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
