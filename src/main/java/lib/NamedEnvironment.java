package lib;

import java.io.File;

/**
 * A clip that carries its own name, the part of the source it shows and a description.
 */
public abstract class NamedEnvironment extends Environment {
	public String name, part, description;

	protected NamedEnvironment(File file, int start, int id, ObjectList links, long offset) {
		super(file, start, id, links, offset);
	}
}
