package image;

/**
 * Options for GamePlatform.decodePixmap. None are defined: the whole byte array is decoded as is.
 */
public class DecodeOptions {
}
