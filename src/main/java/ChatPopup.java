/**
 * Popup shown over a character (GameCharacter.popup).
 */
public class ChatPopup
{
}
