/*
 * Builds a row with a label, a list of the audio devices returned by BlockWriter.collectAll, and
 * three buttons made through UiHelpers.addDefaultButton, then creates and starts a job queue tied
 * to this panel. The list opens on the device name saved under app/audio_device, and dispatch
 * writes the chosen text back under that key. The getters fetch children by index, so they depend
 * on the order of adds in the constructor.
 */
package lib;

import java.util.Iterator;

/**
 * Panel for choosing the audio device, followed by its control buttons.
 */
public final class AudioSettingsPanel
	extends FocusContainer
	implements Listener
{
	/**
	 * Queue built at the end of the constructor with this panel and started at once with start(2,
	 * true); screen holds the same instance.
	 */
	public final JobQueue controlPanel;
	/** The job queue, as the clock button's command reaches it. */
	public final JobQueue screen;
	/** The controller that takes this panel's commands. */
	public final MessageController owner;

	public AudioSettingsPanel(LocalizedResources strings, MessageController messages)
	{
		MessageController controller = messages;
		LocalizedResources resources = strings;
		AudioSettingsPanel panel = this;
		owner = messages;
		layout = new FlowLayout((byte) 1);
		
		add(new TextLabel().setText(resources.getString(3, null), true, true), -1);
		
		ObjectListOption deviceList = new ObjectListOption();
		MutableQueue devices = BlockWriter.collectAll();
		deviceList.sourceList = devices;
		Iterator iterator = devices.asIterable().iterator();
		while(iterator.hasNext()) {
			Descriptor device = (Descriptor) iterator.next();
			String shortname = device.name;
			// Names over 32 characters are cut to 32 and end in "..", so a 40-character name shows
			// as 34 characters; the full name still goes into the detail text and as the last
			// argument of addOption.
			if(shortname.length() > 32) {
				shortname = (new StringBuilder()).append(shortname.substring(0, 32)).append("..").toString();
			}
			// The detail text has three lines: name, path, and a max line in which width gives Hz
			// ("any" when negative), height gives bits and depth gives channels.
			deviceList.addOption(shortname, (new StringBuilder()).append(device.name).append("\n").append(device.path).append("\nmax ")
				.append(device.width < 0 ? "any" : (Object)Integer.valueOf(device.width)).append(" Hz ")
				.append(device.height).append(" bits ")
				.append(device.depth).append(" channels").toString(), true, device.name);
		}
		deviceList.setTooltip(resources.getString(1000013, null));
		// The saved value preselects the list; it is cast to String, so the setting must hold a
		// string or be absent.
		Object dev = UserSettings.get("", "app", "audio_device");
		deviceList.select((String) dev);
		deviceList.createItem(panel, null);
		panel.add(deviceList, -1);
		
		UiHelpers.addDefaultButton(controller, resources, "connect.png", panel, new int[]{1001, 1010}).setText("(0)", true, true);

		UiHelpers.addDefaultButton(controller, resources, "clock.png", panel, new int[]{1002, 1020}).setText("(0)", true, true);

		UiHelpers.addDefaultButton(null, resources, "cross.png", panel, 12).createItem(controller, Integer.valueOf(12));

		controlPanel = new JobQueue(messages, this);
		screen = controlPanel;
		controlPanel.start(2, true);
	}
	
	/**
	 * Index 1 is the device list because the label is added first; changing the add order in the
	 * constructor changes what these getters return.
	 */
	public final ObjectListOption getDeviceChooser() {
		return (ObjectListOption) childAt(1);
	}
	
	public final ImageButton getLevelMeter() {
		return (ImageButton) childAt(3);
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void dispatch(int action, Object src, Object dst) {
		// Stores the source's current text under app/audio_device, the same key the constructor
		// reads to preselect the list.
		TextLabel s = (ObjectListOption) src;
		UserSettings.store(s.getText(), "app", "audio_device");
	}

}
