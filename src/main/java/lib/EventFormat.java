package lib;

/**
 * Column indices of the fields named on the "[Events]" Format line. A field the line does not name
 * keeps -1.
 */
public final class EventFormat {
    public int layerIndex = -1;
    public int startIndex = -1;
    public int endIndex = -1;
    public int styleIndex = -1;
    public int nameIndex = -1;
    public int marginLIndex = -1;
    public int marginRIndex = -1;
    public int marginVIndex = -1;
    public int effectIndex = -1;
    public int textIndex = -1;
}
