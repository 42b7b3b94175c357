/*
 * Opens a batch of file paths in the browser's previewer on a background thread, and starts the
 * audio panel's job queue with a LoadThread, whenever its bounds change for attribute 0. A
 * compare-and-set on loading lets only one loader thread run at a time, and run resets it in
 * finally. files is volatile and set to null after a successful load, so later bound changes do
 * not load the same paths again. Child 0, taken as the MainScreen, links it to the rest of the
 * screen.
 */
package lib;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FileLoadTask
	extends FocusContainer
	implements Runnable
{
	private volatile String[] files;
	private final AtomicBoolean loading = new AtomicBoolean();


	public FileLoadTask(String[] files)
	{
		this.files = files;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean checkState(int stateSig, boolean state, boolean indirect) {
		// Only signal 83 arriving with state and indirect both true is handled here: the previewer
		// selection resets to 0, -1, -1 and true is returned; all else goes to the parent.
		if(state&&indirect) {
			switch(stateSig) {
			case 83:
				getController().getTopPage().getStatusPanel().getWorkspace().getMainMenu().getBrowser().
					getBrowserPanel().getPreviewer().setSelection(0, -1, -1);
				return true;
			}
		}
		return super.checkState(stateSig, state, indirect);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void paintContent(Painter painter) {
		super.paintContent(painter);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void run()
	{
		try {
			// files[0] exists because onBoundsChanged starts the thread only for a non-empty
			// array; unless the first path ends in .v2mx, the player's processor is closed before
			// opening.
			if(!files[0].endsWith(".v2mx")) {
				getController().getTopPage().getStatusPanel().getTopPage().getWorkspace().
					player.processor.close();
			}
			FilePreviewer previewer = getController().getTopPage().getStatusPanel().getWorkspace().
				getMainMenu().getBrowser().getPreviewer();
			for(String file: files) {
				previewer.openFileForMode(new File(file), null, false, 2);
			}
			previewer.flush();
			// Cleared only after every file opened and the previewer flushed; a failure keeps
			// files, so the next bounds change retries the whole batch.
			files = null;
		}
		catch(Exception exc) {
			WidgetUtils.getAnchor((Widget) this).reportError(exc);
		}
		finally {
			loading.set(false);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onBoundsChanged(int relId, int parentId, int attribId, int deltaFlags)
	{
		super.onBoundsChanged(relId, parentId, attribId, deltaFlags);
		if(attribId != 0) return;
		try {
			MainScreen master = getController();
			FileBrowser browser = master.getTopPage().getStatusPanel().getWorkspace().
						getMainMenu().getBrowser();
			if((files != null)&&(files.length > 0)) {
				// A request that arrives while a load is running is dropped, not queued.
				if(loading.compareAndSet(false, true)) {
					new Thread(this).start();
				}
			} else {
				// A null or empty list resets the previewer selection instead.
				files = null;
				browser.getBrowserPanel().getPreviewer().setSelection(0, -1, -1);
			}
			JobQueue controller = getController().getTopPage().getAudioPanel().controlPanel;
			ErrorHandler context = WidgetUtils.getAnchor((Widget) this)::reportError;
			// The video panel's current primary value and secondary selection are copied into the
			// queue before LoadThread starts, then the queue is started with -1.
			VideoOptions options = ((MainContainer) controller.context.parent).getVideoPanel().getOptions();
			controller.primaryValue = options.getPrimaryOption().getValue();
			controller.secondarySelection = options.getSecondaryOption().getSelected();
			LoadThread task = new LoadThread(controller, context);
			task.start();
			controller.start(-1, true);
		}
		catch(Exception exc) {
			// Errors are logged under this class's name and not rethrown.
			BaseLogger.log((byte) 4, getClass().getSimpleName(), exc);
		}
	}

	private MainScreen getController() {
		return (MainScreen) childAt(0);
	}

}
