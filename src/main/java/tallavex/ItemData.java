package tallavex;

/**
 * Holds an offset, a length and an array of text lines.
 */
class ItemData
{
    int offset;
    int length;
    String[] lines;

}
