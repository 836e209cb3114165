package mtg.pwc.utils.database;

/**
 * Listener the database helpers keep for the transfer of a database to the SD card.
 */
public interface DBTransferToSDListener {
}
