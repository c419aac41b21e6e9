public final class LanguageTimer extends Constants
{
    /**
     * Shared by every instance, so reset() restarts the delay for all of them.
     */
    private static int ticks;
    public static void reset(){
        ticks = 0;
    }

    public final void tick(){
        // The first six calls after reset only count; from the seventh on, ticks is above 5 and a
        // task is started.
        if (ticks > 5)
        {
            //a stored language goes straight on, otherwise the language selection starts
            if (Settings.indexOf("indLanguage") >= 0)
            {
                //initialize services for language...
                GameEngine.initLanguage();
                (GameEngine.languageTask).start();
            } else
            {
                //initialize service for choosing the language
                (GameEngine.languagePickerTask).start();
            }
        }

        //increment time
        ticks++;
    }
}
