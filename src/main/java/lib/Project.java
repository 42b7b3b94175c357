package lib;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * The open project: its output settings, its file and the clips of the timeline. The file (.v2mx)
 * holds the settings, then each clip as its class name and its own state.
 */
public final class Project {
	private static boolean dirty;

	private final MessageController controller;
	/** The controller, as the player reaches the timeline through it. */
	public final MessageController sequence;
	public File file;
	/** The directory that jobs of this project work in. */
	public File workDir;
	public int width = 1280, height = 720;
	public double frameRate = 25;
	public int sampleRate = 48000, channels = 2;
	public int backgroundColor = 0xFF000000;
	public boolean hasAudio = true;

	public Project(MessageController controller) {
		this.controller = sequence = controller;
		setFile(new File(JsonConfigLoader.getConfigDirectory(), "project.v2mx"));
	}

	private void setFile(File file) {
		this.file = file.getAbsoluteFile();
		workDir = this.file.getParentFile();
	}

	public static void markDirty() {
		dirty = true;
	}

	/**
	 * A stored file that no longer exists is looked for under its name in the directory the
	 * project came from, then in the cache directory; if neither has it, it stays as stored.
	 */
	public static File resolveMissingFile(String cacheDir, File originalDir, File stored) {
		if (stored.exists()) return stored;
		File candidate;
		if (originalDir != null && (candidate = new File(originalDir, stored.getName())).exists()) return candidate;
		if (cacheDir != null && (candidate = new File(cacheDir, stored.getName())).exists()) return candidate;
		return stored;
	}

	/** Opens the file, or starts a new project under its name when it does not exist yet. */
	public static void openFile(Project project, File file, ViewGroup clips) {
		if (file.exists()) project.load(file, clips, null, true, true);
		else {
			project.newProject(clips);
			project.setFile(file);
		}
	}

	/**
	 * Lets the user pick the project file; cancelling starts an unnamed new project. Unsaved
	 * changes are offered for saving first: yes saves, no drops them, and both then go on here.
	 */
	public void open(Action event) {
		if (dirty) {
			LocalizedResources strings = controller.strings;
			String yes = strings.getString(1201, null), no = strings.getString(1202, null);
			MenuDialog.createWithItems(strings.getString(105, null), strings.getString(106, null),
					new ResultFilterHandler(this, yes, clips(), no), new Pair(Integer.valueOf(101), event),
					yes, no, strings.getString(1204, null)).showDialog(event);
			return;
		}
		WidgetUtils.getAnchor((Widget) event).scan(workDir.getPath(), file.getName(), UiHelpers.textOf(event), 1,
				new PatternFilter(3, true, ".v2mx"), new FileResultHandler(this), clips());
	}

	/** Goes on with the command that the save question interrupted. */
	public void onEvent(int index, Spacer spacer, Integer command) {
		dirty = false;
		controller.dispatch(index, spacer.data, command);
	}

	public void open(File file, ViewGroup clips) {
		load(file, clips, null, true, true);
	}

	public void load(File file, Action item) {
		load(file, clips(), null, true, true);
	}

	public void newProject(ViewGroup clips) {
		clips.close(false);
		setFile(new File(workDir, "project.v2mx"));
		dirty = false;
		controller.screen.getTopPage().getWorkspace().panel.refresh(clips);
	}

	private ViewGroup clips() {
		return controller.screen.getTopPage().getStatusPanel().getTrack().getViewGroup();
	}

	/** Writes the settings and every clip of every group; with copy set the project keeps its own file. */
	public void save(File file, boolean copy, ViewGroup clips) {
		try {
			DataWriter out = new DataWriter(new BufferedOutputStream(new FileOutputStream(file)));
			try {
				out.writeInt(width).writeInt(height).writeDouble(frameRate).writeInt(sampleRate).writeInt(channels)
						.writeInt(backgroundColor).writeBoolean(hasAudio);
				out.writeInt(clips.childCount());
				for (int i = 0, n = clips.childCount(); i < n; i++) {
					ObjectList nodes = clips.getGroup(i).getNodes();
					out.writeInt(nodes.size());
					for (int j = 0, m = nodes.size(); j < m; j++) {
						Environment clip = (Environment) nodes.get(j);
						out.writeString(clip.getClass().getName());
						clip.writeState(out);
					}
				}
			} finally {
				out.close();
			}
		} catch (FileNotFoundException e) {
			throw new IllegalArgumentException(file.getPath() + " " + controller.strings.getString(1000015, null), e);
		}
		if (!copy) {
			setFile(file);
			dirty = false;
		}
	}

	/**
	 * Reads a project written by save. With clear set the clips already there are removed first;
	 * with select set the file becomes the project's file.
	 */
	public void load(File file, ViewGroup clips, String cacheDir, boolean clear, boolean select) {
		try {
			DataReader in = new DataReader(new BufferedInputStream(new FileInputStream(file)));
			try {
				width = in.readInt();
				height = in.readInt();
				frameRate = in.readDouble();
				sampleRate = in.readInt();
				channels = in.readInt();
				backgroundColor = in.readInt();
				hasAudio = in.readBoolean();
				if (clear) clips.close(false);
				for (int i = 0, pos = clips.childCount(), n = in.readInt(); i < n; i++, pos++) {
					for (int j = 0, m = in.readInt(); j < m; j++) {
						java.lang.reflect.Constructor read = Class.forName(in.readString(-1))
								.getDeclaredConstructor(DataReader.class, Graph.class, String.class, File.class);
						read.setAccessible(true);
						Environment clip = (Environment) read.newInstance(in, null, cacheDir, file.getParentFile());
						if (j == 0) clips.insert(clip, pos, false, null);
						else {
							clips.get(pos).add(clip, -1);
							clip.linkToGroup(clips);
						}
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(file.getPath(), e);
		}
		if (select) {
			setFile(file);
			dirty = false;
		}
		// The player plays the timeline as loaded.
		controller.screen.getTopPage().getWorkspace().panel.refresh(clips);
	}
}
