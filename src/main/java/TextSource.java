/**
 * Source of a text entry (TextEntry.source).
 */
public final class TextSource {
}
