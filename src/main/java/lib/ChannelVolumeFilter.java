/*
 * Per-channel volume filter. It builds a form with two grid rows per channel, taken from the first
 * layer's waveform. Each channel gets a volume row and a byte-value row. syncControls parses those
 * rows back into lutBytes and auxLutBytes and derives one float weight per channel. setBuffers
 * then multiplies every sample of each channel buffer by that channel's weight. syncControls must
 * run before setBuffers, because it is what creates and fills weights.
 */
package lib;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.FloatBuffer;

public class ChannelVolumeFilter extends ByteLutOptions{
	/**
	 * Reads the field's array value reflectively and joins all its elements into the text buffer;
	 * any failure is rethrown unchanged through rethrow.
	 */
	@Override public final void appendFieldValue(Field field, TextBuffer textBuffer, Object container, LocalizedResources resources, OptionKey option){
		try{
			Object obj = field.get(container);
			int l = Array.getLength(obj);
			ArrayUtils.joinTo(obj, l, textBuffer);
		}catch(Throwable ex){
			throw rethrow(ex);
		}
	}
	
	@Override public final void addControls(LocalizedResources resources, FocusContainer parent, GridLayout grid, Environment env, MessageController cd){
		short[] weights;
		
		// One waveform entry per channel sets the row count; with no waveform the form cannot be
		// built and an UnsupportedOperationException is thrown.
		if((weights = cd.commands.getTopPage().getVideoPanel().getDocument().getMainLayer().getFirstLayer().waveform) == null) throw new UnsupportedOperationException(resources.getString(1000006, null));
		
		// Channel y0 uses grid rows 2*y0 and 2*y0+1, so channel 2 occupies rows 4 and 5;
		// syncControls reads the same rows back.
		for(int y0 = 0, n = weights.length, y1; y0 < n;){
			parent.add(grid.setChild(0, y1 = (y0 << 1), new TextLabel().setText(resources.getString(10000169, null) + ' ' + y0, true, true)), -1);
			
			TextField volume = new TextField();
			// The initial volume text comes from LibUtils.percentOfInt, applied to the channel's
			// waveform entry against Short.MAX_VALUE.
			volume.setText(Integer.toString(LibUtils.percentOfInt(weights[y0], Short.MAX_VALUE)), true, true).setTooltip(resources.getString(10001203, null));
			parent.add(grid.setChild(1, y1, volume), -1);
			
			parent.add(grid.setChild(0, ++y1, new TextLabel().setText(resources.getString(1222, null), true, true)), -1);
			
			TextField field = new TextField((byte) 1, (byte) 0);
			// Before any values have been read back, each byte field shows 90.
			if(auxLutBytes == null) field.setText(Integer.toString(90), true, true);
			else field.setText(Integer.toString(auxLutBytes[y0]), true, true);
			field.setTooltip(resources.getString(10001205, null));
			parent.add(grid.setChild(1, y1, field), -1);
			
			++y0;
		}
	}
	
	@Override public final void syncControls(Cell controls, Environment env, MessageController cd, boolean editable){
		// All three arrays are sized from the waveform length, so index y0 lines up with the rows
		// built by addControls.
		lutBytes = new byte[cd.commands.getTopPage().getVideoPanel().getDocument().getMainLayer().getFirstLayer().waveform.length];
		auxLutBytes = new byte[lutBytes.length];
		weights = new float[lutBytes.length];
		int y0;
		Label label;
		
		for(y0 = 0, label = null; y0 < auxLutBytes.length; ++y0){
			label = (Label) ((GridLayout) controls.layout).getChild(1, y0 << 1);
			// Byte.parseByte throws NumberFormatException for text that is not a number or lies
			// outside -128..127.
			lutBytes[y0] = Byte.parseByte(label.getText().trim());
			
			label = (Label) ((GridLayout) controls.layout).getChild(1, (y0 << 1) + 1);
			auxLutBytes[y0] = Byte.parseByte(label.getText().trim());
			
			// The weight is auxLutBytes over lutBytes, e.g. 45 / 90 gives 0.5, which halves that
			// channel.
			weights[y0] = (float) auxLutBytes[y0] / lutBytes[y0];
		}
	}
	
	@Override public final void setBuffers(Buffer[] buffers){
		FloatBuffer channel;
		
		// Buffer index ch selects weights[ch], so there must be no more buffers than weights.
		for(int ch = buffers.length; --ch >= 0;){
			channel = (FloatBuffer) buffers[ch];
			int ptr = channel.position();
			// Absolute get and put scale only the remaining samples and leave the buffer position
			// unchanged.
			for(int end = ptr + channel.remaining(); ptr < end; ++ptr) channel.put(ptr, channel.get(ptr) * weights[ch]);
		}
	}
	
	// Passes checked exceptions through unchanged without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T{
		throw (T) thrown;
	}
}
