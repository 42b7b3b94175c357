package lib;

/**
 * The effects of the clip being edited, one button each in order; a button opens the editor of
 * its effect (command 10000001, with the effect in data).
 */
public final class EffectList extends FocusContainer {
	private final LocalizedResources strings;
	private final MessageController commands;
	/** The effect list of the clip shown. */
	public ArrayVector effects = new ArrayVector();

	public EffectList(LocalizedResources strings, MessageController commands) {
		layout = new BoxLayout2((byte) 1);
		this.strings = strings;
		this.commands = commands;
	}

	/** Lists the effects of clip again. */
	public void update(Environment clip) {
		clear();
		effects = clip.effects;
		for (int i = 0, n = effects.size(); i < n; i++) {
			Effect effect = (Effect) effects.get(i);
			TextButton button = new TextButton();
			button.setText(effect.getName2(strings), true, true);
			// The command opens the editor, which reads the effect from tag.
			button.tag = effect;
			button.createItem(commands, 10000001);
			// An effect that is not enabled (codec, mode, channel mix) is listed but not edited.
			button.setEnabled(effect.isEnabled(), false, false);
			add(button, -1);
		}
		invalidate();
	}


}
