package common.pixelfilters;

// Per-pixel screen effects of the device layer; the game uses none.
public class PixelFilter {
}
