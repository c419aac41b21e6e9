/*
 * Switching the chat index saves the current text under the old index and restores the new index's
 * text, which is empty if nothing was saved, so each chat keeps its own draft.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChatDraftTest {

    @Test
    public void eachChatKeepsTheTextLeftInIt() {
        InputScreen input = new InputScreen();
        input.setText("to all");
        input.setChatIndex(5);
        assertEquals("", input.getText());
        input.setText("to Bob");
        input.setChatIndex(0);
        assertEquals("to all", input.getText());
        input.setChatIndex(5);
        assertEquals("to Bob", input.getText());
    }
}
