package app.dravevo;

/**
 * Names the steps and outcomes of a galnezo, logger or alpha run.
 */
public enum GalnezoOperation {
    TEST_GALNEZO_CACHE,
    ERASE_GALNEZO_CACHE,
    TRANSFER_TO_GALNEZO,
    UPDATE_GALNEZO,
    SEARCH_LOGGER,
    SEARCH_LOGGER_AFTER_UPDATE,
    TRANSFER_TO_LOGGER,
    GET_LOGGER_CACHE_CRC,
    UPDATE_LOGGER,
    SEARCH_ALPHA,
    TRANSFER_TO_ALPHA,
    UPDATE_ALPHA,
    ERROR,
    COMPLETED
}
