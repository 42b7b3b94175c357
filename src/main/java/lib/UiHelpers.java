/*
 * Static helpers that build icon buttons for dialogs. Icon and text file paths are resolved under
 * the config directory. initLayer sets a widget's image, shadow, border, scale and a tooltip
 * joined from localized strings. The add methods create a button, register the listener with one
 * text id as its tag, and append the button to a container.
 */
package lib;

import java.io.File;
import java.io.IOException;

public final class UiHelpers
{
	/**
	 * The thread is a daemon, so a pending blink does not keep the program from exiting.
	 */
	public static void startBlink(ImageButton widget)
	{
		Thread blink = new BlinkThread(widget);
		blink.setDaemon(true);
		blink.start();
	}

	/**
	 * Errors of the three Ffmpeg types get a decoder description; anything else uses toString.
	 */
	public static String describeError(Throwable throwable)
	{
		if ((throwable instanceof FfmpegRuntimeBase) ||
				(throwable instanceof FfmpegExceptionBase) ||
				(throwable instanceof FfmpegException))
		 return CodecLookup.describeError((IOException) throwable);
		return throwable.toString();
	}

	public static File textIconFile(String name)
	{
		return new File(JsonConfigLoader.getConfigDirectory(), PathUtils.joinPath(
				"text", name + ".txt"));
	}

	/**
	 * A name containing the platform separator is used as a path as is. Otherwise it is resolved
	 * under style/<icon set> in the config directory, where the icon set comes from config and
	 * defaults to "default".
	 */
	public static File iconFile(String name)
	{
		if (name.contains(File.separator))
		 return new File(name);
		String iconName = (String) JsonConfigLoader.lookupOrDefault("melib", "icon_name", "default");
		return new File(JsonConfigLoader.getConfigDirectory(), PathUtils.joinPath(
				"style", iconName, PathUtils.toNativeSeparators(name)));
	}

	public static void initLayer(ImageLabel widget, int forFocus, String iconName, LocalizedResources texts, char separator, int... textIds)
	{
		widget.setImageFile(iconFile(iconName));
		int defaultSize = ArgbColorUtil.matchColor(widget.style.colorNormal);
		widget.shadowRadius = defaultSize;
		widget.shadowOffset = defaultSize;
		widget.style.setBorderSizeAndColor(forFocus, 1193046);
		widget.setScale(1.0F, 1.0F);
		widget.gravity = 35;
		widget.scaleMode = 4;
		// A tooltip is built only when the first id is positive. Each string is followed by the
		// separator and the last one is cut, so strings A and B give "A\nB".
		if (textIds.length > 0 && textIds[0] > 0)
		{
			TextBuffer text = new TextBuffer();
			for (int textId : textIds)
			{
				text.appendString(texts.getString(textId, null));
				text.appendRepeated(separator, 1);
			}
			widget.setTooltip(text.substringRange(0, text.length - 1));
		}
	}

	public static ImageButton addLabel(Listener feedback, LocalizedResources texts, String iconName, FocusContainer container, int textId, int index)
	{
		ImageButton item = new ImageButton();
		// Uses border mode 1 and the single index as the tooltip id, but tags the button with
		// textId.
		initLayer(item, 1, iconName, texts,
				'\n', index);
		item.setText(texts.getString(textId, null), true, true);
		item.createItem(feedback, textId);
		container.add(item, -1);
		return item;
	}

	public static ImageButton addButton(Listener feedback, LocalizedResources texts, String iconName, FocusContainer container, char separator, int... textIds)
	{
		ImageButton item = new ImageButton();
		initLayer(item, 0, iconName, texts,
				separator, textIds);
		// textIds must not be empty: its first id becomes the tag the listener receives, for
		// example 1204 for cancel in JobQueue.
		item.createItem(feedback, textIds[0]);
		container.add(item, -1);
		return item;
	}

	public static ImageButton addDefaultButton(Listener feedback, LocalizedResources texts, String iconName, FocusContainer container, int... textIds)
	{
		return addButton(feedback, texts, iconName, container,
				'\n', textIds);
	}

	public static FileToggleButton addToggle(Listener feedback, LocalizedResources texts, String iconName, FocusContainer container, String offIconFile, boolean resumed, int... textIds)
	{
		FileToggleButton item = new FileToggleButton();
		initLayer(item, 0, iconName, texts,
				'\n', textIds);
		// offIconFile becomes the override image, and resumed sets the starting toggle state.
		item.fileOverride = iconFile(offIconFile);
		item.setToggled(resumed);
		item.createItem(feedback, textIds[0]);
		container.add(item, -1);
		return item;
	}

	/** The root cell that a dialog for w is shown on. */
	public static Cell rootOf(ToggleWidget w)
	{
		return WidgetUtils.getRootCell(w);
	}

	public static String textOf(Action action)
	{
		// Prefers a TextLabel's own text, then the first line of the tooltip, and returns null
		// when neither exists.
		String text = null;
		if (action instanceof TextLabel)
		 text = ((TextLabel) action).getText();
		if (text == null)
		{
			String label;
			if ((label = action.tooltip.getText()) == null)
			 return null;
			return CharScanner.firstLine(label);
		}
		return text;
	}

	public static int indexOfItem(FocusContainer container, Object payload)
	{
		// Searches from the last child down, so with duplicates the highest index wins; returns -1
		// when nothing matches, and payload must not be null.
		for (int i = container.childCount(); --i >= 0; )
		{
			Widget view;
			if ((view = container.childAt(i)) instanceof Action)
			{
				Action action = (Action) view;
				if (payload.equals(action.data))
				 return i;
			}
		}
		return -1;
	}
}
