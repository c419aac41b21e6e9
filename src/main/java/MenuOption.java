/**
 * Option of a parsed menu (MenuDataParser.options).
 */
public final class MenuOption {
}
