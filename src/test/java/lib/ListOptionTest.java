package lib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * A list whose items are rebuilt in text order, as the codec and format lists of the export
 * dialog are, keeps each item's value with its text.
 */
class ListOptionTest {
    @Test
    void persistedItemsKeepTheirValues() {
        ObjectListOption list = new ObjectListOption();
        list.addOption("h264", "H.264", true, "libopenh264");
        list.addOption("aac", "AAC", false, "aac_at");
        list.persistItems();
        assertEquals("aac", list.getItem(0));
        assertEquals("aac_at", list.getValue(0));
        assertEquals("h264", list.getItem(1));
        assertEquals("libopenh264", list.getValue(1));
    }
}
